package com.ralreno.onloc.ability;

import com.ralreno.onloc.activity.BaseActivity;

/** The logic a screen hands its data work to (BaseActivity.mAbility). */
public abstract class BaseAbility {
    protected BaseActivity mActivity;

    public BaseAbility(BaseActivity activity) {
        mActivity = activity;
    }

    public abstract void initDatabase();

    public abstract void initPreferences();

    public abstract void onDestroy();
}
