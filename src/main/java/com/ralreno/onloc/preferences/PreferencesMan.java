package com.ralreno.onloc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The onloc settings (SharedPreferences "onloc"): location consent, the business items the server
 * pushes and their remind counters. The location rule lives in MyApplication.preferences.
 */
public class PreferencesMan {
    private static PreferencesMan instance;
    private final SharedPreferences sp;

    private PreferencesMan(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("onloc", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesMan getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesMan(context);
        }
        return instance;
    }

    /** 0 not chosen yet, 1 accepted, 2 refused. */
    public int getLocationPermissions() {
        return sp.getInt("locationPermissions", 0);
    }

    public void setLocationPermissions(int value) {
        sp.edit().putInt("locationPermissions", value).apply();
    }

    /** A business item pushed by the server (templates, notices...), stored as its reply text. */
    public void saveData(String key, String value) {
        sp.edit().putString("data_" + key, value).apply();
    }

    public String getData(String key) {
        return sp.getString("data_" + key, "");
    }

    private void addRemindNum(String key) {
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    public void addInfoCollectRemindNum() {
        addRemindNum("infoCollectRemind");
    }

    public void addCustRemindNum() {
        addRemindNum("custRemind");
    }

    public void addTaskRemindNum() {
        addRemindNum("taskRemind");
    }

    public void addActiveRemindNum() {
        addRemindNum("activeRemind");
    }

    public void addNoticeRemindNum() {
        addRemindNum("noticeRemind");
    }

    public void addAttendanceRemindNum() {
        addRemindNum("attendanceRemind");
    }
}
