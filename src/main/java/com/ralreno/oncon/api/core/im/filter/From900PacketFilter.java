package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/** Messages from the system sender 900 (group management). */
public class From900PacketFilter implements StanzaFilter {

	@Override
	public boolean accept(Stanza stanza) {
		return isFrom(stanza, "900");
	}

	/** True for a message whose sender's local part is the given id. */
	static boolean isFrom(Stanza stanza, String sender) {
		String from = stanza.getFrom();
		return stanza instanceof Message && from != null && from.split("@")[0].equals(sender);
	}
}
