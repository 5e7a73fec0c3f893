package com.ralreno.onloc.adapter.entry;

import android.view.View;

/** One row of a self-drawn form: it builds its view when made. */
public abstract class BaseSelfControlInfoEntry {
    protected View view;

    public View getView() {
        return view;
    }
}
