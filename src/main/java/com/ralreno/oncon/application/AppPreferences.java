package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ralreno.onloc.receiver.LocationRule;

/** The app's settings, kept in the SharedPreferences file "oncon_preferences". */
public class AppPreferences {
    public static final String NAME = "oncon_preferences";

    private final Context context;
    private final SharedPreferences sp;
    private LocationRule locationRule;

    public AppPreferences(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String get(String key, String def) {
        return sp.getString(key, def);
    }

    private void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private void putFlag(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        putFlag(key, value);
    }

    public String getValue(String key) {
        return get(key, "");
    }

    public void setValue(String key, String value) {
        put(key, value);
    }

    // login state: "1" logged in, "0" logged out
    public String getLoginState() {
        return get("login_state", "");
    }

    public void setLoginState(String state) {
        put("login_state", state);
    }

    public boolean isAutoLogin() {
        return "1".equals(getLoginState());
    }

    public String getClientId() {
        return get("client_id", context.getPackageName());
    }

    public String getClientVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getEnterCode() {
        return get("enter_code", get("account_enterprise_code", "")); // the login keeps it as AccountManager.getEnterpriseCode()
    }

    public String getEmpId() {
        return get("emp_id", "");
    }

    public String getCompanyId() {
        return get("company_id", "");
    }

    public String getCompanyName() {
        return get("company_name", "");
    }

    public String getLastSyncTime(String companyId) {
        return get("last_sync_time_" + companyId, "");
    }

    /** The company the app centre shows, as the app sync last answered it. */
    public void setCompany(String companyId, String companyName) {
        put("company_id", companyId);
        put("company_name", companyName);
    }

    public void setLastSyncTime(String companyId, String time) {
        put("last_sync_time_" + companyId, time);
    }

    public void setAdminFlag(boolean admin) {
        putFlag("admin_flag", admin);
    }

    public String getBoundAccountId() {
        return get("bound_account_id", "");
    }

    public void setBoundAccountId(String id) {
        put("bound_account_id", id);
    }

    // server addresses (written by the server-address config)
    public String getServerConfig() {
        return get("server_config", "");
    }

    public void setServerConfig(String config) {
        put("server_config", config);
    }

    public String getPrimaryServerUrl() {
        return get("primary_server_url", "");
    }

    public String getSecondaryServerUrl() {
        return get("secondary_server_url", "");
    }

    public String getTertiaryServerUrl() {
        return get("tertiary_server_url", "");
    }

    public boolean isServerAddressReady() {
        return !getServerConfig().isEmpty();
    }

    public String getLoadingImageName() {
        return get("loading_image_name", "");
    }

    public boolean isRegisterVisible() {
        return sp.getBoolean("register_enabled", true);
    }

    public void setRegisterEnabled(boolean b) {
        putFlag("register_enabled", b);
    }

    public boolean isFindPwdVisible() {
        return sp.getBoolean("find_password_enabled", true);
    }

    public void setFindPasswordEnabled(boolean b) {
        putFlag("find_password_enabled", b);
    }

    public void setCreateCompanyEnabled(boolean b) {
        putFlag("create_company_enabled", b);
    }

    public void setManageCompanyEnabled(boolean b) {
        putFlag("manage_company_enabled", b);
    }

    public boolean isChangeMobileEnabled() {
        return sp.getBoolean("change_mobile_enabled", true);
    }

    public void setChangeMobileEnabled(boolean b) {
        putFlag("change_mobile_enabled", b);
    }

    public boolean isTeamEnabled() {
        return sp.getBoolean("team_enabled", false);
    }

    public boolean isAccountTipShown() {
        return sp.getBoolean("account_tip_shown", false);
    }

    public void setAccountTipShown(boolean b) {
        putFlag("account_tip_shown", b);
    }

    public boolean isAutoUpdateOn() {
        return sp.getBoolean("auto_update", true);
    }

    public void setAutoUpdateOn(boolean b) {
        putFlag("auto_update", b);
    }

    public boolean isGuideShown() {
        return sp.getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean b) {
        putFlag("guide_shown", b);
    }

    public boolean isShowUrgeTip() {
        return !sp.getBoolean("urge_tip_shown", false);
    }

    public void setUrgeTipShown() {
        putFlag("urge_tip_shown", true);
    }

    public boolean isLockRequired() {
        return sp.getBoolean("lock_required", false);
    }

    public void setClearedState(boolean b) {
        putFlag("cleared_state", b);
    }

    public void setFirstLogin(boolean b) {
        putFlag("first_login", b);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    public long getMeDataTime() {
        return sp.getLong("me_data_time", 0L);
    }

    public void setMeDataTime(long time) {
        sp.edit().putLong("me_data_time", time).apply();
    }

    public void saveQqUid(String uid) {
        put("qq_uid", uid);
    }

    public void saveQq2Uid(String uid) {
        put("qq2_uid", uid);
    }

    public void saveSinaUid(String uid) {
        put("sina_uid", uid);
    }

    public void saveWechatUid(String uid) {
        put("wechat_uid", uid);
    }

    // location settings
    public void setBdLocTime(String time) {
        put("bd_loc_time", time);
    }

    public String getGpsLocTime() {
        return get("gps_loc_time", "");
    }

    public String getBdLocTime() {
        return get("bd_loc_time", "");
    }

    public LocationRule getLocationRule() {
        return locationRule;
    }

    public void setLocationRule(LocationRule rule) {
        locationRule = rule;
    }
}
