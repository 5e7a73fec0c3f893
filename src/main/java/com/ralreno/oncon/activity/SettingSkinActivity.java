package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.CacheStore;
import unnamed.ResourceLookup;
import unnamed.SkinConfig;
import unnamed.SkinFileManager;
import unnamed.SkinTab;

/**
 * Skin settings (opened from SettingActivity): the tabs of the downloaded skin, and a button that
 * goes back to the default skin by forgetting the downloaded one; the main screen shows the
 * default tabs when it opens next.
 */
public class SettingSkinActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.skin_setting);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView current = new TextView(this);
        layout.addView(current);
        final Button restore = new Button(this);
        restore.setText(R.string.skin_restore_default);
        layout.addView(restore);
        setContentView(layout);

        SkinConfig skin = (SkinConfig) CacheStore.get(SkinFileManager.CONFIG_KEY, this);
        StringBuilder tabs = new StringBuilder();
        if (skin != null && skin.tabs != null) {
            for (SkinTab tab : skin.tabs.values()) {
                if (tab.menu != null) {
                    tabs.append(tabs.length() > 0 ? " | " : "").append(titleOf(tab.menu.titleKey));
                }
            }
        }
        if (tabs.length() > 0) {
            current.setText(tabs);
        } else {
            current.setText(R.string.skin_default);
            restore.setEnabled(false);
        }
        restore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CacheStore.remove(SkinFileManager.CONFIG_KEY, SettingSkinActivity.this);
                current.setText(R.string.skin_default);
                restore.setEnabled(false);
            }
        });
    }

    private String titleOf(String titleKey) {
        try {
            return getString(new ResourceLookup(this, "string").getResourceId(titleKey));
        } catch (Exception e) {
            return titleKey;
        }
    }
}
