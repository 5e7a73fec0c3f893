package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.filter.StanzaFilter;

/** Group chat messages with a body; subject changes go to the group subject listener. */
public class GroupChatPacketFilter implements StanzaFilter {

	@Override
	public boolean accept(Stanza stanza) {
		return stanza instanceof Message && ((Message) stanza).getType() == Message.Type.groupchat
				&& ((Message) stanza).getBody() != null;
	}
}
