// Stand-in for the UMeng share SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT, QQ, WEIXIN, WEIXIN_CIRCLE, EMAIL, SMS, FACEBOOK, TWITTER
}
