package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.AppPreferences;
import com.ralreno.oncon.application.MyApplication;

/**
 * The app's switches, log tags and addresses. Addresses are settings: read from the app preferences
 * ("oncon_preferences", key = the field name) when this class loads, or set from the server config.
 */
public class AppConstants {
    public static final String LOG_TAG = "oncon";
    public static final String XMPP_TAG = "oncon_xmpp";
    public static final String THREAD_LOG_TAG = "oncon_thread";
    public static final String DOWNLOAD_TAG = "oncon_download";
    public static final String BASE_ACTIVITY = "oncon_activity";
    public static final String APP_CENTER_TAG = "oncon_appcenter";

    public static final String packageName = "com.ralreno.oncon";
    public static final String APP_ID = setting("APP_ID", packageName);
    public static final String APP_VERSION = setting("APP_VERSION", "1.0");
    public static final String CHANNEL = setting("CHANNEL", "android");
    public static final String TEAM_ID = "900";
    public static final int QR_SCAN_FROM_IMAGE = 2;
    public static final long ME_DATA_REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;
    public static final String QRCODE_KEY = setting("QRCODE_KEY", "");
    public static final String FEEDBACK_DEFAULT_DATA = setting("FEEDBACK_DEFAULT_DATA", "");

    // start and login
    public static boolean useServerAddress = true;
    public static boolean forcedToLogin = false;
    public static boolean checkAutoLogin = true;
    public static boolean gestureLockEnabled = false;
    public static boolean useCustomLoadingImage = false;
    public static final boolean SHOW_REGISTER_STEP4 = false;
    public static String currentAccount = "";
    public static String cacheUserData = "";

    // services
    public static boolean myServiceEnabled = true;
    public static boolean locServiceEnabled = true;
    public static boolean synServiceEnabled = true;
    public static boolean syncTaskEnabled = true;

    // features shown
    public static final boolean CIRCLE_ENABLED = true;
    public static final boolean SHOW_QRCODE = true;
    public static final boolean TELL_FRIENDS_ENABLED = true;
    public static final boolean ADVICE_ENABLED = true;
    public static final boolean LUCKY_PACKET_ENABLED = true;
    public static final boolean SHOW_MSG_STATUS = true;
    public static final boolean SHOW_ADD_CONTACT = true;
    public static final boolean SHOW_TOP_CONTACT = true;
    public static final boolean SHOW_PUBLIC_ACCOUNT = true;
    public static final boolean SHOW_MY_BUSINESS = true;
    public static final boolean SHOW_MY_TEAM = true;
    public static final boolean SHARE_ONCON_ENABLED = true;
    public static final boolean SHARE_ONCON_CIRCLE_ENABLED = true;
    public static final boolean SHARE_URL_FROM_SERVER = false;
    public static boolean allowDefaultCompanyStore = false;
    public static boolean nfcEnabled = false;

    // web container
    public enum RefreshMode { MAIN_PAGE_REFRESH, DISABLE_ALL_REFRESH, ALL_PAGE_REFRESH }
    public static RefreshMode refreshMode = RefreshMode.MAIN_PAGE_REFRESH;
    public static boolean finishOnBack = true;
    public static boolean keepWebData = true;
    public static boolean showTitleBar = true;
    public static final boolean WEB_CACHE_ENABLED = true;
    public static final boolean SHOW_ALL_LOAD_ERRORS = false;
    public static String castgc = "";

    // addresses (settings)
    public static String HELP_URL = setting("HELP_URL", "");
    public static String MANAGE_URL = setting("MANAGE_URL", "");
    public static String PHOTO_SERVER_URL = setting("PHOTO_SERVER_URL", "");
    public static String SERVICE_URL = setting("SERVICE_URL", "");
    public static String fileUrlPrefix = setting("fileUrlPrefix", "");
    public static String webUrlPrefix = setting("webUrlPrefix", "");
    public static String appCenterUrl = setting("appCenterUrl", "");
    public static String addAppUrl = setting("addAppUrl", "");
    public static String chipUrl = setting("chipUrl", "");
    public static String nfcUrl = setting("nfcUrl", "");
    public static String cacheUploadUrl = setting("cacheUploadUrl", "");

    // addresses from the server config (AppLifecycleManager.applyServerConfig)
    public static String createTeamUrl = "";
    public static String managerTeamUrl = "";
    public static String closeTeamUrl = "";
    public static String personInfoUrl = "";
    public static String publishActivityUrl = "";
    public static String publishTopicUrl = "";
    public static String addressTestUrl = "";
    public static String clubUrl = "";
    public static String fileServiceUrl = "";
    public static String editSchoolInfoUrl = "";
    public static String reportRequestUrl = "";
    public static String syncPersonalContactPutUrl = "";
    public static String syncPersonalContactGetUrl = "";
    public static String connectionsCardUrl = "";
    public static String signOtherUrl = "";
    public static String signOwnUrl = "";
    public static String masPushUrl = "";
    public static String qrcodePrefix = "";

    static String setting(String key, String def) {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return def;
        }
        return app.getSharedPreferences(AppPreferences.NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
