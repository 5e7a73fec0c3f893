package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.packet.Message;

/** Chat messages (one-to-one and group): storing them and the delivery receipts both ways. */
public class ChatMsgDealer extends BaseMsgDealer {

	public static final String READ_BODY = "server_feedback_client_msg@@@ralreno-oncon@@@v1.0|||subtype=1";

	/**
	 * Stores a message in its thread (the group, else the other party) and tells the listeners;
	 * with reply set, the server gets its receipt.
	 */
	public void handleMessage(Message message, SIXmppMessage sixmppMessage, boolean isGroup, boolean reply) {
		String threadId;
		if (isGroup) {
			threadId = message.getFrom().split("@")[0];
		} else {
			threadId = sixmppMessage.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? sixmppMessage.to : sixmppMessage.from;
		}
		if (sixmppMessage.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
			setNewMsgFlag(sixmppMessage);
		}
		handleReceivedMessage(threadId, threadId, sixmppMessage, message, reply,
				isGroup ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P, true);
	}

	/** Tells the sender (or the group) that this user has read the message. */
	public void sendReadMessage(String from, String msgId, boolean isGroup) {
		String to = from + "@" + (isGroup ? "conference." : "") + SIXmppAccout.domain;
		Message read = new Message(to, Message.Type.chat);
		read.setStanzaId(msgId);
		read.setBody(READ_BODY);
		ConnectionManager.getInstance().sendPacket(read);
	}

	/** The server says our message reached the other party. */
	public void arrivedSuccess(String from, Message message) {
		IMDataDB.getInstance().updateMessageStatus(from, message.getStanzaId(), SIXmppMessage.SendStatus.STATUS_ARRIVED);
	}

	/** The other party has read our message. */
	public void readed(String from, Message message) {
		IMDataDB.getInstance().updateMessageStatus(from, message.getStanzaId(), SIXmppMessage.SendStatus.STATUS_READED);
	}
}
