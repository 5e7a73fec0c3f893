package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.Message;

/** Our outgoing messages: the server's receipts for them, and the recalls waiting for it. */
public class MsgSender {

	private static final MsgSender instance = new MsgSender();

	/** Recalls sent and not yet confirmed, by message id. */
	public final ConcurrentHashMap<String, SIXmppMessage> repealMessageHashMap = new ConcurrentHashMap<String, SIXmppMessage>();

	public static MsgSender getInstance() {
		return instance;
	}

	/** The server took our message. */
	public void sendSuccess(String from, Message message) {
		IMDataDB.getInstance().updateMessageStatus(from, message.getStanzaId(), SIXmppMessage.SendStatus.STATUS_SENT);
	}

	/** The server confirmed a recall. */
	public void repealSuccess(String from, Message message) {
		repealMessageHashMap.remove(message.getStanzaId());
		IMDataDB.getInstance().repealMessage(from, message.getStanzaId());
	}
}
