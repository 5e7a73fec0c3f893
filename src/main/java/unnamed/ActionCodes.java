package unnamed;

/** Event codes the screens report through Analytics. */
public class ActionCodes {
    public static final String PAGE_LOGIN = "page_login";
    public static final String ON_RESUME = "on_resume";
    public static final String ON_PAUSE = "on_pause";
    public static final String LOGIN_CLICK = "login_click";
    public static final String REGISTER_CLICK = "register_click";
    public static final String FIND_PWD_CLICK = "find_pwd_click";
    public static final String THIRD_PARTY_CLICK = "third_party_click";
    public static final String COUNTRY_CODE_SELECTED = "country_code_selected";
    public static final String SINA_LOGIN = "sina_login";
    public static final String QQ_LOGIN = "qq_login";
    public static final String SETTING_PAGE = "setting_page";
    public static final String SETTING_RESUME = "setting_resume";
    public static final String SETTING_BACK = "setting_back";
    public static final String SETTING_ABOUT = "setting_about";
    public static final String SETTING_YIXIN_CLOUD = "setting_yixin_cloud";
    public static final String SETTING_ACCOUNT_SAFE = "setting_account_safe";
    public static final String SETTING_PRIVATE_CONFIG = "setting_private_config";
    public static final String SETTING_OFFLINE_MSG = "setting_offline_msg";
    public static final String SETTING_EXIT = "setting_exit";
    public static final String SETTING_EXIT_ACCOUNT = "setting_exit_account";
    public static final String SETTING_EXIT_APP = "setting_exit_app";
    public static final String SETTING_STORAGE = "setting_storage";
    public static final String SCAN = "scan";
    public static final String CHOOSE_ORG = "choose_org";
    public static final String APP_CENTER_PAGE = "app_center_page";
    public static final String APP_CENTER_RESUME = "app_center_resume";
    public static final String CATEGORY_PAGE = "category_page";
    public static final String CATEGORY_RESUME = "category_resume";
    public static final String FRIEND_CLICK = "friend_click";
    public static final String MY_CIRCLE_CLICK = "my_circle_click";
    public static final String MY_GROUP_CLICK = "my_group_click";
    public static final String ORG_TYPE1_CLICK = "org_type1_click";
    public static final String ORG_TYPE2_CLICK = "org_type2_click";
    public static final String ORG_TYPE3_CLICK = "org_type3_click";
    public static final String PUBLIC_ACCOUNT_CLICK = "public_account_click";
}
