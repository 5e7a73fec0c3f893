/*
 * Converts Smack XMPP messages into SIXmppMessage objects, and converts between SIXmppMessage
 * content and the text body sent on the wire. createSIXmppMessageBySmackMessage reads the
 * addressing, device, @ list, send time and active/arrived flags from the stanza and its
 * extensions, then passes the body to parseMsgBody. parseMsgBody chooses a ContentType from the
 * body's prefix. File and extend bodies are split into key/value pairs by parseExtMsg, and extend
 * type codes are mapped by parseContentType. genMsgBody and its helpers write the same
 * |||key=value layout back out. All members are static and share no state.
 */
package com.ralreno.oncon.api.core.im.core;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.packet.ActivePacket;
import com.ralreno.oncon.api.core.im.packet.ArrivedPacket;
import com.ralreno.oncon.api.core.im.packet.AtPacket;
import com.ralreno.oncon.api.core.im.packet.DevicePacket;
import com.ralreno.oncon.api.util.TimeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

import unnamed.Logger;

public class OnconIMMessage {


	/**
	 *  消息获取
	 */
	public static String getMsgBody(Message message){
		String body = null;

		// Takes the body for the first language the stanza reports; when no language is listed it
		// falls back to getBody(null), the body with no explicit language.
		Iterator<String> bodyLanguages = message.getBodyLanguages().iterator();
		if(bodyLanguages != null && bodyLanguages.hasNext()){
			body = message.getBody(bodyLanguages.next());
		}else{
			body = message.getBody(null);
		}
		return body;
	}


	/**
	 * Same as the three-argument form with isGroupChat false, so the message is treated as
	 * one-to-one.
	 */
	public static SIXmppMessage createSIXmppMessageBySmackMessage(Message message, SourceType sourceType){
		return createSIXmppMessageBySmackMessage(message, sourceType, false);

	}

	/**
	 *
	 * @param message 消息
	 * @param sourceType 消息来源类型
	 * @param isGroupChat 是否为群聊天
	 */
	public static SIXmppMessage createSIXmppMessageBySmackMessage(Message message, SourceType sourceType, boolean isGroupChat){
		// Stays null and is returned only when a received group message has no resource part in
		// its sender address; every other path returns the filled tempMessage.
		SIXmppMessage sixmppMessage = null;

		SIXmppMessage tempMessage = new SIXmppMessage();

		// 聊天类型
		tempMessage.chatType = isGroupChat ? Type.GROUP : Type.P2P;

		// 消息id
		tempMessage.id = message.getStanzaId();


		String fromUsername = null, toUsername = null;

		// 发送者用户名
		if(isGroupChat && sourceType == SourceType.RECEIVE_MESSAGE ){ // 当是群消息时，接收的时候应该从消息中获取
			// A received group message carries the real sender in the resource after '/'. For
			// example, "room@conf/alice_1" gives "alice_1", and cutting at the first '_' leaves
			// "alice". Without a resource the method returns null.
			if(message.getFrom().split("/").length > 1){
				fromUsername = message.getFrom().split("/")[1];
				if(fromUsername.indexOf("_") > -1){
					fromUsername = fromUsername.split("_")[0];
				}
			}else{
				return sixmppMessage;
			}
		}else{
			// In all other cases the sender is the local part before '@', so "bob@host/res"
			// becomes "bob".
			fromUsername = message.getFrom().split("@")[0];
		}
		tempMessage.from = fromUsername;


		// 接收者用户名
		if(isGroupChat && sourceType == SourceType.RECEIVE_MESSAGE ){ // 当是群消息时，接收的时候应该从消息中获取
			// For received group messages the recipient is the resource after the first '/'. In
			// other cases it is the local part before '@'.
			toUsername = message.getTo().split("/")[1];
		}else{
			toUsername = message.getTo().split("@")[0];
		}
		tempMessage.to = toUsername;

		// 设备类型
		tempMessage.device = DevicePacket.getDeviceIdByMessage(message);

		// @ 列表
		tempMessage.atList = AtPacket.getAtIdByMessage(message);

		// 发送时间
		tempMessage.time = TimeUtils.sendTimeOrNow(getMessageSendTime(message));


		// The active flag defaults to "1" and the arrived flag to "0" when the stanza lacks the
		// matching extension.
		tempMessage.onconActive= getOnconActive(message);

		tempMessage.onconArrived= getOnconArrived(message);

		// 内容
		String body = getMsgBody(message);
		// parseMsgBody sets contentType and the type-specific id, name, size and text fields from
		// the body text.
		parseMsgBody(tempMessage, new String(body));

		tempMessage.sourceType = sourceType;

		sixmppMessage = tempMessage;

		return sixmppMessage;

	}


