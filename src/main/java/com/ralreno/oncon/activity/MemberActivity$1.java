/*
 * Turns a request's status into a resultHandler message on MemberActivity: status 0 posts what 0
 * and status 2 posts what 1, both carrying the result data as the room id; other statuses post
 * nothing.
 */
package com.ralreno.oncon.activity;

import unnamed.ApiResult;
import unnamed.DialogRequestHandler;

class MemberActivity$1 implements DialogRequestHandler.ResultCallback2   {
	MemberActivity activity;

	@Override
	public void onResult(ApiResult result) {
		String resultCode = result.getStatus();
		String roomID = (String)result.getData();
		if ("0".equals(resultCode)) {// 成功
			activity.resultHandler.obtainMessage(0, roomID).sendToTarget();
		} else if ("2".equals(resultCode)) {
			activity.resultHandler.obtainMessage(1, roomID).sendToTarget();
		}
	}

}
