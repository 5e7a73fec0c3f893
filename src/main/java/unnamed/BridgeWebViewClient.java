package unnamed;

import android.net.Uri;

import com.ralreno.oncon.widget.webview.BridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * BridgeWebView's client: bridge URLs go to the view (returned data to dispatchResponse, a queued
 * message to fetchQueue); when a page has loaded it gets the page side of the bridge
 * (BridgeUtil.JS_ASSET), then the messages queued before it.
 */
public class BridgeWebViewClient extends WebViewClient {
	private final BridgeWebView webView;

	public BridgeWebViewClient(BridgeWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String decoded = Uri.decode(url);
		if (decoded.startsWith(BridgeUtil.RETURN_DATA)) {
			webView.dispatchResponse(decoded);
			return true;
		}
		if (decoded.startsWith(BridgeUtil.OVERRIDE_SCHEMA)) {
			webView.fetchQueue();
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			InputStream in = view.getContext().getAssets().open(BridgeUtil.JS_ASSET);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			view.evaluateJavascript(out.toString("UTF-8"), null);
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		if (webView.getStartupMessage() != null) {
			for (BridgeMessage m : webView.getStartupMessage()) {
				webView.dispatchMessage(m);
			}
			webView.setStartupMessage(null);
		}
	}
}
