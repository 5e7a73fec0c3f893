// Stand-in for Tencent X5 com.tencent.smtt.export.external.interfaces.WebResourceRequest (X5 SDK not available): the request the page asks for, taken from android.webkit.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
