package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.preferences.PreferencesMan;

/** The information-collection template (push 1025). */
public class InfoOfCollAddUpdateActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_info_collect;
    }

    @Override
    protected String text() {
        return PreferencesMan.getInstance(this).getData("infoCollTemplateGet");
    }
}
