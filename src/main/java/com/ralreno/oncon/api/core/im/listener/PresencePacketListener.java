package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppPresence;
import com.ralreno.oncon.api.core.im.data.RosterData;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

/** Contacts' presence (not the group rooms'): kept in RosterData under the contact's user name. */
public class PresencePacketListener implements StanzaListener {

	@Override
	public void processPacket(Stanza packet) {
		String from = packet.getFrom();
		if (from != null && from.contains("@") && !from.contains("@conference.")) {
			RosterData.getInstance().setStatus(from.split("@")[0], ((Presence) packet).isAvailable()
					? SIXmppPresence.Status.ONLINE : SIXmppPresence.Status.OFFLINE);
		}
	}
}
