// Stand-in for Tencent X5 com.tencent.smtt.sdk.CookieManager (X5 SDK not available): hands on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static CookieManager instance;

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    private android.webkit.CookieManager cm() {
        return android.webkit.CookieManager.getInstance();
    }

    public String getCookie(String url) {
        return cm().getCookie(url);
    }

    public void setCookie(String url, String value) {
        cm().setCookie(url, value);
    }

    public void setAcceptCookie(boolean accept) {
        cm().setAcceptCookie(accept);
    }

    @SuppressWarnings("deprecation")
    public void removeSessionCookie() {
        cm().removeSessionCookie();
    }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() {
        cm().removeAllCookie();
    }

    public void flush() {
        cm().flush();
    }
}
