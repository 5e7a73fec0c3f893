package com.ralreno.oncon.api;

import java.io.Serializable;
import java.util.ArrayList;

/** One chat message: what was said, by whom, and how far its delivery has got. */
public class SIXmppMessage implements Serializable {

	public enum ContentType {
		TYPE_TEXT, TYPE_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_NEWS, TYPE_LOC, TYPE_DYN_EXP, TYPE_TALK_PIC,
		TYPE_SNAP_PIC, TYPE_INTERCOM, TYPE_APP_MSG, TYPE_FILE, TYPE_GROUP_SYS_NOTI, TYPE_PUBLICACCOUNT_SYS_NOTI,
		TYPE_MUSIC, TYPE_APP_NOTI, TYPE_HTML_TEXT, TYPE_SYSTEM, TYPE_HTML_TEXT_2, TYPE_PUBLICACCOUNT_NAMECARD,
		TYPE_IMAGE_TEXT, TYPE_FRIENDCIRCLE_NOTI, TYPE_VIDEO_CONF, TYPE_HTML_TEXT_GENERAL, TYPE_LINK_MSG, TYPE_TEAM,
		TYPE_ORDER_APP, TYPE_CHANGE_ENTER_CONTACT, TYPE_CHANGE_SKIN, TYPE_CHANGE_WEBAPP, TYPE_CHANGE_IMMOREFUNC,
		TYPE_CONFERENCE, TYPE_REPEAL, TYPE_CONFMNG, TYPE_CONF_LIVE, TYPE_INVOKE_OFFLINE_WEBAPP,
		TYPE_LUCKY_PACKET_REFUND, TYPE_LUCKY_PACKET_PAYMENT_RESULT, TYPE_LUCKY_PACKET_SEND,
		TYPE_LUCKY_PACKET_RECEIVE, TYPE_LUCKY_PACKET_ENTRY_RESULT, TYPE_LUCKY_PACKET_EXPIRE, TYPE_SIP_CALL,
		TYPE_UNKNOWN
	}

	public enum SourceType { SEND_MESSAGE, RECEIVE_MESSAGE, SYSTEM_MESSAGE }

	public enum SendStatus { STATUS_NULL, STATUS_ERROR, STATUS_DRAFT, STATUS_SENT, STATUS_ARRIVED, STATUS_READED }

	public enum UrgeStatus { UNURGE, URGE, URGE_ARRIVED }

	public enum Device { DEVICE_UNKNOWN, DEVICE_ANDROID, DEVICE_IPHONE, DEVICE_PC, DEVICE_WEB }

	public String id;
	public String from;
	public String to;
	public String nickname;
	public String textContent = "";
	public ContentType contentType = ContentType.TYPE_TEXT;
	public SourceType sourceType = SourceType.SEND_MESSAGE;
	public SendStatus status = SendStatus.STATUS_NULL;
	public UrgeStatus urgestatus = UrgeStatus.UNURGE;
	public SIXmppThreadInfo.Type chatType = SIXmppThreadInfo.Type.P2P;
	public Device device = Device.DEVICE_UNKNOWN;
	public ArrayList<String> atList = new ArrayList<String>();
	public String onconActive = "1";
	public String onconArrived = "0";

	/** Send time in millis; time4show is 0 when the list hides this message's time. */
	public long time;
	public long time4show;
	public long time4showfirst;
	public int idx4showfirst;

	public String imageFileId;
	public String imageName;
	public long imageFileSize;
	public String imagePath;
	public String thumbnailFileId;
	public String thumbnailPath;
	public String audioFileId;
	public String audioName;
	public long audioFileSize;
	public String audioPath;
	public String videoFileId;
	public String videoName;
	public long videoFileSize;
	public int snapTime;
}
