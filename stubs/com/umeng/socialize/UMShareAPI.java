// Stand-in for the UMeng share SDK's UMShareAPI: no platform app is installed, shares and OAuth answer cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        return false;
    }

    public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        if (listener != null) {
            listener.onCancel(action.getPlatform());
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        if (listener != null) {
            listener.onCancel(media, 0);
        }
    }
}
