package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Logs in against the app server (request "login"), looks up the login server of an account
 * (request "query_server_info") and keeps the accounts that logged in on this device.
 * Results reach the LoginListener on the worker thread.
 */
public class LoginManager extends BaseManager {
    private static final String PREFS = "login_accounts";
    private final Context context;
    private LoginListener listener;
    private List<ServerInfo> serverInfoList;

    public interface LoginListener {
        /** status "0" logged in, "-1" logged in by app id, "7" mobile number needed, "unknown" no answer, else failed with message. */
        void onLoginResult(String status, String message, AccountManager session);

        void onServerInfoReceived(String host, String port, String salt, String loginMode);
    }

    public LoginManager(Context context) {
        super(context);
        this.context = context;
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    /** Logs in on a worker thread; save keeps the account in the drop-down list on success. */
    public void login(final AccountManager info, final boolean save, final int timeoutMs, final String encType) {
        new Thread() {
            @Override
            public void run() {
                String status;
                String message = null;
                JSONObject answer = null;
                try {
                    JSONObject fields = new JSONObject();
                    fields.put("logintype", info.getLoginType());
                    fields.put("username", info.getAccount());
                    fields.put("password", info.getPassword());
                    fields.put("countrycode", info.getCountryCode());
                    fields.put("enctype", encType);
                    fields.put("nickname", info.getNickname());
                    fields.put("invitecode", info.getInviteCode());
                    answer = ServiceClient.request("login", fields, timeoutMs);
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                if (answer == null) {
                    status = "unknown";
                } else {
                    status = answer.optString("status", "unknown");
                    message = answer.optString("desc", null);
                    if ("0".equals(status) || "-1".equals(status)) {
                        info.setUserId(answer.optString("userid"));
                        info.setMobile(answer.optString("mobile"));
                        info.setJid(answer.optString("jid"));
                        info.setEnterpriseCode(answer.optString("enter_code"));
                        info.setSessionToken(answer.optString("token"));
                        info.setSyncStatus(answer.optString("syncstate", "0"));
                        MyApplication.getInstance().preferences.setLoginState("1");
                        if (save) {
                            saveAccount(new ServerInfo(info.getAccount(), info.getLoginType(), info.getHost(),
                                    info.getPort(), info.getSalt(), info.getLoginMode()));
                        }
                    }
                }
                if (listener != null) {
                    listener.onLoginResult(status, message, info);
                }
            }
        }.start();
    }

    /**
     * The carrier's one-key login (request "one_key_login": the server asks the carrier for the SIM's
     * number). "0" answers the account and password, which then log in through the listener; otherwise
     * the callback hears the status ("1" refused, "-2" no answer).
     */
    public void oneKeyLogin(final AccountManager info, final boolean save, final boolean thirdParty,
                            final com.ralreno.oncon.activity.BaseRegisterActivity2.RegisterResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    answer = ServiceClient.request("one_key_login", new JSONObject().put("third_party", thirdParty ? "1" : "0"), 30000);
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                String status = answer == null ? "-2" : answer.optString("status", "-2");
                if ("0".equals(status)) {
                    info.setLoginType("0");
                    info.setAccount(answer.optString("account"));
                    info.setPassword(answer.optString("password"));
                    login(info, save, 30000, "");
                } else {
                    callback.onResult(status, answer == null ? null : answer.optString("desc", null), info);
                }
            }
        }.start();
    }

    /**
     * Checks the SMS code of a mobile whose password is lost (request "check_verify_code" with find "1").
     * On "0" the session holds the mobile and the account's password; the listener hears the status.
     */
    public void verifyCode(final String mobile, final String code, final boolean isFind) {
        new Thread() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    answer = ServiceClient.request("check_verify_code", new JSONObject().put("mobile", mobile)
                            .put("code", code).put("find", isFind ? "1" : "0"), 30000);
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                String status = answer == null ? "unknown" : answer.optString("status", "unknown");
                AccountManager session = AccountManager.getInstance();
                if ("0".equals(status)) {
                    session.setAccount(mobile);
                    session.setPassword(answer.optString("password"));
                }
                if (listener != null) {
                    listener.onLoginResult(status, answer == null ? null : answer.optString("desc", null), session);
                }
            }
        }.start();
    }

    /** Blocking: asks which login server serves the account; the answer is kept for getServerInfoList. */
    public void queryServerInfo(String host, String port, String salt, String loginMode, String account) {
        List<ServerInfo> list = new ArrayList<ServerInfo>();
        try {
            JSONObject fields = new JSONObject();
            fields.put("host", host).put("port", port).put("salt", salt).put("loginmode", loginMode).put("account", account);
            JSONObject answer = ServiceClient.request("query_server_info", fields, 30000);
            JSONArray array = answer == null ? null : answer.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                list.add(new ServerInfo(account, jo.optString("type", "0"), jo.optString("host"), jo.optString("port"),
                        jo.optString("salt"), jo.optString("loginmode")));
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        serverInfoList = list;
        if (listener != null && list.size() > 0) {
            ServerInfo first = list.get(0);
            listener.onServerInfoReceived(first.getHost(), first.getPort(), first.getSalt(), first.getLoginMode());
        }
    }

    public List<ServerInfo> getServerInfoList() {
        return serverInfoList;
    }

    /** The accounts that logged in on this device, latest first. */
    public List<ServerInfo> getAccounts() {
        List<ServerInfo> list = new ArrayList<ServerInfo>();
        try {
            JSONArray array = new JSONArray(prefs().getString("accounts", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                list.add(new ServerInfo(jo.optString("name"), jo.optString("type"), jo.optString("host"),
                        jo.optString("port"), jo.optString("salt"), jo.optString("loginmode")));
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return list;
    }

    private synchronized void saveAccount(ServerInfo account) {
        if (TextUtils.isEmpty(account.getDisplayName())) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            array.put(new JSONObject().put("name", account.getDisplayName()).put("type", account.getType())
                    .put("host", account.getHost()).put("port", account.getPort())
                    .put("salt", account.getSalt()).put("loginmode", account.getLoginMode()));
            for (ServerInfo old : getAccounts()) {
                if (!account.getDisplayName().equals(old.getDisplayName())) {
                    array.put(new JSONObject().put("name", old.getDisplayName()).put("type", old.getType())
                            .put("host", old.getHost()).put("port", old.getPort())
                            .put("salt", old.getSalt()).put("loginmode", old.getLoginMode()));
                }
            }
            prefs().edit().putString("accounts", array.toString()).apply();
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Where downloaded images (splash, avatars) are kept. */
    public static String getImageCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The cached avatar file of a user. */
    public static File getAvatarFile(String userId, String extension) {
        return new File(getImageCacheDir(MyApplication.getInstance()), "avatar_" + userId + extension);
    }
}
