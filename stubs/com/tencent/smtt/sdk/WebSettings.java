// Stand-in for Tencent X5 com.tencent.smtt.sdk.WebSettings (X5 SDK not available): wraps the android.webkit.WebSettings of the real WebView.
package com.tencent.smtt.sdk;

@SuppressWarnings("deprecation")
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum RenderPriority { NORMAL, HIGH, LOW }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setJavaScriptEnabled(boolean b) { s.setJavaScriptEnabled(b); }

    public void setGeolocationEnabled(boolean b) { s.setGeolocationEnabled(b); }

    public void setGeolocationDatabasePath(String p) { s.setGeolocationDatabasePath(p); }

    public void setAllowFileAccessFromFileURLs(boolean b) { s.setAllowFileAccessFromFileURLs(b); }

    public void setAllowUniversalAccessFromFileURLs(boolean b) { s.setAllowUniversalAccessFromFileURLs(b); }

    public void setAllowFileAccess(boolean b) { s.setAllowFileAccess(b); }

    public void setSupportZoom(boolean b) { s.setSupportZoom(b); }

    public void setLayoutAlgorithm(LayoutAlgorithm a) {
        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(a.name()));
    }

    public void setLoadWithOverviewMode(boolean b) { s.setLoadWithOverviewMode(b); }

    public void setUseWideViewPort(boolean b) { s.setUseWideViewPort(b); }

    public void setCacheMode(int mode) { s.setCacheMode(mode); }

    public void setRenderPriority(RenderPriority p) {
        s.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(p.name()));
    }

    public void setDatabaseEnabled(boolean b) { s.setDatabaseEnabled(b); }

    public void setDatabasePath(String p) { s.setDatabasePath(p); }

    public void setDomStorageEnabled(boolean b) { s.setDomStorageEnabled(b); }

    public void setAppCacheEnabled(boolean b) { s.setAppCacheEnabled(b); }

    public void setAppCachePath(String p) { s.setAppCachePath(p); }

    public void setAppCacheMaxSize(long size) { s.setAppCacheMaxSize(size); }

    public void setBlockNetworkImage(boolean b) { s.setBlockNetworkImage(b); }
}
