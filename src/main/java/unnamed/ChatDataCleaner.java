package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppGroupChatManager;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.packet.ActivePacket;
import com.ralreno.oncon.api.core.im.packet.ArrivedPacket;
import com.ralreno.oncon.application.MyApplication;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The app's door to the IM core: one client per logged-in user, which logs in with the user's
 * account and keeps the link alive with heartbeats. clear() ends it and forgets the account.
 */
public class ChatDataCleaner {

	private static final ChatDataCleaner instance = new ChatDataCleaner();
	private static Client client;

	/** Loading this class sets the IM core up: its context and the stanza extensions it reads. */
	private ChatDataCleaner() {
		ConnectionManager.getInstance().init(MyApplication.getInstance());
		OnconIMCore.getInstance().init(MyApplication.getInstance());
		ProviderManager.addExtensionProvider("x", ActivePacket.NAMESPACE, new ActivePacket.Provider());
		ProviderManager.addExtensionProvider("x", ArrivedPacket.NAMESPACE, new ArrivedPacket.Provider());
	}

	public static ChatDataCleaner getInstance() {
		return instance;
	}

	public static synchronized Client getClient() {
		if (client == null) {
			client = new Client();
		}
		return client;
	}

	public static synchronized boolean isClientActive() {
		return client != null;
	}

	public static synchronized void releaseClient() {
		if (client != null) {
			client.stop();
			client = null;
		}
	}

	/** At logout: ends the link, closes the IM database and forgets the stored IM account. */
	public static synchronized void clear() {
		client = null;
		OnconIMCore.getInstance().stopPingThread();
		new Thread() {
			public void run() {
				ConnectionManager.getInstance().logout(true, null);
			}
		}.start();
	}

	/** Opens one-to-one conversations to send in. */
	public SIXmppChatManager getChatManager() {
		return new SIXmppChatManager();
	}

	/** The groups' video conferences; it listens to the messages that arrive from now on. */
	public VideoConfService getSconfService() {
		synchronized (ListenerManager.getInstance()) {
			if (!ListenerManager.getInstance().getmReceiveMessageListeners().contains(VideoConfService.getInstance())) {
				ListenerManager.getInstance().getmReceiveMessageListeners().add(VideoConfService.getInstance());
			}
		}
		return VideoConfService.getInstance();
	}

	/** Opens group conversations to send in. */
	public SIXmppGroupChatManager getGroupChatManager() {
		return new SIXmppGroupChatManager();
	}

	/** What a heartbeat logs in with: the current user's IM account. */
	public SIXmppAccout getHeartBeatData() {
		return getClient().getLoginInfo();
	}

	public static class Client {

		/** The user's IM account (the jid the server gave); the resource is the client tag, the group nick starts with the username. */
		public SIXmppAccout getLoginInfo() {
			SIXmppAccout account = new SIXmppAccout();
			account.username = AccountManager.getInstance().getJid().split("@")[0];
			account.password = AccountManager.getInstance().getPassword();
			account.resource = ImMessageUtils.buildClientTag();
			account.IMNameInGroup = account.username + "_" + account.resource;
			return account;
		}

		/** Connects on a thread of its own; the listener hears the outcome there. Once logged in, the keepalive runs. */
		public void login(final IMLoginListener listener) {
			final SIXmppAccout account = getLoginInfo();
			applyDomain();
			new Thread() {
				public void run() {
					ConnectionManager.getInstance().login(account, new IMLoginListener() {
						public void onSuccess() {
							OnconIMCore.getInstance().startPingThread();
							listener.onSuccess();
						}

						public void onError(IMLoginoutListener.ERRORCODE code, String message) {
							listener.onError(code, message);
						}
					});
				}
			}.start();
		}

		public Client getHeartBeatManager() {
			return this;
		}

		public void wakeupHeartBeat(SIXmppAccout account) {
			applyDomain();
			ConnectionManager.getInstance().startHeartBeat(account);
		}

		/** Ends the link but keeps the account, so a heartbeat can log in again. */
		public void stop() {
			OnconIMCore.getInstance().stopPingThread();
			new Thread() {
				public void run() {
					ConnectionManager.getInstance().logout(false, null);
				}
			}.start();
		}

		public void addReceivedMessageListener(SIXmppReceiveMessageListener listener) {
			synchronized (ListenerManager.getInstance()) {
				ListenerManager.getInstance().getmReceiveMessageListeners().add(listener);
			}
		}

		public void removeReceivedMessageListener(SIXmppReceiveMessageListener listener) {
			synchronized (ListenerManager.getInstance()) {
				ListenerManager.getInstance().getmReceiveMessageListeners().remove(listener);
			}
		}

		/** Reads the group's owners and members from the server and stores them (waits for the answer). */
		public void chatroom_members_query(String groupId) {
			SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
			if (group == null) {
				group = new SIXmppGroupInfo();
				group.groupid = groupId;
			}
			try {
				GroupManager.chatroom_members_query(group);
			} catch (Exception e) {
				Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			}
		}

		/** The XMPP service name is the server's IM domain, else the IM host. */
		private static void applyDomain() {
			SIXmppAccout.domain = TextUtils.isEmpty(ApiEndpoints.imDomain) ? SIXmppAccout.host : ApiEndpoints.imDomain;
		}
	}
}
