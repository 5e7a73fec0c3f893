// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (not available): the user cancels; only a test's own setAuthorized(userId) makes authV2 answer an authorization of that Alipay user.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    private static volatile String authorizedUser;

    /** Test hook (the app never calls it): the Alipay user id that authV2 authorizes, null = cancelled. */
    public static void setAuthorized(String userId) {
        authorizedUser = userId;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String user = authorizedUser;
        if (user == null || authInfo == null || authInfo.isEmpty()) {
            return PayTask.cancelled();
        }
        Map<String, String> m = new HashMap<String, String>();
        m.put("resultStatus", "9000");
        m.put("result", "success=true&result_code=200&auth_code=" + Integer.toHexString((authInfo + user).hashCode()) + "&user_id=" + user);
        m.put("memo", "");
        return m;
    }
}
