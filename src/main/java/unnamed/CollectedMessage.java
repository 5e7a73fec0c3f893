package unnamed;

/** One row of the collections table (mycoll), as CollectionDao reads it. */
public class CollectedMessage {
	public String onconId;
	public String msgFrom;
	/** The ordinal of the message's SIXmppMessage.ContentType, as a decimal string. */
	public String msgType;
	public String who;
	public String groupName;
	public String receiveTime;
	public String textTitle;
	public String textDetail;
	public String imageThumbnail;
	public String imagePath;
	public String imageFile;
	public String longitude;
	public String latitude;
	public String locationInfo;
	public String voicePath;
	public String voiceFile;
	public String voiceTime;
	/** When it was collected, epoch milliseconds as a decimal string. */
	public String collectTime;
}