	/**
	 * 消息发送时间获取
	 */
	public static long getMessageSendTime(Message msg){
		// Prefers the urn:xmpp:delay extension and falls back to the legacy jabber:x:delay one. It
		// returns 0 when neither gives a stamp, and the caller passes that 0 to
		// TimeUtils.sendTimeOrNow.
		long time = 0;
		DelayInformation inf = (DelayInformation) msg.getExtension("delay", "urn:xmpp:delay");
		if(inf != null){
			time =  inf.getStamp().getTime();
		}
		// The legacy element is read only when the first lookup found no extension or a stamp of
		// exactly epoch 0.
		if(time == 0){
			inf = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
			if(inf != null){
				time =  inf.getStamp().getTime();
			}
		}
		return time;
	}


	public static String getOnconActive(Message msg){
		String onconActive = "1";
		ActivePacket packet = (ActivePacket) msg.getExtension("x", "jabber:x:oncon_active");
		if(packet != null){
			onconActive =packet.active;
		}
		return onconActive;
	}

	public static String getOnconArrived(Message msg){
		String arrived =   "0";
		ArrivedPacket packet = (ArrivedPacket) msg.getExtension("x", "jabber:x:oncon_arrived");
		if(packet !=null){
			arrived =packet.arrived;
		}
		return arrived;
	}


