package com.ralreno.oncon.api;

/** Opens the one-to-one conversations of the logged-in user. */
public class SIXmppChatManager {
	public SIXmppChat createChat(String peer) {
		return new SIXmppChat(peer);
	}
}
