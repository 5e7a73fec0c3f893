package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;

import java.util.ArrayList;
import java.util.HashSet;

import org.jivesoftware.smack.packet.Message;

/** What every dealer of incoming messages shares: store, receipt to the server, listeners told. */
public class BaseMsgDealer {

	public static final String FEEDBACK_BODY = "m1_feedback_msg@@@ralreno-oncon@@@v1.0";

	private final HashSet<String> newMsgIds = new HashSet<String>();

	/** Marks a received message as new, so it is stored unread. */
	protected void setNewMsgFlag(SIXmppMessage message) {
		newMsgIds.add(message.id);
	}

	/**
	 * Stores the message in the thread, sends the server its receipt when sendRtnMsg is set and,
	 * when notify is set, tells the receive-message listeners.
	 */
	protected void handleReceivedMessage(String threadId, String threadName, SIXmppMessage sixmppMessage, Message message,
			boolean sendRtnMsg, SIXmppThreadInfo.Type threadType, boolean notify) {
		sixmppMessage.chatType = threadType;
		IMDataDB.getInstance().insertMessage(threadId, sixmppMessage, newMsgIds.remove(sixmppMessage.id));
		if (sendRtnMsg) {
			sendFeedbackMessage(message);
		}
		if (notify) {
			ArrayList<SIXmppReceiveMessageListener> listeners;
			synchronized (ListenerManager.getInstance()) {
				listeners = new ArrayList<SIXmppReceiveMessageListener>(ListenerManager.getInstance().getmReceiveMessageListeners());
			}
			for (SIXmppReceiveMessageListener listener : listeners) {
				listener.receiveMessage(threadId, sixmppMessage);
			}
		}
	}

	/** Tells the server the message arrived, under the message's own id, so it is not sent again. */
	protected void sendFeedbackMessage(Message message) {
		Message feedback = new Message(message.getFrom(), Message.Type.chat);
		feedback.setStanzaId(message.getStanzaId());
		feedback.setBody(FEEDBACK_BODY);
		ConnectionManager.getInstance().sendPacket(feedback);
	}
}
