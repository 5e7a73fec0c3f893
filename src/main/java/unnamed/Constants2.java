package unnamed;

/** Analytics event ids (UMeng custom events) and page names. */
public class Constants2 {
	public static final String PAGE_LOAD_SUCCESS = "page_load_success";
	public static final String PAGE_LOAD_FAIL = "page_load_fail";
	public static final String APP_CLICK_EVENT = "app_click";
	public static final String FEEDBACK_URL = "feedback_url";
	public static final String EVENT_LOGOUT_MENU = "logout_menu";
	public static final String EVENT_CHANGE_ACCOUNT = "change_account";
	public static final String EVENT_EXIT_APP = "exit_app";
	public static final String EVENT_INVITE_CONTACT = "invite_contact";
	public static final String EVENT_INVITE_SMS = "invite_sms";
	public static final String EVENT_SHARE_WEIBO = "share_weibo";
	public static final String EVENT_SELF_INFO = "self_info";
	public static final String EVENT_MY_COLLECTIONS = "my_collections";
	public static final String EVENT_TELL_FRIENDS = "tell_friends";
	public static final String VERIFY_PAGE = "verify_page";
	public static final String VERIFY_ENTER = "verify_enter";
	public static final String VERIFY_EXIT = "verify_exit";
	public static final String VERIFY_BACK = "verify_back";
	public static final String VERIFY_CONFIRM = "verify_confirm";
	public static final String THIRD_PARTY_BIND_SUCCESS = "third_party_bind_success";
	public static final String REGISTER_DONE = "register_done";
	public static final String WORKNO_LOGIN = "workno_login";
	public static final String ACCOUNT_SETUP_PAGE = "account_setup_page";
	public static final String ACCOUNT_SETUP_ENTER = "account_setup_enter";
	public static final String ACCOUNT_SETUP_EXIT = "account_setup_exit";
}
