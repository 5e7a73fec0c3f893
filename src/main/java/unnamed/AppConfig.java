package unnamed;

/** Switches of the login, contact and settings screens. Addresses are filled from the server config. */
public class AppConfig {
    public static final String LOG_TAG = "oncon";
    public static final boolean CHECK_SERVER_ADDRESS = true;
    public static final boolean PHONE_LOGIN_DEFAULT = true;
    public static final boolean SHOW_EXPERIENCE = false;
    public static final boolean SHOW_SWITCH_LOGIN = true;
    public static final boolean SHOW_SCAN = true;
    public static final boolean TOP_CONTACT_ENABLED = true;
    public static final boolean ENCRYPT_ENABLED = false;
    public static final boolean LOGIN_ENCRYPT_ENABLED = false;
    public static final String ENCRYPT_KEY = "";
    public static final String DEFAULT_COUNTRY_CODE = "+86";
    public static String FEEDBACK_URL = "";
    public static String CONTACT_AVATAR_URL = AppConstants.setting("CONTACT_AVATAR_URL", "");
    public static String NETWORK_QUERY_URL = AppConstants.setting("NETWORK_QUERY_URL", "");
    public static String currentUserId = "";
    public static boolean locMoniterSettingEnabled = true;
    public static boolean locMoniterEnabled = false;
    public static boolean showPrivateConfig = true;
    public static boolean showOfflineMsgNotice = true;
    public static boolean showLanguageChange = true;
    public static boolean showAccountAndSafe = true;
    public static boolean showDisturb = true;
    public static boolean showStorageSpace = true;
    public static boolean showYixinCloud = true;
    public static boolean showFeedback = true;
}
