package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.preferences.PreferencesMan;

/** The latest notice pushed by the server (push 1009). */
public class AnnounceActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_announce;
    }

    @Override
    protected String text() {
        return PreferencesMan.getInstance(this).getData("noticeGet");
    }
}
