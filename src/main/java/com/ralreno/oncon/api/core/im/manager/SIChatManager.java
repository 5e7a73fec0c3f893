package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppAccout;

import java.util.HashMap;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

/** The chat managers of the current connection and the group chats opened on it. */
public class SIChatManager {

	private static final SIChatManager instance = new SIChatManager();

	private ChatManager chatManager;
	private MultiUserChatManager multiChatManager;
	private final HashMap<String, MultiUserChat> groupChats = new HashMap<String, MultiUserChat>();

	public static SIChatManager getInstance() {
		return instance;
	}

	public synchronized void clear() {
		chatManager = null;
		multiChatManager = null;
		groupChats.clear();
	}

	public synchronized void setChatManager(ChatManager chatManager) {
		this.chatManager = chatManager;
	}

	public synchronized void setMultiChatManager(MultiUserChatManager multiChatManager) {
		this.multiChatManager = multiChatManager;
	}

	/** The room "groupId@conference.domain", opened and remembered on first use. */
	public synchronized MultiUserChat getGroupChatWithAdd(String groupId) {
		MultiUserChat muc = groupChats.get(groupId);
		if (muc == null) {
			muc = multiChatManager.getMultiUserChat(groupId + "@conference." + SIXmppAccout.domain);
			groupChats.put(groupId, muc);
		}
		return muc;
	}
}
