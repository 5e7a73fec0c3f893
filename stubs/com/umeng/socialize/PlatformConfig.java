// Stand-in for the UMeng share SDK's platform keys (com.umeng.socialize.PlatformConfig): no platform is configured.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {
    public interface Platform {
        boolean isConfigured();
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return new Platform() {
            public boolean isConfigured() {
                return false;
            }
        };
    }
}
