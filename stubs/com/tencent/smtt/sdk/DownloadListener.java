// Stand-in for Tencent X5 com.tencent.smtt.sdk.DownloadListener (X5 SDK not available): the android.webkit listener under the X5 name.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
