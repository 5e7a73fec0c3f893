package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;

/** A manager of the IM core that works with the application context given to init. */
public class BaseManager {

	protected Context mContext;

	public void init(Context context) {
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}
}
