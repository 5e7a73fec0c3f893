package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

/** Messages from the system sender 901 (extended notices). */
public class From901PacketFilter implements StanzaFilter {

	@Override
	public boolean accept(Stanza stanza) {
		return From900PacketFilter.isFrom(stanza, "901");
	}
}
