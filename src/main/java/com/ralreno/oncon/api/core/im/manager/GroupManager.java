package com.ralreno.oncon.api.core.im.manager;

import android.content.Intent;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.Logger;

/**
 * Group changes: kept in the IM database and told to the app's own receivers by the broadcast
 * ACTION_GROUP_CHANGED (extras "groupid" and "change": leave, kick, join, invite, members, subject).
 */
public class GroupManager {

	public static final String ACTION_GROUP_CHANGED = "ONCON_GROUP_CHANGED";

	private static final GroupManager instance = new GroupManager();

	public static GroupManager getInstance() {
		return instance;
	}

	public static void notifyLeaveGroup(String groupId, String groupName) {
		notify(groupId, "leave");
	}

	public static void notifyRemoveMember(String groupId, String jid) {
		notify(groupId, "kick");
	}

	public static void notifyJoinNewGroup(SIXmppGroupInfo group) {
		notify(group.groupid, "join");
	}

	public static void notifyJoinMember(String groupId, ArrayList<String> jids) {
		notify(groupId, "invite");
	}

	/** Reads the room's owners and members from the server (on a thread of its own) and stores them. */
	public static void chatroom_members_query2(final SIXmppGroupInfo group) {
		new Thread() {
			public void run() {
				try {
					chatroom_members_query(group);
				} catch (Exception e) {
					Logger.error(Constants.LOG_TAG, e.getMessage(), e);
				}
			}
		}.start();
	}

	/** The same query, waited for. */
	public static void chatroom_members_query(SIXmppGroupInfo group) throws Exception {
		MultiUserChat muc = SIChatManager.getInstance().getGroupChatWithAdd(group.groupid);
		List<Affiliate> owners = muc.getOwners();
		List<Affiliate> members = muc.getMembers();
		group.owners.clear();
		group.members.clear();
		for (Affiliate a : owners) {
			group.owners.add(a.getJid().split("@")[0]);
		}
		for (Affiliate a : members) {
			group.addMember(a.getJid().split("@")[0]);
		}
		IMDataDB.getInstance().group_updateMembers(group);
		GroupManager.notify(group.groupid, "members");
	}

	public void updateSubject(String groupId, String subject) {
		SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
		if (group != null && subject != null) {
			group.name = subject;
			IMDataDB.getInstance().group_insertGroup(group);
			notify(groupId, "subject");
		}
	}

	private static void notify(String groupId, String change) {
		MyApplication app = MyApplication.getInstance();
		app.sendBroadcast(new Intent(ACTION_GROUP_CHANGED).setPackage(app.getPackageName())
				.putExtra("groupid", groupId).putExtra("change", change));
	}
}
