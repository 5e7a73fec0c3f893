package com.ralreno.oncon.api.core.im.listener;

/** The outcome of an IM login or logout. */
public interface IMLoginoutListener {

	enum ERRORCODE { HOST_MISSINFO, ACCOUNT_MISSINFO, ERROR }

	void onSuccess();

	void onError(ERRORCODE errorCode, String message);
}
