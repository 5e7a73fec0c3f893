package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.GroupInfo;

/** The IM database of the logged-in user: messages and groups. */
public class IMDataDB extends SQLiteOpenHelper {

	/** Where received files (audio, video, images) are kept before they are viewed. */
	public static String FILE_TEMP_DIC = MyApplication.getInstance() == null ? ""
			: MyApplication.getInstance().getCacheDir() + File.separator + "im_temp" + File.separator;

	private static IMDataDB instance;

	private IMDataDB(Context context, String name) {
		super(context, name, null, 1);
	}

	public static synchronized IMDataDB getInstance() {
		if (instance == null) {
			instance = new IMDataDB(MyApplication.getInstance(), "im_" + ConnectionManager.getInstance().getUsername() + ".db");
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE im_message (thread TEXT, msg_id TEXT, sender TEXT, source INTEGER, status INTEGER,"
				+ " content_type INTEGER, body TEXT, time INTEGER, unread INTEGER, PRIMARY KEY (thread, msg_id))");
		db.execSQL("CREATE TABLE im_group (groupid TEXT PRIMARY KEY, name TEXT, owners TEXT, members TEXT,"
				+ " thdappid TEXT, thdroomid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Messages still waiting for the server's receipt when the link changes are marked failed. */
	public void clearSendingMsg() {
		ContentValues values = new ContentValues();
		values.put("status", SIXmppMessage.SendStatus.STATUS_ERROR.ordinal());
		getWritableDatabase().update("im_message", values, "source = ? AND status = ?", new String[] {
				"" + SIXmppMessage.SourceType.SEND_MESSAGE.ordinal(), "" + SIXmppMessage.SendStatus.STATUS_NULL.ordinal() });
	}

	/** Keeps the first copy of a message id in a thread. */
	public void insertMessage(String threadId, SIXmppMessage message, boolean unread) {
		ContentValues values = new ContentValues();
		values.put("thread", threadId);
		values.put("msg_id", message.id);
		values.put("sender", message.from);
		values.put("source", message.sourceType.ordinal());
		values.put("status", message.status.ordinal());
		values.put("content_type", message.contentType.ordinal());
		values.put("body", TextUtils.isEmpty(message.textContent) ? OnconIMMessage.genMsgBody(message) : message.textContent);
		values.put("time", message.time);
		values.put("unread", unread ? 1 : 0);
		getWritableDatabase().insertWithOnConflict("im_message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** null when the thread holds no message with that id. */
	public SIXmppMessage queryMessageOfThreadById(String threadId, String msgId) {
		Cursor c = getReadableDatabase().query("im_message", null, "thread = ? AND msg_id = ?",
				new String[] { threadId, msgId }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			SIXmppMessage message = new SIXmppMessage();
			message.id = msgId;
			message.from = c.getString(c.getColumnIndex("sender"));
			message.sourceType = SIXmppMessage.SourceType.values()[c.getInt(c.getColumnIndex("source"))];
			message.status = SIXmppMessage.SendStatus.values()[c.getInt(c.getColumnIndex("status"))];
			message.contentType = SIXmppMessage.ContentType.values()[c.getInt(c.getColumnIndex("content_type"))];
			message.textContent = c.getString(c.getColumnIndex("body"));
			message.time = c.getLong(c.getColumnIndex("time"));
			return message;
		} finally {
			c.close();
		}
	}

	/** A thread's messages, oldest first; a file message's fields are read back from its body. */
	public ArrayList<SIXmppMessage> queryMessagesOfThread(String threadId) {
		ArrayList<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
		Cursor c = getReadableDatabase().query("im_message", new String[] { "msg_id" }, "thread = ?",
				new String[] { threadId }, null, null, "time");
		try {
			while (c.moveToNext()) {
				SIXmppMessage message = queryMessageOfThreadById(threadId, c.getString(0));
				if (message.textContent != null && message.textContent.startsWith("m1_file_msg")) {
					OnconIMMessage.parseMsgBody(message, message.textContent);
				}
				message.to = message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? threadId : message.to;
				messages.add(message);
			}
		} finally {
			c.close();
		}
		return messages;
	}

	/** The threads that hold messages, the latest first. */
	public ArrayList<String> queryThreads() {
		ArrayList<String> threads = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("SELECT thread FROM im_message GROUP BY thread ORDER BY MAX(time) DESC", null);
		try {
			while (c.moveToNext()) {
				threads.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return threads;
	}

	public void updateMessageSendTime(String threadId, String msgId, long time) {
		update(threadId, msgId, "time", time);
	}

	public void updateMessageStatus(String threadId, String msgId, SIXmppMessage.SendStatus status) {
		update(threadId, msgId, "status", status.ordinal());
	}

	/** The message was recalled: it shows as a recall notice from now on. */
	public void repealMessage(String threadId, String msgId) {
		update(threadId, msgId, "content_type", SIXmppMessage.ContentType.TYPE_REPEAL.ordinal());
	}

	private void update(String threadId, String msgId, String column, long value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		getWritableDatabase().update("im_message", values, "thread = ? AND msg_id = ?", new String[] { threadId, msgId });
	}

	@Override
	public synchronized void close() {
		super.close();
		if (instance == this) {
			instance = null;
		}
	}

	public GroupInfo getGroupById(String groupId) {
		Cursor c = getReadableDatabase().query("im_group", null, "groupid = ?", new String[] { groupId }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			GroupInfo group = new GroupInfo();
			group.groupid = groupId;
			group.name = c.getString(c.getColumnIndex("name"));
			group.owners.addAll(split(c.getString(c.getColumnIndex("owners"))));
			group.members.addAll(split(c.getString(c.getColumnIndex("members"))));
			group.thdappid = c.getString(c.getColumnIndex("thdappid"));
			group.thdroomid = c.getString(c.getColumnIndex("thdroomid"));
			return group;
		} finally {
			c.close();
		}
	}

	/** The groups of the store, by name. */
	public ArrayList<GroupInfo> group_queryAll() {
		ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
		Cursor c = getReadableDatabase().query("im_group", new String[] { "groupid" }, null, null, null, null, "name");
		try {
			while (c.moveToNext()) {
				groups.add(getGroupById(c.getString(0)));
			}
		} finally {
			c.close();
		}
		return groups;
	}

	public void group_insertGroup(SIXmppGroupInfo group) {
		ContentValues values = new ContentValues();
		values.put("groupid", group.groupid);
		values.put("name", group.name);
		values.put("owners", TextUtils.join(",", group.owners));
		values.put("members", TextUtils.join(",", group.members));
		values.put("thdappid", group.thdappid);
		values.put("thdroomid", group.thdroomid);
		getWritableDatabase().replace("im_group", null, values);
	}

	/** Stores only the group's owners and members: its name and the rest stay as stored (a group not stored yet is stored whole). */
	public void group_updateMembers(SIXmppGroupInfo group) {
		ContentValues values = new ContentValues();
		values.put("owners", TextUtils.join(",", group.owners));
		values.put("members", TextUtils.join(",", group.members));
		if (getWritableDatabase().update("im_group", values, "groupid = ?", new String[] { group.groupid }) == 0) {
			group_insertGroup(group);
		}
	}

	public void group_deleteGroup(String groupId) {
		getWritableDatabase().delete("im_group", "groupid = ?", new String[] { groupId });
	}

	public void group_kickMember(String groupId, String jid) {
		GroupInfo group = getGroupById(groupId);
		if (group != null) {
			group.owners.remove(jid);
			group.members.remove(jid);
			group_insertGroup(group);
		}
	}

	private static java.util.List<String> split(String joined) {
		return TextUtils.isEmpty(joined) ? new java.util.ArrayList<String>() : Arrays.asList(joined.split(","));
	}
}
