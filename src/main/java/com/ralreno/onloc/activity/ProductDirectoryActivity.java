package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.preferences.PreferencesMan;

/** The product directory (push 1026). */
public class ProductDirectoryActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_product_directory;
    }

    @Override
    protected String text() {
        return PreferencesMan.getInstance(this).getData("productGroupGet");
    }
}
