/*
 * Shows the w_locqry_loctype_activity layout with no logic of its own; the only click it handles
 * is the title's left view, which closes the screen.
 */
package com.ralreno.onloc.locqry;

import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;

public class LocTypeActivity extends BaseActivity {

    @Override
    public void initAbility() {

    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_locqry_loctype_activity);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setValues() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void setKeyCodeBackAnim() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() ==R.id.common_title_TV_left) {
            finish();
        }
    }
}
