package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

import unnamed.AppConstants;

/** Open the company's business (offered to an admin whose company has none yet): the create-team page in the web container. */
public class EnterpriseBusiOpenActivity extends WebViewActivity {
	@Override
	protected String getPageTitle() {
		return getString(R.string.enterprise_busi_open);
	}

	@Override
	protected String getPageUrl() {
		return AppConstants.createTeamUrl;
	}
}
