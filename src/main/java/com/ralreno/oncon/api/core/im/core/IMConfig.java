package com.ralreno.oncon.api.core.im.core;

import unnamed.AppConstants;

/** Settings of the IM core; APPKEY is the app's id, sent in the client tag. */
public class IMConfig {

	private static final IMConfig instance = new IMConfig();

	public String APPKEY = AppConstants.APP_ID;

	public static IMConfig getInstance() {
		return instance;
	}
}
