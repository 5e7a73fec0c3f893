package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.File;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

import unnamed.ApiEndpoints;

/**
 * A one-to-one conversation: our messages to the peer. A file (picture, voice) goes to the file
 * server first and travels as its file id; each message is kept in the IM store under the peer
 * and sent as a chat stanza whose id is the message's id.
 */
public class SIXmppChat {
	private final String peer;
	/** Where the stanzas go, and their type. */
	protected String address;
	protected Message.Type type = Message.Type.chat;

	public SIXmppChat(String peer) {
		this.peer = peer;
		address = peer + "@" + SIXmppAccout.domain;
	}

	public SIXmppMessage sendTextMessage(String text) {
		SIXmppMessage message = newMessage(SIXmppMessage.ContentType.TYPE_TEXT);
		message.textContent = text;
		send(message);
		return message;
	}

	public SIXmppMessage sendImageMessage(String path) {
		SIXmppMessage message = newMessage(SIXmppMessage.ContentType.TYPE_IMAGE);
		message.imagePath = path;
		message.imageName = new File(path).getName();
		message.imageFileSize = new File(path).length();
		send(message);
		return message;
	}

	public SIXmppMessage sendAudioMessage(String path) {
		SIXmppMessage message = newMessage(SIXmppMessage.ContentType.TYPE_AUDIO);
		message.audioPath = path;
		message.audioName = new File(path).getName();
		message.audioFileSize = new File(path).length();
		send(message);
		return message;
	}

	/** A song (as the music search gives it) with the address it plays from: a music message. */
	public SIXmppMessage sendMusicMessage(String songId, String songName, String singer) {
		SIXmppMessage message = newMessage(SIXmppMessage.ContentType.TYPE_MUSIC);
		message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=11|||songid=" + songId + "|||songname=" + songName
				+ "|||singer=" + singer + "|||url=" + ApiEndpoints.baseUrl + "/music/" + songId;
		send(message);
		return message;
	}

	private SIXmppMessage newMessage(SIXmppMessage.ContentType type) {
		SIXmppMessage message = new SIXmppMessage();
		message.id = StringUtils.randomString(16);
		message.from = ConnectionManager.getInstance().getUsername();
		message.to = peer;
		message.contentType = type;
		message.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
		message.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
		message.time = System.currentTimeMillis();
		message.time4show = message.time;
		return message;
	}

	/** Uploads, stores and sends the message on a thread of its own; also a retry of a failed one. */
	public void send(final SIXmppMessage message) {
		new Thread() {
			public void run() {
				String path = message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE ? message.imagePath
						: message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO ? message.audioPath : null;
				if (path != null) {
					String fileId = new FastdfsHttp().uploadFile(path);
					if (fileId.length() == 0) {
						message.status = SIXmppMessage.SendStatus.STATUS_ERROR;
						return;
					}
					if (message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE) {
						message.imageFileId = fileId;
						message.thumbnailFileId = fileId;
					} else {
						message.audioFileId = fileId;
					}
					message.textContent = OnconIMMessage.genMsgBody(message);
				}
				message.status = ConnectionManager.getInstance().isConnected() ? SIXmppMessage.SendStatus.STATUS_NULL
						: SIXmppMessage.SendStatus.STATUS_ERROR;
				IMDataDB.getInstance().insertMessage(peer, message, false);
				IMDataDB.getInstance().updateMessageStatus(peer, message.id, message.status);
				Message stanza = new Message(address, type);
				stanza.setStanzaId(message.id);
				stanza.setBody(OnconIMMessage.genMsgBody(message));
				ConnectionManager.getInstance().sendPacket(stanza);
			}
		}.start();
	}
}
