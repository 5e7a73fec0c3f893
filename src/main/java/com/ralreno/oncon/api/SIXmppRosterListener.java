package com.ralreno.oncon.api;

/** Told of each presence change of a contact. */
public interface SIXmppRosterListener {

	void presenceChanged(SIXmppPresence presence);
}
