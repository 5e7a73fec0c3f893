package com.ralreno.oncon.api;

import org.jivesoftware.smack.packet.Message;

/** A group's conversation: our messages go to the group's room ("groupId@conference.domain") as group-chat stanzas and are kept under the group. */
public class SIXmppGroupChat extends SIXmppChat {
	public SIXmppGroupChat(String groupId) {
		super(groupId);
		address = groupId + "@conference." + SIXmppAccout.domain;
		type = Message.Type.groupchat;
	}
}
