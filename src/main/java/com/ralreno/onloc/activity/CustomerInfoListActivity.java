package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.preferences.PreferencesMan;

/** The latest customer-information review result (push 1005/1010). */
public class CustomerInfoListActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_customer_info;
    }

    @Override
    protected String text() {
        return PreferencesMan.getInstance(this).getData("customerInfoValidateGet");
    }
}
