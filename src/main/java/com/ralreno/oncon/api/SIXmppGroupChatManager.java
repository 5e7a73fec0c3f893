package com.ralreno.oncon.api;

/** Opens the group conversations of the logged-in user. */
public class SIXmppGroupChatManager {
	public SIXmppGroupChat createChat(String groupId) {
		return new SIXmppGroupChat(groupId);
	}
}
