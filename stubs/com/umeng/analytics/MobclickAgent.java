// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): events and page timing are dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable e) {
    }
}
