package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppCenterFragment;

/** The apps tab on a screen of its own (a skin button with the apps function). */
public class AppCenterNewFragmentActivity extends FragmentBaseActivity {
    private static final String KEY_CONTENT_ID = "content_id";
    private int contentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        contentId = savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_ID)
                ? savedInstanceState.getInt(KEY_CONTENT_ID) : View.generateViewId();
        content.setId(contentId);
        setContentView(content);
        Fragment fragment = new AppCenterFragment();
        fragment.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT_ID, contentId);
    }
}
