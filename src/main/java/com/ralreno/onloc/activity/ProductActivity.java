package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.preferences.PreferencesMan;

/** The product template (push 1027). */
public class ProductActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_product;
    }

    @Override
    protected String text() {
        return PreferencesMan.getInstance(this).getData("productDirectorTemplateGet");
    }
}
