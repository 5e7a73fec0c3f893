package com.ralreno.oncon.api;

/** A contact's presence as the IM core reports it. */
public class SIXmppPresence {

	public enum Status {
		ONLINE, OFFLINE
	}

	public String jid;
	public Status status;

	public SIXmppPresence(String jid, Status status) {
		this.jid = jid;
		this.status = status;
	}
}
