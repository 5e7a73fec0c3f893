package com.ralreno.oncon.api;

import java.util.ArrayList;

/** Told of each message stored for a thread, and of messages the user has viewed. */
public interface SIXmppReceiveMessageListener {

	void receiveMessage(String threadId, SIXmppMessage message);

	void viewMessage(String threadId, ArrayList<SIXmppMessage> messages);
}
