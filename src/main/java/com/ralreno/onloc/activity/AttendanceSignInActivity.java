package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.preferences.PreferencesMan;

/** The attendance rule pushed by the server (push 1024). */
public class AttendanceSignInActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_attendance;
    }

    @Override
    protected String text() {
        return PreferencesMan.getInstance(this).getData("attendanceRuleGet");
    }
}
