package com.ralreno.oncon.api;

import java.util.ArrayList;

/** A chat group (a multi-user chat room) with its owners and members. */
public class SIXmppGroupInfo {

	public String groupid;
	public String name;
	public String thdappid = "";
	public String thdroomid = "";
	public ArrayList<String> owners = new ArrayList<String>();
	public ArrayList<String> members = new ArrayList<String>();

	public void addMember(String jid) {
		if (!owners.contains(jid) && !members.contains(jid)) {
			members.add(jid);
		}
	}

	/** Owners first, then the other members. */
	public ArrayList<String> getAllMembers() {
		ArrayList<String> all = new ArrayList<String>(owners);
		for (String m : members) {
			if (!all.contains(m)) {
				all.add(m);
			}
		}
		return all;
	}
}
