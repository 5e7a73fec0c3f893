package com.ralreno.oncon.api;

import java.util.ArrayList;
import java.util.HashMap;

/** A group's running video conference: its number and its members (the starter first). */
public class SIXmppVideoConfInfo {

	public static class Member {
		public String m;
	}

	public String confno;
	public ArrayList<Member> ml = new ArrayList<Member>();

	/** Reads "confno" and "ml" (members joined by "&&") from a parsed system message. */
	public void parse(HashMap<String, String> map) {
		confno = map.get("confno");
		ml.clear();
		String list = map.get("ml");
		if (list == null) {
			return;
		}
		for (String jid : list.split("&&")) {
			if (jid.length() > 0) {
				Member member = new Member();
				member.m = jid;
				ml.add(member);
			}
		}
	}
}
