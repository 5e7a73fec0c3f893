/*
 * Static helpers that run the app's session lifecycle through the MyApplication singleton. They
 * start and stop the background services, wake or redo the IM login, log out, fill or empty the
 * server address table, switch the locale and schedule the location alarm. Most methods reach
 * Android through MyApplication.getInstance() rather than a passed Context, so they work from
 * anywhere once the application exists. Shared state is static: the lock guarding the MyService
 * start, needRefresh, and the many address fields that applyServerConfig fills and
 * clearServerConfig empties.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.sip.util.RhtxService;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.music.MusicService;
import com.ralreno.oncon.service.AppStatusService;
import com.ralreno.oncon.service.CacheDataUploadService;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.service.SyncContactChangeService;
import com.ralreno.oncon.service.SyncPersonalContactService;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.receiver.LocFGService;
import com.ralreno.onloc.receiver.OnLocReceiver;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;

import java.util.HashMap;
import java.util.Locale;

public class AppLifecycleManager {

	/**
	 * Monitor for the double-checked start in startMyServiceIfNeeded; it only serializes callers
	 * of that method, not stopMyService or stopAllServices.
	 */
	private static final Object lock = new Object();

	/**停止配置好的所有的Service*/
	public static void stopAllServices(){
		//停止通讯录同步服务
		if(SynService.isRunning()){
			// Only SynService and AppStatusService are stopped behind an isRunning check. The
			// others are stopped unconditionally, which does no harm because stopService on a
			// service that is not running just returns false.
			MyApplication.getInstance().stopService(new Intent(
					MyApplication.getInstance(), SynService.class));
		}
		stopRhtxService();

		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), SyncPersonalContactService.class));
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), MusicService.class));
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), NewRecommendAttentionService.class));
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), SyncContactChangeService.class));
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), OnLocService.class));
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), ScheduledLocService.class));
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), LocFGService.class));
		if (AppStatusService.isRunning()) {
			MyApplication.getInstance().stopService(new Intent(
					MyApplication.getInstance(), AppStatusService.class));
		}
	}
	
	/**
	 * Starts MyService at most once among concurrent callers. The unsynchronized isRunning check
	 * is a fast path, and the check is repeated under the lock so two threads that both passed it
	 * do not both call startService. It does nothing while myServiceEnabled is false.
	 */
	public static void startMyServiceIfNeeded() {
		if (!AppConstants.myServiceEnabled) {
			return;
		}
		if (MyService.isRunning()) {
			return;
		}
		synchronized (lock) {
			if (!MyService.isRunning()) {
				MyApplication.getInstance().startService(
						new Intent(MyApplication.getInstance(), MyService.class));
			}
		}

	}
	
	public static void stopMyService(Context context) {
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), MyService.class));
	}

	public static void noOp() {

	}
	public static void stopPersonalContactSync(){
		MyApplication.getInstance().stopService(new Intent(
				MyApplication.getInstance(), SyncPersonalContactService.class));
	}

	/**
	 * Asks MyService to stop first, then calls ProcessKiller.killStaleProcesses with the given
	 * context, in that order.
	 */
	public static void stopMyServiceAndCleanup(Context context) {
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(), MyService.class));
		ProcessKiller.killStaleProcesses(context);
	}

	/**
	 * Uses the static OnLocService.mDemoService reference as the running test: null means start
	 * it, and any other value only logs. Nothing happens while locServiceEnabled is false.
	 */
	public static void startOnLocService(Context context) {
		if (!AppConstants.locServiceEnabled) {
			return;
		}
		if (null == OnLocService.mDemoService) {
			Log.d(AppConstants.LOG_TAG, "启动OnLocService.mDemoService服务");
			Intent intent = new Intent(context,
					OnLocService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		}else{
			Log.d(AppConstants.LOG_TAG, "OnLocService.mDemoService服务已经启动，不需要重复启动");
		}
	}

	/**
	 * Stops the client only when one is active, so calling this with no IM session is a no-op.
	 */
	public static void stopImClient() {
		if (ChatDataCleaner.isClientActive()) {
			ChatDataCleaner.getClient().stop();
		}
	}

	/**
	 * The null check covers a DatabaseHelper that was never created; in that case nothing is
	 * cancelled.
	 */
	public static void cancelScheduledTask() {
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if (dh != null) {
			dh.cancel();
		}
	}

	/**
	 * Cancels the notifications with ids 1000 and 3023. Between them it sets
	 * MyApplication.notificationCleared, which ends up true whatever it was before.
	 */
	public static void cancelNotifications(){
		((NotificationManager) MyApplication.getInstance().
				getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(
				1000);
		if (!MyApplication.notificationCleared) {
			MyApplication.notificationCleared = true;
		}
		((NotificationManager) MyApplication.getInstance().
				getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(
				3023);
	}

	/**
	 * MapConfig release failures are swallowed so they cannot stop the restart. The package
	 * restart is requested before the process kills itself, and no code after killProcess runs.
	 */
	public static void restartApp() {
		try{
			MapConfig.getInstance().release();
		}catch (Exception e){
		}
		((ActivityManager)MyApplication.getInstance().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(MyApplication
				.getInstance().getApplicationContext().getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/**
	 * Keeps the IM session matched to the signed-in account. An active client logged in as
	 * AccountManager's jid only gets its heartbeat woken. A client logged in as anyone else goes
	 * through reLogin, and no client at all goes to loginIm. Any exception, such as one from a
	 * null jid, is logged and swallowed.
	 */
	public static void checkLoginHeartbeat() {
		if (!AppConstants.myServiceEnabled) {
			return;
		}
		try {
			if (ChatDataCleaner.isClientActive()) {
				if (AccountManager.getInstance()
						.getJid()
						.equals(ChatDataCleaner.getClient().getLoginInfo().getUsername())) {
					ChatDataCleaner.getClient().getHeartBeatManager()
							.wakeupHeartBeat(ChatDataCleaner.getClient().getLoginInfo());
				} else {
					reLogin();
				}
			} else {
				loginIm();
			}
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}
	/**
	 * Releases the old client and logs out the connection manager before loginIm builds the login
	 * again. hasInstance avoids creating a manager just to log it out.
	 */
	private static void reLogin() {
		ChatDataCleaner.releaseClient();
		if (ConnectionManager2.hasInstance()) {
			ConnectionManager2.getInstance().logout();
		}
		loginIm();
	}
	/**
	 * The first two calls discard their results and run before login is issued. The listener
	 * starts MyService on both success and error, so the service is requested even when the IM
	 * login fails.
	 */
	private static void loginIm() {
		ChatDataCleaner.getClient();
		ConnectionManager2.getInstance();
		ChatDataCleaner.getClient().login(new IMLoginListener() {
			@Override
			public void onSuccess() {
				startMyServiceIfNeeded();
			}

			@Override
			public void onError(IMLoginoutListener.ERRORCODE errorCode, String message) {
				startMyServiceIfNeeded();
			}
		});
	}

	public static Intent getMainActivityIntent(Context context) {
		return new Intent(context, FragmentMainActivity.class);
	}

	public static Intent getLoginIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	/** After an automatic login: the session's user for the helpers that read it. */
	public static void init(Context context) {
		AppConfig.currentUserId = AccountManager.getInstance().getUserId();
	}

	/** Opens the user's database, so the first screen reads from it at once. */
	public static void loadLocalData() {
		DatabaseHelper.getInstance().getDatabase(AccountManager.getInstance().getUserId());
	}

	/** The same start as after a manual login: location reporting, IM login with MyService, log upload. */
	public static void startBackgroundTasks() {
		// Runs setupLocationService, then checkLoginHeartbeat, which may start an IM login, then
		// runLogUpload, then CacheDataUploadService. checkLoginHeartbeat and runLogUpload each
		// return early when their own AppConstants flag is off.
		setupLocationService();
		checkLoginHeartbeat();
		runLogUpload();
		MyApplication.getInstance().startService(new Intent(MyApplication.getInstance(), CacheDataUploadService.class));
	}

	/** Set when the user asks for fresh contacts; read by the screens that reload their lists. */
	public static boolean needRefresh;

	public static void setNeedRefresh(boolean value) {
		needRefresh = value;
	}

	/**
	 * Starts SyncPersonalContactService with no running check; stopPersonalContactSync and
	 * stopAllServices stop it.
	 */
	public static void syncPersonalContacts() {
		MyApplication.getInstance().startService(new Intent(
				MyApplication.getInstance(), SyncPersonalContactService.class));
	}

	/**
	 * Loads the class named in MyApplication.mainActivityClassName by reflection. A null name or a
	 * class that cannot be loaded throws, the exception is swallowed, and null is returned, so
	 * callers must check the result.
	 */
	public static Intent getLaunchIntent(Context context) {
		Intent intent = null;
		try {
			Class<?> startupClass = Class.forName(MyApplication.mainActivityClassName);
			intent = new Intent(context, startupClass);
		} catch (Exception e) {
			e.getStackTrace();
			intent = null;
		}
		return intent;
	}

	/**
	 * Same lookup as getLaunchIntent but returns the loaded class's name, which is null whenever
	 * loading fails.
	 */
	public static String getMainActivityClassName() {
		String mainActivityClassName = null;
		try {
			Class<?> startupClass = Class.forName(MyApplication.mainActivityClassName);
			mainActivityClassName = startupClass.getName();
		} catch (Exception e) {
			e.getStackTrace();
			mainActivityClassName = null;
		}
		return mainActivityClassName;
	}

	/**
	 * Tries three ways to show a home screen. It first starts launcher2's Launcher in
	 * com.android.launcher; if that throws, it tries com.android.launcher.Launcher; if that throws
	 * too, it sends a generic ACTION_MAIN intent with CATEGORY_HOME. When that package is not
	 * installed, the generic intent is used directly.
	 */
	public static void goToLauncherHome(Context mContext) {
		if(AppLifecycleManager.isPackageInstalled("com.android.launcher")){
			try {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName("com.android.launcher",
						"com.android.launcher2.Launcher"));
				mContext.startActivity(intent);
			} catch (Exception e) {
				try {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName("com.android.launcher",
							"com.android.launcher.Launcher"));
					mContext.startActivity(intent);
				} catch (Exception e1) {
					Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
					mHomeIntent.addCategory(Intent.CATEGORY_HOME);
					mContext.startActivity(mHomeIntent);
				}
			}
		}else{
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mContext.startActivity(mHomeIntent);
		}
	}

	/**
	 * Decrypts the scanned text with AesCipher and QRCODE_KEY and acts only on exactly two
	 * comma-separated fields, mobile then name. Example: a decrypted value with three commas
	 * splits into four parts and is ignored, and "x," splits into one part because String.split
	 * drops trailing empty strings. A mobile already in ContactNameCache opens a chat with its
	 * normalized number; any other opens AddFriendActivity with the qrcode_mobile, qrcode_name and
	 * isQRCode extras.
	 */
	public static void handleQrCode(String data) {
		String key = AppConstants.QRCODE_KEY;
		String decryptedData = AesCipher.decrypt(data, key);
		if (decryptedData.contains(",")) {
			String[] contactArray = decryptedData.split(",");
			if (contactArray.length == 2) {
				String mobile = contactArray[0];
				// 二维码格式:手机号,用户名

				if (ContactNameCache.exists(mobile, false)) {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.id = StringUtils2.normalizeMobile(mobile);
					contactInfo.name = contactArray[1];
					contactInfo.fromQrCode = true;
					ChatOpener.open(MyApplication.getInstance(), contactInfo.id);
				} else {
					Intent intent = new Intent(MyApplication.getInstance(), AddFriendActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("qrcode_mobile", StringUtils2.normalizeMobile(mobile));
					intent.putExtra("qrcode_name", contactArray[1]);
					intent.putExtra("isQRCode", true);
					MyApplication.getInstance().startActivity(intent);
				}

			}

		}
	}

	/**
	 * NameNotFoundException leaves packageInfo null, so a missing package yields false instead of
	 * an exception.
	 */
	public static boolean isPackageInstalled(String packagename) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = MyApplication.getInstance().getPackageManager().
					getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	public static void startSynService() {
		startSynServiceWithAlert(false);
	}

	/**
	 * Skips the start when SynService is already running, the feature flag is off, or the session
	 * token is null or empty, so no sync starts without a session. The flag travels to the service
	 * as the isNeedAlert extra.
	 */
	public static void startSynServiceWithAlert(boolean isNeedAlert) {
		if(SynService.isRunning()||!AppConstants.synServiceEnabled||
				TextUtils.isEmpty(AccountManager.getInstance().getSessionToken())){
			return;
		}
		Intent synIntent = new Intent(MyApplication.getInstance(), SynService.class);
		synIntent.putExtra("isNeedAlert", isNeedAlert);
		MyApplication.getInstance().startService(synIntent);
	}

	/**
	 * Same guards as startSynServiceWithAlert, with isNeedMoreUpdateAlert added as a second extra.
	 */
	public static void startSynServiceWithUpdateAlert(boolean isNeedAlert, boolean isNeedMoreUpdateAlert) {
		if(SynService.isRunning()||!AppConstants.synServiceEnabled||
				TextUtils.isEmpty(AccountManager.getInstance().getSessionToken())){
			return;
		}
		Intent synIntent = new Intent(MyApplication.getInstance(), SynService.class);
		synIntent.putExtra("isNeedAlert", isNeedAlert);
		synIntent.putExtra("isNeedMoreUpdateAlert", isNeedMoreUpdateAlert);
		MyApplication.getInstance().startService(synIntent);
	}

	/**
	 * Creates a new SyncTask on each call; any exception from constructing or executing it is
	 * logged, not thrown.
	 */
	public static void runLogUpload() {
		if (!AppConstants.syncTaskEnabled) {
			return;
		}
		try {
			SyncTask syncTask = new SyncTask();
			syncTask.execute();
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	public static void stopRhtxService() {
		MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), RhtxService.class));
	}

	/**
	 * Initializes LocationHelper with the feedback URL, then opens IMMessageListActivity. A custom
	 * channel is used only when the cached SkinConfig has both the feedback data and entrance
	 * entries non-empty. In that case the entry's data is passed, and the entrance extra carries
	 * the localized feedback string rather than the entry's value. In every other case, including
	 * a missing config, only FEEDBACK_DEFAULT_DATA is passed.
	 */
	public static void openFeedbackList(Context context){

		LocationHelper.init(context.getApplicationContext(),
				Constants2.FEEDBACK_URL,null,null);
		SkinConfig config = (SkinConfig)CacheStore.get(SkinFileManager.CONFIG_KEY, MyApplication.getInstance());
		if(config != null && config.config != null){
			String data = "";
			if (config.config.entries.get(MessageKeys.FEEDBACK_DATA_KEY) != null) {
				data = config.config.entries.get(MessageKeys.FEEDBACK_DATA_KEY).value;
			}
			String entrance = "";
			if (config.config.entries.get(MessageKeys.FEEDBACK_ENTRANCE_KEY) != null) {
				entrance = config.config.entries.get(MessageKeys.FEEDBACK_ENTRANCE_KEY).value;
			}
			if (!TextUtils.isEmpty(entrance) && !TextUtils.isEmpty(data)) {// 自定义
				Intent intent = new Intent(context, IMMessageListActivity.class);
				intent.putExtra("entrance", ResourceManager.getInstance().getString(R.string.feedback));
				intent.putExtra("data", data);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, IMMessageListActivity.class);
				intent.putExtra("data", AppConstants.FEEDBACK_DEFAULT_DATA);
				context.startActivity(intent);
			}
		}else{
			Intent intent = new Intent(context, IMMessageListActivity.class);
			intent.putExtra("data", AppConstants.FEEDBACK_DEFAULT_DATA);
			context.startActivity(intent);
		}

	}

	/**
	 * Runs the logout on a new thread in the order listed below. An exception at any step is
	 * logged and the remaining steps are skipped. The finally block runs either way, but it
	 * dismisses the dialog and opens LoginActivity only when pd is non-null, so a null dialog
	 * means logout without navigation.
	 */
	public static void logoutInBackground(final Context context, final ProgressDialog pd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					/**
					 * 1:stop service 2：变更登录状态
					 * 3:stop imclient
					 * 4: cancel alert
					 * 5:clear session
					 */

					AppLifecycleManager.stopAllServices();
					// Writes "0" to the same login-state preference that syncAllData and
					// setupLocationService later read.
					MyApplication.getInstance().preferences.setLoginState("0");

					AppLifecycleManager.stopImClient();

					AppLifecycleManager.cancelNotifications();

					//清空账号信息
					AccountManager.getInstance().clearSaved();
					//清空本次登录信息
					AccountManager.getInstance().clearSession();

				} catch (Exception e) {
					Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				} finally {
					if (pd != null) {
						pd.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);

					}
				}
			}
		}).start();
	}


	/**
	 * Limits the broadcast to this app's own package before sending; a null intent sends nothing.
	 */
	public static void sendPackageBroadcast(Context context, Intent intent) {
		if (intent != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * A missing key sets its field to null because HashMap.get returns null. The exceptions:
	 * IM_HOST falls back to IM_DOMAIN, EDIT_SCHOOL_INFO falls back to "", and ANALYTICS_UPLOAD
	 * keeps its previous value when missing or empty; the addresses that are also settings
	 * (MANAGE_URL, SERVICE_URL, appCenterUrl, addAppUrl, FEEDBACK_URL) keep theirs when missing.
	 */
	public static void applyServerConfig(HashMap<String, String> config) {
		ApiEndpoints.sipDomain = config.get("SIP_DOMAIN");
		ApiEndpoints.imDomain = config.get("IM_DOMAIN");
		// IM_DOMAIN has to be assigned first because it is the fallback here. containsKey is used,
		// so a key present with a null value still overrides.
		SIXmppAccout.host = config.containsKey("IM_HOST") ? config.get("IM_HOST") : ApiEndpoints.imDomain;
		ApiEndpoints.conferenceDomain = config.get("CONFERENCE_DOMAIN");
		// common_https is copied into three separate holders. clearServerConfig empties only the
		// first two, so ConferenceApi.urlTemplate keeps the last value.
		ApiEndpoints.baseUrl = config.get("common_https");
		NetInterface.common_https = config.get("common_https");
		ConferenceApi.urlTemplate = config.get("common_https");
		FastdfsHttp.UPLOAD_URL = config.get("UPLOAD_URL");
		// 修改下载地址
		FastdfsHttp.DOWNLOAD_URL = config.get("DOWNLOAD_URL");
		NetConnectMan.HTTP_ADDRESS = config.get("HTTP_ADDRESS");
		NetConnectMan.UPLOAD_URL = config.get("UPLOAD_URL_ONLOC");
		NetConnectMan.UDP_HOST = config.get("UDP_HOST");
		// UDP_PORT keeps its previous value when the key is missing. A present but null or
		// non-numeric value makes Integer.parseInt throw NumberFormatException, and then every
		// field after this line keeps its old value.
		NetConnectMan.UDP_PORT = config.containsKey("UDP_PORT") ? Integer.parseInt(config.get("UDP_PORT")) : NetConnectMan.UDP_PORT;
// 创建团队
		AppConstants.createTeamUrl = config.get("NOW_CREATE_TEAM");
		// 团队管理
		AppConstants.managerTeamUrl = config.get("NOW_MANAGER_TEAM");
		// 组织管理、团队服务、应用中心、添加应用、意见反馈
		AppConstants.MANAGE_URL = config.containsKey("MANAGE_URL") ? config.get("MANAGE_URL") : AppConstants.MANAGE_URL;
		AppConstants.SERVICE_URL = config.containsKey("SERVICE_URL") ? config.get("SERVICE_URL") : AppConstants.SERVICE_URL;
		AppConstants.appCenterUrl = config.containsKey("appCenterUrl") ? config.get("appCenterUrl") : AppConstants.appCenterUrl;
		AppConstants.addAppUrl = config.containsKey("addAppUrl") ? config.get("addAppUrl") : AppConstants.addAppUrl;
		AppConfig.FEEDBACK_URL = config.containsKey("FEEDBACK_URL") ? config.get("FEEDBACK_URL") : AppConfig.FEEDBACK_URL;
		// 申请解散团队
		AppConstants.closeTeamUrl = config.get("CLOSE_TEAM");
		// 个人信息
		AppConstants.personInfoUrl = config.get("PERSION_INFO");
		// 发布活动
		AppConstants.publishActivityUrl = config.get("PUBLISH_ACTIVITY");
		// 话题发布
		AppConstants.publishTopicUrl = config.get("PUBLISH_TOPIC");
		AppConstants.addressTestUrl = config.get("address_test");
		// 俱乐部url
		AppConstants.clubUrl = config.get("URL_CLUB");
		// 资源管理器url
		AppConstants.fileServiceUrl = config.get("URL_FILE_SERVICE");
		AppConstants.editSchoolInfoUrl = config.containsKey("EDIT_SCHOOL_INFO") ? config.get("EDIT_SCHOOL_INFO") : "";
		AppConstants.reportRequestUrl = config.get("url_report_request");

		AppConstants.syncPersonalContactPutUrl = config.get("address_syncpersonalcontact_put");
		AppConstants.syncPersonalContactGetUrl = config.get("address_syncpersonalcontact_get");

		AppConstants.connectionsCardUrl = config.get("CONNECTINOS_CARD_ADDRESS");
		AppConstants.signOtherUrl = config.get("sign_other_address");
		AppConstants.signOwnUrl = config.get("sign_ralreno_address");
		AppConstants.masPushUrl = config.get("mas_push");

		//	二维码前缀
		AppConstants.qrcodePrefix = config.get("QRCODE_PREFIX");

		if (config.containsKey("ANALYTICS_UPLOAD") && !TextUtils.isEmpty(config.get("ANALYTICS_UPLOAD"))) {
			AnalyticsConfig.uploadUrl = config.get("ANALYTICS_UPLOAD");
		}
	}

	/**
	 * Fields are reset to "" rather than null. SIXmppAccout.host, ConferenceApi.urlTemplate,
	 * editSchoolInfoUrl, AnalyticsConfig.uploadUrl and the addresses that are also settings are not
	 * touched here and keep their values.
	 */
	public static void clearServerConfig() {
		ApiEndpoints.sipDomain = "";
		ApiEndpoints.imDomain = "";
		ApiEndpoints.conferenceDomain = "";
		ApiEndpoints.baseUrl = "";
		NetInterface.common_https = "";
		FastdfsHttp.UPLOAD_URL = "";
		FastdfsHttp.DOWNLOAD_URL = "";
		NetConnectMan.HTTP_ADDRESS = "";
		NetConnectMan.UPLOAD_URL = "";
		// NetConnectMan.UDP_PORT is not reset either, so the last port survives a clear.
		NetConnectMan.UDP_HOST = "";
// 创建团队
		AppConstants.createTeamUrl = "";
		// 团队管理
		AppConstants.managerTeamUrl = "";
		// 申请解散团队
		AppConstants.closeTeamUrl = "";
		// 个人信息
		AppConstants.personInfoUrl = "";
		// 发布活动
		AppConstants.publishActivityUrl = "";
		// 话题发布
		AppConstants.publishTopicUrl = "";
		AppConstants.addressTestUrl = "";
		// 俱乐部url
		AppConstants.clubUrl = "";
		// 资源管理器url
		AppConstants.fileServiceUrl = "";
		AppConstants.reportRequestUrl = "";

		AppConstants.syncPersonalContactPutUrl = "";
		AppConstants.syncPersonalContactGetUrl = "";

		AppConstants.connectionsCardUrl = "";
		AppConstants.signOtherUrl = "";
		AppConstants.signOwnUrl = "";
		AppConstants.masPushUrl = "";

		AppConstants.qrcodePrefix = "";
	}

	/**
	 * 获得已安装包名
	 */
	public static String getInstalledPackageName(Context context){
		// Reads this app's own PackageInfo, so the result matches context.getPackageName(); "" is
		// returned if the lookup throws NameNotFoundException.
		String packageName="";
		try {
			packageName = context.getPackageManager().
					getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Both branches expect the "lang_country" form, e.g. "en_US" gives Locale("en","US"); a value
	 * without "_" yields a one-element array, and index 1 throws ArrayIndexOutOfBoundsException.
	 * The value "Default" or toFollowOSLanguage selects MyApplication.defaultLocale and marks
	 * follow-system.
	 */
	public static void setAppLocale(Context context, String newLocale, boolean toFollowOSLanguage){
		if("Default".equals(newLocale) || toFollowOSLanguage) {
			String local = MyApplication.getInstance().defaultLocale;
			String[] localeStr = local.split("_");
			// This branch does not call LocaleHelper.applyLocale, so LocaleHelper's saved
			// defaultLanguage keeps the last manual choice.
			Locale setLoc = new Locale(localeStr[0],localeStr[1]);
			Locale.setDefault(setLoc);
			// 更新到设置中的语言
			Configuration config  =  context.getResources()
					.getConfiguration();
			DisplayMetrics dm = context.getResources()
					.getDisplayMetrics();
			config.locale = setLoc;
			context.getResources().updateConfiguration(config,  dm);
			MyApplication.getInstance().preferences.setLanguage("Default");
			LocaleHelper.saveFollowSysLanguage(context, true);
		}else{
			String[] arr = newLocale.split("_");
			Locale locNewLocale = new Locale(arr[0],arr[1]);
			Locale.setDefault(locNewLocale);
			// 更新到设置中的语言
			Configuration config  =  context.getResources()
					.getConfiguration();
			DisplayMetrics dm = context.getResources()
					.getDisplayMetrics();
			config.locale = locNewLocale;
			context.getResources().updateConfiguration(config,  dm);
			MyApplication.getInstance().preferences.setLanguage(newLocale);
			// the services (BaseService) take the language from LocaleHelper's saved choice
			LocaleHelper.saveFollowSysLanguage(context, false);
			// applyLocale also stores the pair as LocaleHelper's defaultLanguage, which
			// applySavedLanguageContext reads later.
			LocaleHelper.applyLocale(context, arr[0], arr[1]);
		}
	}

	/**
	 * 关闭Cursor
	 */
	public static void closeCursor(Cursor cursor) {
		// Null and already-closed cursors are skipped, and any exception from close is swallowed,
		// so this can sit in a finally block.
		try{
			if(cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}catch (Exception e){
		}
	}

	/**
	 * Clears cookies, the cached user data, the web cache and the cached "me" entry, refreshes
	 * through AppRefreshHelper, and then starts the contact sync without an alert, which still
	 * skips when there is no session token.
	 */
	public static void resetAppData() {

		WebCacheCleaner.clearCookies();
		AppConstants.cacheUserData = "";
		WebCacheCleaner.clearWebCache(MyApplication.getInstance());
		CacheStore.remove(MoreFragment.meDataKey,MyApplication.getInstance());
		AppRefreshHelper.refresh();
		startSynService();
	}


	/**
	 * Clears the current user's public accounts and message sync data, sets sync status "0" and
	 * restarts the sync runner from "0". It then starts SynService with the alert flag and runs
	 * AppSyncHelper.sync. ProfileLoader.load runs only when the login state is non-empty and not
	 * "9999", and the web cache is cleared last.
	 */
	public static void syncAllData() {
		PublicAccountDao publicAccountDao = new PublicAccountDao(AccountManager.getInstance().getUserId());
		MessageSyncTask messageSyncTask = new MessageSyncTask(AccountManager.getInstance()
				.getUserId());
		publicAccountDao.clear();
		messageSyncTask.clear();
		AppRefreshHelper.refresh();
		AccountManager.getInstance().setSyncStatus("0");
		new SyncTaskRunner().start(
				"0", AccountManager.getInstance().getUserId());
		Logger.info(AppConstants.LOG_TAG, "切换语言,更新通讯录");
		AppLifecycleManager.startSynServiceWithAlert(true);
		AppSyncHelper.sync();
		String state = MyApplication.getInstance().preferences.getLoginState();
		if (!TextUtils.isEmpty(state) && !state.equals("9999")) {
			ProfileLoader.load();
		}
		// 清除webview缓存
		WebCacheCleaner.clearWebCache(MyApplication.getInstance());
	}


	/**************************
	 *
	 * 启动定位服务
	 */
	public static void setupLocationService() {
		//数据采集频率
		LocationHelper.intervalMillis = 5 * 60 * 1000L;
		// The interval, 5 * 60 * 1000 = 300000 ms, is set before start. The id given to
		// LocationHelper is the stored login state, while AccountManager's user id and session
		// token go in as the credentials.
		LocationHelper.setUserId(MyApplication.getInstance().preferences.
				getLoginState());
		LocationHelper.setCredentials(AccountManager.getInstance().getUserId(),
				AccountManager.getInstance().getSessionToken());

		LocationHelper.start(MyApplication.getInstance());
	}
	/**************************
	 *   开启定位Alarm
	 */

	public static void scheduleLocAlarm() {
		// Sets a one-shot alarm for now + 2 * 60 * 1000 = 120000 ms that broadcasts
		// LOC_ACTION_ALARM to OnLocReceiver. Request code 4444 with FLAG_UPDATE_CURRENT matches
		// the same PendingIntent on each call, so a repeat call replaces the pending alarm instead
		// of adding one.
		Log.d(AppConstants.LOG_TAG, "开启一个 Loc Alarm !");
		AlarmManager alarm = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(MyApplication.getInstance(), OnLocReceiver.class);
		intent.setAction("LOC_ACTION_ALARM");
		intent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getInstance(), 4444,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long firstTime = System.currentTimeMillis();
		firstTime += 2 * 60 * 1000; // 2分钟后启动，第一次
		// API 23+ uses setExactAndAllowWhileIdle so Doze does not defer it, API 19 to 22 use
		// setExact because set is inexact from API 19, and older versions use set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarm.setExact(AlarmManager.RTC_WAKEUP, firstTime, sender);
		} else {
			alarm.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
		}
	}
}
