package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/** One-to-one chat messages from users; the system senders 900 and 901 have their own filters. */
public class ChatPacketFilter implements StanzaFilter {

	@Override
	public boolean accept(Stanza stanza) {
		return stanza instanceof Message && ((Message) stanza).getType() == Message.Type.chat
				&& !From900PacketFilter.isFrom(stanza, "900") && !From900PacketFilter.isFrom(stanza, "901");
	}
}
