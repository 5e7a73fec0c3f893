package com.ralreno.oncon.api;

/** A conversation thread: one-to-one, group, or one message sent to several people (batch). */
public class SIXmppThreadInfo {

	public enum Type { P2P, GROUP, BATCH }
}
