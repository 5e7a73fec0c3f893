/*
 * Keeps one TLS XMPP connection for the signed-in account and reports its state to listeners.
 * login and startHeartBeat store the account in preferences. initConnection then builds or reuses
 * an XMPPTCPConnection with every stanza listener attached, and mConnectionConnect opens it.
 * Smack's connected callback then runs mConnectionLogin, and the authenticated callback reports
 * success to the stored login listener. The state value moves among 0, 1 and 2 only inside
 * notifyStatusChanged, which tells the registered SIXmppConnectionListener objects only when the
 * value really changes. logout sets the connection to null, so the next login or heartbeat
 * rebuilds it.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.RosterData;
import com.ralreno.oncon.api.core.im.filter.ChatPacketFilter;
import com.ralreno.oncon.api.core.im.filter.From900PacketFilter;
import com.ralreno.oncon.api.core.im.filter.From901PacketFilter;
import com.ralreno.oncon.api.core.im.filter.GroupChatPacketFilter;
import com.ralreno.oncon.api.core.im.listener.ChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupSubjectPacketListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.listener.ManageMsgDealListener;
import com.ralreno.oncon.api.core.im.listener.PresencePacketListener;
import com.ralreno.oncon.api.core.im.listener.ReceiveIQPacketListener;
import com.ralreno.oncon.api.core.im.listener.SendIQPacketListener;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithSubjectFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.ByteUtils;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;

import unnamed.AppConstants;
import unnamed.Logger;

public class ConnectionManager extends BaseManager {

	/**
	 * Lock used only by getInstance, so that at most one instance is built when several threads
	 * first call it at once.
	 */
	private static final Object obj = new Object();
	private static ConnectionManager instance = null;

	// 0: 已连接, 1: 未连接, 2: 连接中
	private AtomicInteger mConnectionStatus = new AtomicInteger(1);
	/**
	 * Listener from the latest login call. The authenticated callback and every connect or login
	 * failure report to it, so a newer login replaces the listener an earlier one will be told
	 * about.
	 */
	private IMLoginListener imLoginListener;

	/**
	 * True while a connect is in flight. login reports success at once when it is set, and the
	 * background connect in startHeartBeat skips its work when it is set. mConnectionConnect
	 * clears it on every exit.
	 */
	private boolean isLogining = false;
	/*标记重连次数*/
	public int connTimes = 0;
	/**
	 * In-memory copy of the account. getAccount fills it lazily from the preference key "imcm"
	 * when it is null.
	 */
	private SIXmppAccout account;

	/**
	 * The live connection. logout sets it to null, and initConnection replaces it whenever the
	 * account's username, password or resource changes.
	 */
	private XMPPTCPConnection mConnection = null;

	/**
	 * Only stored and returned here; nothing in this class sets it except setConnectionErrorCode.
	 */
	private int mConnectionErrorCode;

	/**
	 * Each filter and listener pair below is created fresh by initListener for every new
	 * connection and removed again by logout.
	 */
	private StanzaFilter mChatFilter;
	private StanzaListener mChatListener;

	private StanzaFilter mGroupChatFilter;
	private StanzaListener mGroupChatListener;

	private StanzaFilter mFrom900Filter;
	private StanzaListener mFrom900Listener;

	private StanzaFilter mFrom901Filter;
	private StanzaListener mFrom901Listener;

	private StanzaFilter mSendIQFilter;
	private StanzaListener mSendIQListener;

	private StanzaFilter mRecvIQFilter;
	private StanzaListener mRecvIQListener;

	private StanzaFilter mGroupSubjectFilter;
	private StanzaListener mGroupSubjectListener;

	/**
	 * Opened by init. setAccount and getAccount use it, so init must run before login,
	 * startHeartBeat or wakeupHeartBeat.
	 */
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	public static ConnectionManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new ConnectionManager();
				}
			}
		}
		return instance;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// The account lives in preferences file "imcm" under key "imcm". setConflict and
		// isConflict use a separate file, "oncon_im".
		sp = context.getSharedPreferences("imcm", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public XMPPConnection getConnection() {
		return mConnection;
	}

	public String getUsername() {
		// Each of these getters returns "" rather than null when no account is stored or the field
		// is empty, so callers can concatenate the result directly.
		SIXmppAccout account = getAccount();
		if (account != null && !TextUtils.isEmpty(account.getUsername()))
			return account.getUsername();
		return "";
	}

	public String getResouce() {
		SIXmppAccout account = getAccount();
		if (account != null && !TextUtils.isEmpty(account.getResouce()))
			return account.getResouce();
		return "";
	}

	public String getIMNameInGroup() {
		SIXmppAccout account = getAccount();
		if (account != null && !TextUtils.isEmpty(account.getIMNameInGroup()))
			return account.getIMNameInGroup();
		return "";
	}

	public int getConnectionStatus() {
		return mConnectionStatus.get();
	}

	public int getConnectionErrorCode() {
		return mConnectionErrorCode;
	}

	public void setConnectionErrorCode(int code) {
		mConnectionErrorCode = code;
	}

	/**
	 * Synchronized on this, the same monitor as notifyStatusChanged and the isLogining check in
	 * startHeartBeat. A rebuild therefore cannot interleave with a status change.
	 */
	private synchronized void initConnection() {
		// 初始化通道
		if (mConnection != null 
						&& (mConnection.getConfiguration().getUsername().equals(getAccount().getUsername())
						&& mConnection.getConfiguration().getPassword().equals(getAccount().getPassword())
						&& mConnection.getConfiguration().getResource().equals(getAccount().getResouce()))) {
			// 登陆的时候，发现mConnection不为空，且username和password等都不变，表示不需要重新初始化mConnection。

		} else {
			// Every blocking Smack request on the connection, login included, waits up to 15
			// seconds for a reply.
			SmackConfiguration.setDefaultPacketReplyTimeout(15000);
			
			// 创建SSLContext对象，并使用系统默认的信任管理器初始化
			SSLContext sslContext = null;
	        try {
	        	// Passing null trust managers makes JSSE use the platform's default trust store
	        	// for the server certificate.
	        	sslContext = SSLContext.getInstance("TLSv1.2");
	            sslContext.init(null,
	                    (TrustManager[]) null,
	                    new SecureRandom());
	        } catch (KeyManagementException e) {
	            throw new IllegalStateException(e);
	        } catch (NoSuchAlgorithmException e) {
	            throw new IllegalStateException(e);
	        }
	        
	        // The debugger is on when Logger.logLevel is 3 or lower. The security mode requires
	        // TLS, so connect fails when the server cannot negotiate it.
	        XMPPTCPConnectionConfiguration configuration = XMPPTCPConnectionConfiguration
	        		.builder()
	        		.setDebuggerEnabled(Logger.logLevel > 3 ? false : true)
	        		.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
	        		.setCustomSSLContext(sslContext)//添加、设置证书安全机制
	        		.setHostnameVerifier(new MyHostnameVerifier())
                    .setSendPresence(true)
	        		.setServiceName(SIXmppAccout.domain)
	        		.setHost(SIXmppAccout.host)
	        		.setPort(SIXmppAccout.port)
	        		.setUsernameAndPassword(getAccount().getUsername(), getAccount().getPassword())
	        		.setResource(getAccount().resource)
	        		.build();
	        
          	// The old connection has its reconnection turned off before it is disconnected.
          	// Otherwise ReconnectionManager could bring it back up next to the new one, and its
          	// chat listeners would keep handling stanzas.
          	if (mConnection != null) {
          		ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
          		if (mChatListener != null) {
          			((ChatPacketListener) mChatListener).stop();
          		}
          		if (mGroupChatListener != null) {
          			((GroupChatPacketListener) mGroupChatListener).stop();
          		}
          		mConnection.disconnect();
          	}
          	mConnection = new XMPPTCPConnection(configuration);
			
			// 生成不同的过滤器
			// 在connection.login()之前增加拦截器或监听器
			initListener();
			// Listeners are added before connect and login so that no stanza that arrives right
			// after authentication is missed.
			mConnection.addAsyncStanzaListener(mSendIQListener, mSendIQFilter);
			mConnection.addAsyncStanzaListener(mRecvIQListener, mRecvIQFilter);
			mConnection.addAsyncStanzaListener(mChatListener, mChatFilter);
			mConnection.addAsyncStanzaListener(mGroupChatListener, mGroupChatFilter);
			mConnection.addAsyncStanzaListener(mFrom900Listener, mFrom900Filter);
			mConnection.addAsyncStanzaListener(mFrom901Listener, mFrom901Filter);
			mConnection.addAsyncStanzaListener(mGroupSubjectListener, mGroupSubjectFilter);
			mConnection.addAsyncStanzaListener(new PresencePacketListener(), StanzaTypeFilter.PRESENCE);
			
			Presence presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.available);

			// 设置心跳间隔
			PingManager.setDefaultPingInterval(300);
			// 设置重连
			ReconnectionManager.setEnabledPerDefault(true);
			// Enables automatic reconnection for this connection only. setEnabledPerDefault above
			// affects connections built later.
			ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
			
			// Registers a mechanism named PLAIN with priority 410. newInstance returns the same
			// object, so every authentication shares this one instance.
			SASLAuthentication.registerSASLMechanism(new SASLMechanism() {
				
				@Override
				protected void authenticateInternal(CallbackHandler callbackHandler)
						throws SmackException {}

				@Override
				protected byte[] getAuthenticationText() throws SmackException {
					// Builds the PLAIN payload as a NUL byte, the authentication id, another NUL
					// byte and then the password, with no authorization id before the first NUL.
					return ByteUtils.concact(toBytes('\0' + authenticationId),
							toBytes('\0' + password));
				}

				@Override
				public String getName() {
					return "PLAIN";
				}

				@Override
				public int getPriority() {
					return 410;
				}
				
				@Override
				public void checkIfSuccessfulOrThrow() throws SmackException {
				}

				@Override
				protected SASLMechanism newInstance() {
					return this;
				}
			});
			
			mConnection.addConnectionListener(new ConnectionListener() {

				@Override
				public void connected(XMPPConnection connection) {
					try {
						Logger.debug(AppConstants.XMPP_TAG, "xmppconnection connected");
						// On each new or reconnected socket the chat managers are reset and
						// rebound to this connection before login, so chats from an older
						// connection are not kept.
						SIChatManager.getInstance().clear();
						SIChatManager.getInstance().setChatManager(ChatManager.getInstanceFor(mConnection));
						SIChatManager.getInstance().setMultiChatManager(
								MultiUserChatManager.getInstanceFor(mConnection));
						mConnectionLogin();
					} catch (Throwable e) {
						Logger.debug(Constants.LOG_TAG, e.getMessage());
					}
				}

				@Override
				public void authenticated(XMPPConnection connection, boolean resumed) {
					Logger.debug(AppConstants.XMPP_TAG, "xmppconnection authenticated");
					// The only place a full login is reported as successful. It also resets
					// connTimes, which brings timeDelay back to its 5000 ms step.
					notifyStatusChanged(0);
					connTimes = 0;
					loginoutSuccess(imLoginListener);
				}

				@Override
				public void connectionClosed() {
					Logger.debug(AppConstants.XMPP_TAG, "xmppconnection connectionClosed");
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					Logger.debug(AppConstants.XMPP_TAG, "xmppconnection connectionClosedOnError", e);
					notifyStatusChanged(1);
				}

				@Override
				public void reconnectionSuccessful() {
					Logger.debug(AppConstants.XMPP_TAG, "xmppconnection reconnectionSuccessful");
					notifyStatusChanged(0);
				}

				@Override
				public void reconnectingIn(int seconds) {
					// Smack counts down the seconds before a reconnect attempt. Only the final
					// tick, 0, sets status 2, so listeners are not notified once per second.
					if(seconds == 0) {//seconds == 0 表示正在重连
						Logger.debug(AppConstants.XMPP_TAG, "xmppconnection reconnectingIn");
						notifyStatusChanged(2);
					}
					
				}

				@Override
				public void reconnectionFailed(Exception e) {
					//e 为 AlreadyLoggedInException 则认为已经连接成功
					Logger.debug(AppConstants.XMPP_TAG, "xmppconnection reconnectionFailed", e);
					
					// AlreadyLoggedInException means the connection is already authenticated, so
					// the status becomes 0 instead of 1.
					if(e instanceof SmackException.AlreadyLoggedInException) {
						notifyStatusChanged(0);
					} else {
						notifyStatusChanged(1);
					}
				}
			});
		}
	}

	private void loginoutSuccess(IMLoginoutListener listener){
		// Both outcomes clear the sending-message records in IMDataDB before the listener runs.
		// This also happens when the listener is null.
		IMDataDB.getInstance().clearSendingMsg();

		if (listener != null) {
			listener.onSuccess();
		}
	}

	private void loginoutError(IMLoginoutListener listener, IMLoginoutListener.ERRORCODE code){
		IMDataDB.getInstance().clearSendingMsg();

		if (listener!=null){
			listener.onError(code, "");
		}
	}

	private void setAccount(SIXmppAccout account){
		this.account = account;
		// Storing null writes "" under the key, which getAccount later reads as no account.
		editor.putString("imcm", account == null ? "" : account.getJSONString());
		editor.commit();
	}

	private SIXmppAccout getAccount(){
		if (account == null){
			String account = sp.getString("imcm", "");
			if (TextUtils.isEmpty(account)){
				return null;
			} else {
				// The parsed account is cached, so later changes to preferences are not seen until
				// setAccount runs again.
				this.account = new SIXmppAccout();
				this.account.parseJSONString(account);
				return this.account;
			}
		} else {
			return account;
		}
	}

	public void login(SIXmppAccout account, IMLoginListener imlistener) {
		imLoginListener = imlistener;

		// A missing host fails before the account is stored, so the previously persisted account
		// is kept in that case.
		if (TextUtils.isEmpty(SIXmppAccout.host)){
			notifyStatusChanged(1);
			isLogining = false;
			loginoutError(imlistener, IMLoginoutListener.ERRORCODE.HOST_MISSINFO);
			return;
		}

		// The account is stored even when the checks below reject it or a login is already
		// running. A null account here clears the stored one.
		setAccount(account);

		// A duplicate call while a connect is running is told success at once. Its listener has
		// already replaced imLoginListener, so it will also receive the real outcome.
		if (isLogining) {// 已经在登陆了.避免重复调用
			loginoutSuccess(imlistener);
			return;
		} else {
			isLogining = true;
		}

		if (account == null || TextUtils.isEmpty(account.getUsername()) || TextUtils.isEmpty(account.getPassword())) {
			notifyStatusChanged(1);
			isLogining = false;
			loginoutError(imlistener, IMLoginoutListener.ERRORCODE.ACCOUNT_MISSINFO);
			return;
		}

		// Matches the username and password but not the resource, so a different resource on an
		// authenticated connection still counts as already logged in.
		if (isConnected() && mConnection.getConfiguration().getUsername().equals(account.getUsername())
				&& mConnection.getConfiguration().getPassword().equals(account.getPassword())) { // 已经登陆.不需要重复登陆
			notifyStatusChanged(0);
			connTimes = 0;
			loginoutSuccess(imlistener);
			isLogining = false;
			return;
		}

		// connect runs synchronously on the caller's thread and can block for the reply timeout.
		// Success arrives later through the connected and authenticated callbacks.
		initConnection();
		mConnectionConnect();

	}
	
	/**
	 * Status goes to 2 before the blocking connect; every failure path sets 1, logs and tells the
	 * login listener. isLogining is cleared on every exit so a later login can proceed.
	 */
	private void mConnectionConnect(){
		// Works on a local copy so that logout setting mConnection to null during the blocking
		// connect does not affect this call.
		XMPPTCPConnection connection = mConnection;
		try {
			if (connection == null) {
				return;
			}
			notifyStatusChanged(2);
			connection.connect();
		} catch (SmackException.AlreadyConnectedException e) {
			// 已经是连接状态，跳到登陆
			mConnectionLogin();
			return;
		}  catch (SmackException.AlreadyLoggedInException e) {
			// 已经登录了，不在连接
			notifyStatusChanged(0);
			return;
		} catch (XMPPException e) {
			notifyStatusChanged(1);
			loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
			Logger.debug(Constants.LOG_TAG, "login:" + e.getMessage(), e);
			return;
		} catch (SmackException e) {
			notifyStatusChanged(1);
			loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
			Logger.debug(Constants.LOG_TAG, "login:" + e.getMessage(), e);
			return;
		} catch (IOException e) {
			notifyStatusChanged(1);
			loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
			Logger.debug(Constants.LOG_TAG, "login:" + e.getMessage(), e);
			return;
		} finally {
			isLogining = false;
		}
	}

	/**
	 * Every failure is turned into status 1, logged and told to the login listener, so callers on
	 * any thread never see an exception.
	 */
	private void mConnectionLogin(){
		try {
			// mConnection is read again here rather than passed in, so this runs against whichever
			// connection is current when the callback fires.
			mConnection.login();
		} catch (SmackException.AlreadyLoggedInException e) {
			// 已经登录了，不用继续执行了
			notifyStatusChanged(0);
		} catch (XMPPException e) {
			notifyStatusChanged(1);
			loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
			Logger.debug(AppConstants.XMPP_TAG, e.getMessage(), e);
		} catch (SmackException e) {
			notifyStatusChanged(1);
			loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
			Logger.debug(AppConstants.XMPP_TAG, e.getMessage(), e);
		} catch (IOException e) {
			notifyStatusChanged(1);
			loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
			Logger.debug(AppConstants.XMPP_TAG, e.getMessage(), e);
		} catch (Exception e) {
			notifyStatusChanged(1);
			loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
			Logger.debug(AppConstants.XMPP_TAG, e.getMessage(), e);
		}
	}
	
	public void logout(boolean resetAccount, IMLogoutListener callback) {
		try {
			// The listeners are removed one by one, each only if it exists. The chat and
			// group-chat listeners are stopped before removal. The presence listener added in
			// initConnection is not removed here.
			if (mConnection != null) {
				if (mSendIQListener != null) {
					mConnection.removeAsyncStanzaListener(mSendIQListener);
				}

				if (mRecvIQListener != null) {
					mConnection.removeAsyncStanzaListener(mRecvIQListener);
				}

				if (mChatListener != null) {
					((ChatPacketListener) mChatListener).stop();
					mConnection.removeAsyncStanzaListener(mChatListener);
				}

				if (mGroupChatListener != null) {
					((GroupChatPacketListener)mGroupChatListener).stop();
					mConnection.removeAsyncStanzaListener(mGroupChatListener);
				}

				if (mFrom900Listener != null) {
					mConnection.removeAsyncStanzaListener(mFrom900Listener);
				}

				if (mFrom901Listener != null) {
					mConnection.removeAsyncStanzaListener(mFrom901Listener);
				}

				if (mGroupSubjectListener != null) {
					mConnection.removeAsyncStanzaListener(mGroupSubjectListener);
				}
			}

			if (mConnection != null && mConnection.isConnected()) {
				// Locking on the connection object serializes this shutdown with any other code
				// that synchronizes on the same connection.
				synchronized (mConnection) {
					// 网络不可用时不发送下线消息,直接关闭连接
					if(NetworkStatusCheck.isNetworkConnected(mContext)) {
						mConnection.disconnect();
					} else {
						// Reconnection is turned off before instantShutdown so that
						// ReconnectionManager does not try to reopen the socket that was just
						// dropped.
						ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
						mConnection.instantShutdown();
					}
					
				}
			}

			// Cleared even when the connection was never connected, so the next login or heartbeat
			// always builds a new one.
			mConnection = null;
			
			SIChatManager.getInstance().clear();
			RosterData.getInstance().clearAllStatus();

			// With resetAccount the IM database is closed and the stored account erased. Without
			// it, reLogin and wakeupHeartBeat can reuse the stored account.
			if (resetAccount) {
				IMDataDB.getInstance().close();
				setAccount(null);
			}

			loginoutSuccess(callback);
		} catch (Exception e) {
			// Any failure during teardown is reported to the callback as ERROR. Teardown stops at
			// the failing step.
			loginoutError(callback, IMLoginoutListener.ERRORCODE.ERROR);
		}
	}

	public void startHeartBeat(SIXmppAccout account) {
		if (TextUtils.isEmpty(SIXmppAccout.host)){
			return;
		}

		if (account == null || TextUtils.isEmpty(account.getUsername()) || TextUtils.isEmpty(account.getPassword())) {
			return;
		}

		// A rebuild happens when no account is stored, the username or password differs, or there
		// is no connection. A changed resource alone does not cause one.
		if (getAccount() == null || !account.getUsername().equals(getAccount().getUsername()) || !account.getPassword().equals(getAccount().getPassword()) || mConnection == null) {
			setAccount(account);
			initConnection();
		}

		if (NetworkStatusCheck.isNetworkConnected(mContext)) {
			setReconnectEnabled(true);
			// With an authenticated connection it only confirms status 0 and pings the server on a
			// new thread, because the ping blocks until the server answers or the request times
			// out.
			if (mConnection.isConnected() && mConnection.isAuthenticated()) {
				notifyStatusChanged(0);
				new Thread() {
					public void run() {
						try {
							PingManager.getInstanceFor(mConnection).pingServerIfNecessary();
						} catch (Exception e) {
							Logger.debug(Constants.LOG_TAG, e.getMessage(), e);
						}
					}
				}.start();
			} else {
				new Thread() {
					public void run() {
						// Checks and sets isLogining under the same monitor as initConnection, so
						// two heartbeats at once start at most one connect.
						synchronized (ConnectionManager.this) {
							if (isLogining || mConnection == null) {
								return;
							}
							isLogining = true;
						}
						mConnectionConnect();
					}
				}.start();
			}
		} else {
			// Without network, reconnection is switched off so ReconnectionManager does not keep
			// retrying. A later heartbeat with network turns it back on.
			setReconnectEnabled(false); // 关闭掉重连
		}
	}

	public void wakeupHeartBeat() {
		// When no account is stored, startHeartBeat returns at its first account check and nothing
		// happens.
		startHeartBeat(getAccount());
	}

	public synchronized void notifyStatusChanged(int status) {
		switch (status) {
		case 1:

			// Each case moves to the target only from one of the other two states. For example,
			// with status 1, notifyStatusChanged(1) fails both compareAndSet calls and no listener
			// is called. From 2, the first call fails, the second succeeds and listeners receive
			// 1.
			if (mConnectionStatus.compareAndSet(0, 1)
					|| mConnectionStatus.compareAndSet(2, 1)) {
				setConnStatus(1);
			}

			break;
		case 0:
			if (mConnectionStatus.compareAndSet(2, 0)
					|| mConnectionStatus.compareAndSet(1, 0)) {
				setConnStatus(0);
			}
			break;
		case 2:
			if (mConnectionStatus.compareAndSet(0, 2)
					|| mConnectionStatus.compareAndSet(1, 2)) {
				setConnStatus(2);
			}
			break;
		default:
			break;
		}
	}

	private void setConnStatus(int conn) {
		ArrayList<SIXmppConnectionListener> list = ListenerManager.getInstance().getmConnectionListeners();
		if (list != null) {
			try {
				// Iterates over a copy so that a callback can add or remove listeners without
				// changing the list being looped over. An exception from one callback is swallowed
				// and ends this round of notifications.
				ArrayList<SIXmppConnectionListener> copyList = new ArrayList<SIXmppConnectionListener>();
				copyList.addAll(list);

				for (SIXmppConnectionListener callback : copyList) {
					if (callback != null) {
						callback.loginStatusChanged(conn);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public boolean isConnected() {
		// Only an open socket that is also authenticated counts as connected. A socket still
		// waiting for login returns false.
		return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated();
	}

	// 判断手机移动数据是否打开
	public boolean isMobileOn() {
		NetworkStatusCheck check = new NetworkStatusCheck(mContext);
		return check.checkMobileNetStatus();
	}

	// 判断手机WIFI是否打开
	public boolean isWifiOn() {
		NetworkStatusCheck check = new NetworkStatusCheck(mContext);
		return check.checkWifiNetStatus();
	}

	public boolean isPhoneIdle() {
		NetworkStatusCheck check = new NetworkStatusCheck(mContext);
		return check.isPhoneIdle();
	}

	public void setConflict(boolean conflict) {
		SharedPreferences sp = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("oncon_im_isconflict", conflict);
		editor.commit();
	}

	public boolean isConflict() {
		SharedPreferences sp = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
		return sp.getBoolean("oncon_im_isconflict", false);
	}

	public int timeDelay() {
		// Delay grows in steps with connTimes. For 0 to 3 it is 5000 ms, for 4 and 5 it is 10000,
		// for 6 to 10 it is 60000, and above 10 it is 300000. For example, connTimes 4 fails the
		// first two tests and passes connTimes > 3, giving 10000.
		return connTimes > 10 ? 300000 : (connTimes > 5 ? 60000 : (connTimes > 3 ? 10000 : 5000));
	}

	public void reLogin() {
		// connTimes is raised before the retry and reset only by a successful authentication, so
		// repeated reLogin calls walk up the timeDelay steps.
		connTimes++;
		logout(false, null);
		// Passes a null listener, so imLoginListener becomes null and this attempt's outcome
		// reaches only the status listeners.
		login(getAccount(), null);
	}

	private void initListener() {
		// Both From900 and From901 stanzas are handled by a ManageMsgDealListener, each with its
		// own instance.
		mChatFilter = new ChatPacketFilter();
		mChatListener = new ChatPacketListener();

		mGroupChatFilter = new GroupChatPacketFilter();
		mGroupChatListener = new GroupChatPacketListener();

		mFrom900Filter = new From900PacketFilter();
		mFrom900Listener = new ManageMsgDealListener();

		mFrom901Filter = new From901PacketFilter();
		mFrom901Listener = new ManageMsgDealListener();

		// IQ results go to the send listener, and IQ get requests from the server go to the
		// receive listener. IQ set requests are not matched by either filter.
		mSendIQFilter = IQTypeFilter.RESULT;
		mSendIQListener = new SendIQPacketListener();

		mRecvIQFilter = IQTypeFilter.GET;
		mRecvIQListener = new ReceiveIQPacketListener();

		// Matches only groupchat messages that carry a subject.
		mGroupSubjectFilter = new AndFilter(MessageTypeFilter.GROUPCHAT, MessageWithSubjectFilter.INSTANCE);
		mGroupSubjectListener = new GroupSubjectPacketListener();
	}

	public void sendPacket(Stanza stanza) {
		// While not connected and authenticated, the stanza is dropped without any error.
		if (isConnected()) {
			try {
				mConnection.sendStanza(stanza);
			} catch (SmackException.NotConnectedException e) {
				Logger.debug(Constants.LOG_TAG, e.getMessage(), e);
				// A NotConnectedException triggers a heartbeat, which can start a reconnect on a
				// background thread. The stanza itself is not resent.
				wakeupHeartBeat();
			}
		}
	}

	public void setReconnectEnabled(boolean intent) {
		// Does nothing when there is no connection, for example after logout.
		if (null != mConnection) {
			if (intent)
				ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
			else
				ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
		}
	}
	
	class MyTrustManager implements X509TrustManager {

		private MyTrustManager() {}

		@Override
        public void checkClientTrusted(X509Certificate[] chain, String s){ }

		@Override
        public void checkServerTrusted(X509Certificate[] chain, String s){ }

		@Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
	
	class MyHostnameVerifier implements HostnameVerifier {

		private MyHostnameVerifier() {}

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Uses the platform's default HTTPS hostname check for the XMPP server's certificate.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
    }

}
