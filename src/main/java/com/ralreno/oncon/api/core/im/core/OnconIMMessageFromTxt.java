/*
 * Turns one record read from a text file into a SIXmppMessage, or returns null when the record is
 * skipped. For lucky-packet extend records (type 1001), the conversation id and sender come from
 * LuckyPacketMsgDealer, falling back to the record's to and from. A record yields null if IMDataDB
 * already holds that id in the conversation, if it is an extend record of type 0, or if
 * ConnectionManager has no username. Otherwise OnconIMMessage.parseMsgBody fills in the content.
 */
package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.Device;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 *
 *  Function: 将txt文件中的记录转成消息
 *
 */
public class OnconIMMessageFromTxt {
	public static SIXmppMessage createSIXmppFromTxt(MessageForTxtFile messageForTxtFile){
		SIXmppMessage message = null;
		IMDataDB imDataDB = IMDataDB.getInstance();

		LuckyPacketMsgDealer luckyPacketMsgdealer = new LuckyPacketMsgDealer();

		String id = messageForTxtFile.messageId;
		String from = messageForTxtFile.from;
		String to = messageForTxtFile.to;
		String body = messageForTxtFile.body;
		String onconId = to;
		String sender = from;
		// 红包消息从消息参数中取会话id和发送者
		HashMap<String,String> msgparams = null;
		if(body.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")){
			msgparams = OnconIMMessage.parseExtMsg(body);
			if("1001".equals(msgparams.get("type"))){
				onconId = luckyPacketMsgdealer.getOnconId(msgparams);
				if (TextUtils.isEmpty(onconId)) {
					onconId = to;
				}

				sender = luckyPacketMsgdealer.getSender(msgparams);
				if (TextUtils.isEmpty(sender)) {
					sender = from;
				}
			}
		}

		// The duplicate check is keyed by conversation id and message id.
		SIXmppMessage oldMessage = imDataDB.queryMessageOfThreadById(onconId, id);

		if(null == oldMessage){
			SIXmppMessage newMessage = new SIXmppMessage();
			newMessage.id = id;
			newMessage.from = sender;
			newMessage.to = onconId;

			newMessage.time = TimeUtils.getTimeMillis(messageForTxtFile.time);

			// type为0的扩展消息不处理
			if( !(body.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0") && "0".equals(msgparams.get("type"))) ){
				// 消息内容解析
				OnconIMMessage.parseMsgBody(newMessage,  new String(body));

				if (ConnectionManager.getInstance().getUsername() != null
						&& !"".equals(ConnectionManager.getInstance()
						.getUsername())) {


					// Compares the record's original from with the current user. The lucky-packet
					// branch below re-decides the direction using the resolved sender.
					if (messageForTxtFile.from.equals(ConnectionManager
							.getInstance().getUsername())) {
						newMessage.sourceType = SourceType.SEND_MESSAGE;
						newMessage.status = SendStatus.STATUS_NULL;

					} else {
						if (newMessage.contentType == ContentType.TYPE_SYSTEM) {
							newMessage.sourceType = SourceType.SYSTEM_MESSAGE;
						} else {
							newMessage.sourceType = SourceType.RECEIVE_MESSAGE;
						}
					}
					// 红包消息
					if(body.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0") &&
							"1001".equals(msgparams.get("type"))){
						// An ntfy_recv_type of "1" marks a group conversation; any other value,
						// including an absent one, means one-to-one.
						String ntfy_resv_type = msgparams.get("ntfy_recv_type");

						if ("1".equals(ntfy_resv_type)) {
							newMessage.chatType = Type.GROUP;
						} else {
							newMessage.chatType = Type.P2P;
						}

						if(ConnectionManager.getInstance().getUsername().equals(newMessage.from)){
							newMessage.sourceType = SourceType.SEND_MESSAGE;
							newMessage.status = SendStatus.STATUS_NULL;
						}else{
							newMessage.sourceType = SourceType.RECEIVE_MESSAGE;
						}

					}

					if(!TextUtils.isEmpty(newMessage.audioFileId)){
						// The audio path is kept only if it canonicalises to a location inside the
						// temp directory, so an id with "../" segments cannot resolve elsewhere.
						String audioPath = IMDataDB.FILE_TEMP_DIC + newMessage.audioFileId;
						if (isInsideTempDir(String.valueOf(IMDataDB.FILE_TEMP_DIC), audioPath)) {
							newMessage.audioPath = audioPath;
						}
					}

					newMessage.device = Device.DEVICE_UNKNOWN;

					message = newMessage;
				}
			}

		}
		return message;
	}

	private static boolean isInsideTempDir(String base, String path) {
		try {
			// For a base ending in a separator, such as "/a/tmp/", appending "_" and taking the
			// parent gives "/a/tmp". The separator added next stops "/a/tmpx" from matching, and
			// any IOException counts as outside.
			File baseDir = new File(base + "_").getCanonicalFile().getParentFile();
			if (baseDir == null) {
				return false;
			}
			String basePath = baseDir.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

}
