package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.AppPreferences;
import com.ralreno.oncon.application.MyApplication;

/** The current login: who is signed in, how, and with which session. Saved in the app preferences. */
public class AccountManager {
    private static AccountManager instance;

    private final SharedPreferences sp;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager(MyApplication.getInstance());
        }
        return instance;
    }

    private AccountManager(Context context) {
        sp = context.getSharedPreferences(AppPreferences.NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return sp.getString("account_" + key, "");
    }

    private void set(String key, String value) {
        sp.edit().putString("account_" + key, value).apply();
    }

    /** Drops the instance; the next getInstance() reads the saved login again. */
    public static synchronized void release() {
        instance = null;
    }

    /** The login name (mobile number, user name or work number, by login type). */
    public String getAccount() {
        return get("account");
    }

    public void setAccount(String account) {
        set("account", account);
    }

    public String getPassword() {
        return get("password");
    }

    public void setPassword(String password) {
        set("password", password);
    }

    /** "0" mobile/user name, "1" work number, "2" not logged in (browse). */
    public String getLoginType() {
        return get("login_type");
    }

    public void setLoginType(String type) {
        set("login_type", type);
    }

    public String getCountryCode() {
        String code = get("country_code");
        return code.length() == 0 ? "0086" : code;
    }

    public void setCountryCode(String code) {
        set("country_code", code);
    }

    public String getNickname() {
        return get("nickname");
    }

    public String getInviteCode() {
        return get("invite_code");
    }

    public void setNickname(String nickname) {
        set("nickname", nickname);
    }

    public void setInviteCode(String code) {
        set("invite_code", code);
    }

    /** The server's id of the user; also the key of the user's own database and caches. */
    public String getUserId() {
        return get("user_id");
    }

    public void setUserId(String userId) {
        set("user_id", userId);
    }

    public String getMobile() {
        return get("mobile");
    }

    public void setMobile(String mobile) {
        set("mobile", mobile);
    }

    /** The IM (XMPP) user name; the mobile number unless the server gave another. */
    public String getJid() {
        String jid = get("jid");
        return jid.length() == 0 ? getMobile() : jid;
    }

    public void setJid(String jid) {
        set("jid", jid);
    }

    public String getSessionToken() {
        return get("session_token");
    }

    public void setSessionToken(String token) {
        set("session_token", token);
    }

    public String getEnterpriseCode() {
        return get("enterprise_code");
    }

    public void setEnterpriseCode(String code) {
        set("enterprise_code", code);
    }

    /** "0" until the contacts have been synchronised (a full sync is due), then "1". */
    public String getSyncState() {
        return get("sync_state");
    }

    public void setSyncStatus(String state) {
        set("sync_state", state);
    }

    public String getHost() {
        return get("host");
    }

    public String getPort() {
        return get("port");
    }

    public String getSalt() {
        return get("salt");
    }

    public String getLoginMode() {
        return get("login_mode");
    }

    public void setServerInfo(ServerInfo info) {
        set("host", info.getHost());
        set("port", info.getPort());
        set("salt", info.getSalt());
        set("login_mode", info.getLoginMode());
    }

    /** Clears the login fields before a new login is filled in (the server address stays). */
    public void clear() {
        sp.edit().remove("account_account").remove("account_password").remove("account_login_type")
                .remove("account_nickname").remove("account_invite_code").remove("account_country_code").apply();
    }

    /** Ends the session: the token goes, the account stays for the next login. */
    public void clearSession() {
        sp.edit().remove("account_session_token").remove("account_sync_state").apply();
    }

    /** Forgets the saved login entirely (logout / change account). */
    public void clearSaved() {
        SharedPreferences.Editor e = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith("account_")) {
                e.remove(key);
            }
        }
        e.apply();
    }
}