	/**
	 * 消息内容解析
	 */
	public static void parseMsgBody(SIXmppMessage sxmppMsg, String msgBody) {
		// File bodies are scanned twice. The first pass sets contentType from filetype, so that
		// the second pass can route fileid, filename and filesize to the image, audio or video
		// fields whatever the map's iteration order.
		if (msgBody.startsWith("m1_file_msg@@@ralreno-oncon@@@v1.0")) {
			HashMap<String, String> msgparams = OnconIMMessage.parseExtMsg(msgBody);
			for (Entry<String, String> entry : msgparams.entrySet()) {
				if (entry.getKey().equals("filetype")) {
					String type = entry.getValue();
					// A filetype other than pic, call or video leaves contentType as it was before
					// parsing.
					if (type.equals("pic")) {
						sxmppMsg.contentType = ContentType.TYPE_IMAGE;
					} else if (type.equals("call")) { // 语音
						sxmppMsg.contentType = ContentType.TYPE_AUDIO;
					}else if(type.equals("video")){
						sxmppMsg.contentType = ContentType.TYPE_VIDEO;
					}
				}
			}

			for (Entry<String, String> entry : msgparams.entrySet()) {
				if (entry.getKey().equals("fileid")) {
					switch (sxmppMsg.contentType) {
					case TYPE_IMAGE:
						sxmppMsg.imageFileId = entry.getValue();
						break;
					case TYPE_AUDIO:
						sxmppMsg.audioFileId = entry.getValue();
						break;
					case TYPE_VIDEO:
						sxmppMsg.videoFileId = entry.getValue();
						break;
					default:
						break;
					}
				}
				if (entry.getKey().equals("filename")) {
					switch (sxmppMsg.contentType) {
					case TYPE_IMAGE:
						sxmppMsg.imageName = entry.getValue();
						break;
					case TYPE_AUDIO:
						sxmppMsg.audioName = entry.getValue();
						break;
					case TYPE_VIDEO:
						sxmppMsg.videoName = entry.getValue();
						break;
					default:
						break;
					}
				}
				// The thumbnail id is stored for every file type, not just pictures.
				if(entry.getKey().equals("smallfileid")){
					sxmppMsg.thumbnailFileId = entry.getValue();
				}

				if (entry.getKey().equals("filesize")) {
					try {
						// Sizes containing "Sorry" are skipped. Any other non-numeric size throws
						// NumberFormatException, which is logged and leaves the size field
						// unchanged.
						if(!entry.getValue().contains("Sorry")){
							switch (sxmppMsg.contentType) {
							case TYPE_IMAGE:
								sxmppMsg.imageFileSize = Long.parseLong(entry.getValue());
								break;
							case TYPE_AUDIO:
								sxmppMsg.audioFileSize = Long.parseLong(entry.getValue());
								break;
							case TYPE_VIDEO:
								sxmppMsg.videoFileSize =Long.parseLong(entry.getValue());
								break;
							default:
								break;
							}
						}
					} catch (Exception e) {
						Logger.error(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
			}
		} else if(msgBody.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")){
			// parseContentType picks the type from the "type" parameter and stores the whole body
			// as textContent. The switch then copies only the fields that type uses.
			HashMap<String, String> msgparams = OnconIMMessage.parseExtMsg(msgBody);
			parseContentType(sxmppMsg, msgBody, msgparams.get("type"));
			switch (sxmppMsg.contentType) {
			case TYPE_NEWS:
				sxmppMsg.nickname = msgparams.get("name");
				break;
			case TYPE_TALK_PIC:   // 表情和语音
				sxmppMsg.imageFileId = msgparams.get("i_url");
				sxmppMsg.thumbnailFileId = msgparams.get("m_url");
				sxmppMsg.imageFileId = msgparams.get("b_url");
				sxmppMsg.audioFileId = msgparams.get("v_url");
				break;
			case TYPE_SNAP_PIC:  // 阅后即焚
				sxmppMsg.imageFileId = msgparams.get("i_url");
				try {
					// A missing or non-numeric time is ignored, leaving snapTime unchanged.
					sxmppMsg.snapTime = Integer.parseInt(msgparams
							.get("time"));
				} catch (Exception e) {
				}
				break;
			case TYPE_FILE:  // 文件
				// Generic files reuse the image name, id and size fields, with the id read from
				// url.
				sxmppMsg.imageName = msgparams.get("name");
				sxmppMsg.imageFileId = msgparams.get("url");
				try {
					sxmppMsg.imageFileSize = Long.parseLong(msgparams.get("size"));
				} catch (Exception e) {
				}
				break;
			case TYPE_LUCKY_PACKET_REFUND:  // 红包退款
				sxmppMsg.nickname = msgparams.get("pubaccname");
				break;
			default:
				break;
			}
		}else if(msgBody.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")){
			// Chatroom bodies become system messages, with the raw body kept as their text.
			sxmppMsg.contentType = ContentType.TYPE_SYSTEM;
			sxmppMsg.textContent = msgBody;
		} else {
			// A body with none of the three prefixes is plain text.
			sxmppMsg.contentType = ContentType.TYPE_TEXT;
		}

		// Text bodies keep the whole body as textContent. File-prefixed bodies get no textContent
		// from this method.
		if (sxmppMsg.contentType == ContentType.TYPE_TEXT) {
			sxmppMsg.textContent = msgBody;
		}
	}


	/**
	 * 消息内容生成
	 */
	public static String genMsgBody(SIXmppMessage sxmppMsg) {
		// Starts from textContent, so types without a builder (text, and extend types other than
		// 4, 5 and 8) are sent as their stored body unchanged. This works because parsing kept the
		// full body there.
		String result = sxmppMsg.textContent ;
		switch (sxmppMsg.contentType) {
		case TYPE_TALK_PIC:
			// 表情/语音
			result = getTalkPicMsgBody(sxmppMsg);
			break;
		case TYPE_SNAP_PIC:
			// 阅后即焚图片
			result =  getSnapPicMsgBody(sxmppMsg);
			break;
		case TYPE_FILE:
			// 文件
			result = getFileMsgBody(sxmppMsg);
			break;
		case TYPE_IMAGE:
			result = getImageMsgBody(sxmppMsg);
			break;
		case TYPE_AUDIO:
			result = getAudioMsgBody(sxmppMsg);
			break;
		case TYPE_VIDEO:
			result = getVideoMsgBody(sxmppMsg);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * 图片
	 */
	private static String getImageMsgBody(SIXmppMessage sxmppMsg) {
		// Example output:
		// "m1_file_msg@@@ralreno-oncon@@@v1.0|||fileid=F|||smallfileid=T|||filename=a.jpg|||filesize=1024|||filetype=pic".
		// Null fields are written as the text "null".
		StringBuffer sb = new StringBuffer("m1_file_msg@@@ralreno-oncon@@@v1.0");
		sb.append("|||fileid="
				+ sxmppMsg.imageFileId);

		sb.append("|||smallfileid="
				+ sxmppMsg.thumbnailFileId);
		sb.append("|||filename=" + sxmppMsg.imageName);
		sb.append("|||filesize=" + sxmppMsg.imageFileSize);
		sb.append("|||filetype=pic");
		return sb.toString();
	}

	/**
	 * 语音
	 */
	private static String getAudioMsgBody(SIXmppMessage sxmppMsg) {
		// Same layout as the image body, but without smallfileid. filetype=call maps back to
		// TYPE_AUDIO when parsed.
		StringBuffer sb = new StringBuffer("m1_file_msg@@@ralreno-oncon@@@v1.0");
		sb.append("|||fileid="
				+ sxmppMsg.audioFileId);
		sb.append("|||filename=" + sxmppMsg.audioName);
		sb.append("|||filesize=" + sxmppMsg.audioFileSize);
		sb.append("|||filetype=call");
		return sb.toString();
	}

	/**
	 * 视频
	 */
	private static String getVideoMsgBody(SIXmppMessage sxmppMsg) {
		// filetype=video maps back to TYPE_VIDEO. The thumbnail id travels in smallfileid.
		StringBuffer sb = new StringBuffer("m1_file_msg@@@ralreno-oncon@@@v1.0");
		sb.append("|||fileid="
				+ sxmppMsg.videoFileId);

		sb.append("|||smallfileid="
				+ sxmppMsg.thumbnailFileId);
		sb.append("|||filename=" + sxmppMsg.videoName);
		sb.append("|||filesize=" + sxmppMsg.videoFileSize);
		sb.append("|||filetype=video");
		return sb.toString();
	}




	/**
	 * 语音 表情
	 */
	private static String getTalkPicMsgBody(SIXmppMessage sxmppMsg) {
		// type=4 makes parseContentType choose TYPE_TALK_PIC. The empty segment between the
		// separators holds no '=', so parseExtMsg drops it.
		StringBuffer sb = new StringBuffer("m1_extend_msg@@@ralreno-oncon@@@v1.0");
		sb.append("|||type=4|||");
		sb.append("|||b_url="
				+ sxmppMsg.imageFileId);
		sb.append("|||m_url=" + sxmppMsg.thumbnailFileId);
		sb.append("|||v_url=" + sxmppMsg.audioFileId);
		return sb.toString();
	}

	/**
	 * 阅后即焚
	 */
	private static String getSnapPicMsgBody(SIXmppMessage sxmppMsg) {
		StringBuffer sb = new StringBuffer("m1_extend_msg@@@ralreno-oncon@@@v1.0");
		// type=5 maps back to TYPE_SNAP_PIC, and time carries the integer snapTime.
		sb.append("|||type=5");
		sb.append("|||i_url="
				+ sxmppMsg.imageFileId);
		sb.append("|||time=" + sxmppMsg.snapTime);
		return sb.toString();
	}

	/**
	 * 文件
	 */
	private static String getFileMsgBody(SIXmppMessage sxmppMsg) {
		StringBuffer sb = new StringBuffer("m1_extend_msg@@@ralreno-oncon@@@v1.0");
		// type=8 maps back to TYPE_FILE, whose parser reads url, name and size into the image
		// fields.
		sb.append("|||type=8");
		sb.append("|||url="
				+ sxmppMsg.imageFileId);
		sb.append("|||name=" + sxmppMsg.imageName);
		sb.append("|||size=" + sxmppMsg.imageFileSize);
		return sb.toString();
	}



	/**
	 * Splits on the literal "|||" and skips segment 0, the prefix. Each later segment whose first
	 * '=' is past its first character yields a trimmed key and the untrimmed rest as value. For
	 * example, "a=b=c" gives "a" to "b=c" and "k=" gives "k" to "". Segments like "=x" or ones
	 * with no '=' are dropped, and a repeated key keeps its last value.
	 */
	public static HashMap<String, String> parseExtMsg(String input) {
		HashMap<String, String> result = new HashMap<String, String>();
		String parts[] = input.split("\\|\\|\\|");
		if (parts != null && parts.length > 1) {
			for (int i = 1; i < parts.length; i++) {
				String param = parts[i];
				if (param.indexOf("=") > 0) {
					String key = param.substring(0, param.indexOf("="))
							.trim();
					String value = "";
					if (param.indexOf("=") < param.length() - 1) {
						value = param.substring(param.indexOf("=") + 1);
					}
					result.put(key, value);
				}
			}
		}
		return result;
	}


	/**
	 * Maps the extend type code to a ContentType and stores the full body as textContent. A null
	 * or unlisted code, such as "12", gives TYPE_UNKNOWN.
	 */
	public static void parseContentType(SIXmppMessage sxmppMsg, String msgBody, String type){
		if ("1".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_NEWS;
			sxmppMsg.textContent = msgBody;
		} else if ("2".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_LOC;
			sxmppMsg.textContent = msgBody;
		} else if ("3".equals(type)) { // dy_exp
			sxmppMsg.contentType = ContentType.TYPE_DYN_EXP;
			sxmppMsg.textContent = msgBody;
		} else if ("4".equals(type)) {  // talk_pic
			sxmppMsg.contentType = ContentType.TYPE_TALK_PIC;
			sxmppMsg.textContent = msgBody;
		} else if ("5".equals(type)) { // snap_pic
			sxmppMsg.contentType = ContentType.TYPE_SNAP_PIC;
			sxmppMsg.textContent = msgBody;
		}else if("6".equals(type)){ // 对讲
			sxmppMsg.contentType = ContentType.TYPE_INTERCOM;
			sxmppMsg.textContent = msgBody;
		}else if ("7".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_APP_MSG;
			sxmppMsg.textContent = msgBody;
		}else if("8".equals(type)){
			sxmppMsg.contentType =  ContentType.TYPE_FILE;
			sxmppMsg.textContent = msgBody;
		}else if("9".equals(type)){
			sxmppMsg.contentType =  ContentType.TYPE_GROUP_SYS_NOTI;
			sxmppMsg.textContent = msgBody;
		}else if("10".equals(type)){
			sxmppMsg.contentType =  ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI;
			sxmppMsg.textContent = msgBody;
		}else if("11".equals(type)){
			sxmppMsg.contentType = ContentType.TYPE_MUSIC;
			sxmppMsg.textContent = msgBody;
		}else if ("13".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_APP_NOTI;
			sxmppMsg.textContent = msgBody;
		}else if ("14".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_HTML_TEXT;
			sxmppMsg.textContent = msgBody;
		}else if ("15".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_SYSTEM;
			sxmppMsg.textContent = msgBody;
		}else if ("16".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_HTML_TEXT_2;
			sxmppMsg.textContent = msgBody;
		}else if ("19".equals(type)) {
			sxmppMsg.contentType = ContentType.TYPE_PUBLICACCOUNT_NAMECARD;
			sxmppMsg.textContent = msgBody;
		}else if("20".equals(type)){
			sxmppMsg.contentType = ContentType.TYPE_IMAGE_TEXT;
			sxmppMsg.textContent = msgBody;
		}
		else if("21".equals(type)){
			sxmppMsg.contentType = ContentType.TYPE_FRIENDCIRCLE_NOTI;
			sxmppMsg.textContent = msgBody;
		}else if("22".equals(type)){
			sxmppMsg.contentType = ContentType.TYPE_VIDEO_CONF;
			sxmppMsg.textContent = msgBody;
		}else if("26".equals(type)){
			sxmppMsg.contentType = ContentType.TYPE_HTML_TEXT_GENERAL;
			sxmppMsg.textContent = msgBody;
		}else if("27".equals(type)){ // 链接消息
			sxmppMsg.contentType = ContentType.TYPE_LINK_MSG;
			sxmppMsg.textContent = msgBody;
		}else if("32".equals(type)){
			sxmppMsg.contentType = ContentType.TYPE_TEAM;
			sxmppMsg.textContent = msgBody;
		}else if("34".equals(type)){
			sxmppMsg.contentType = ContentType.TYPE_ORDER_APP;
			sxmppMsg.textContent = msgBody;
		} else if("35".equals(type)){ // 修改企业通讯录
			sxmppMsg.contentType = ContentType.TYPE_CHANGE_ENTER_CONTACT;
			sxmppMsg.textContent = msgBody;
		} else if("36".equals(type)){ // 修改皮肤
			sxmppMsg.contentType = ContentType.TYPE_CHANGE_SKIN;
			sxmppMsg.textContent = msgBody;
		} else if("38".equals(type)){ // webapp 消息更新
			sxmppMsg.contentType = ContentType.TYPE_CHANGE_WEBAPP;
			sxmppMsg.textContent = msgBody;
		} else if("39".equals(type)){ // iMMoreFunc 消息更新
			sxmppMsg.contentType = ContentType.TYPE_CHANGE_IMMOREFUNC;
			sxmppMsg.textContent = msgBody;
		}  else if("40".equals(type)){
			sxmppMsg.contentType =  ContentType.TYPE_CONFERENCE;
			sxmppMsg.textContent = msgBody;
		}else if("42".equals(type)){
			sxmppMsg.contentType =  ContentType.TYPE_REPEAL;
			sxmppMsg.textContent = msgBody;
		} else if("44".equals(type)){ // 会议管理
			sxmppMsg.contentType = ContentType.TYPE_CONFMNG;
			sxmppMsg.textContent = msgBody;
		} else if("45".equals(type)){ //会议直播
			sxmppMsg.contentType = ContentType.TYPE_CONF_LIVE;
			sxmppMsg.textContent = msgBody;
		} else if("46".equals(type)){ //离线状态下使用webapp
			sxmppMsg.contentType = ContentType.TYPE_INVOKE_OFFLINE_WEBAPP;
			sxmppMsg.textContent = msgBody;
		} else if("47".equals(type)){ //红包退款消息
			sxmppMsg.contentType = ContentType.TYPE_LUCKY_PACKET_REFUND;
			sxmppMsg.textContent = msgBody;
		}else if("1001".equals(type)){
			// Type 1001 is refined by finding a subtype substring anywhere in the body. If none of
			// subtypes 8 to 12 is found, contentType keeps its previous value.
			if(msgBody.contains("subtype=8")){ // 红包支付结果
				sxmppMsg.contentType = ContentType.TYPE_LUCKY_PACKET_PAYMENT_RESULT;
			}else if(msgBody.contains("subtype=9")){ // 发红包消息
				sxmppMsg.contentType = ContentType.TYPE_LUCKY_PACKET_SEND;
			}else if(msgBody.contains("subtype=10")){ // 领红包消息
				sxmppMsg.contentType = ContentType.TYPE_LUCKY_PACKET_RECEIVE;

			}else if(msgBody.contains("subtype=11")){ // 领红包结果消息
				sxmppMsg.contentType = ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT;

			}else if(msgBody.contains("subtype=12")){ // 红包过期
				sxmppMsg.contentType = ContentType.TYPE_LUCKY_PACKET_EXPIRE;
			}
			sxmppMsg.textContent = msgBody;
		}else{
			sxmppMsg.contentType = ContentType.TYPE_UNKNOWN;
			sxmppMsg.textContent = msgBody;
		}
	}






}
