package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Chrome client of MyWebView: shows load progress, puts the page title in the title bar, plays
 * full-screen video in the video layout, and lets the page pick a file (request 1001; the host
 * passes the result to MyWebView.onFileChooserResult).
 */
public class FullScreenChromeClient extends WebChromeClient {
	public static final int REQUEST_FILE = 1001;
	private final Context context;
	private final ProgressBar progressBar;
	private View nonVideoView;
	private ViewGroup videoLayout;
	private View loadingView;
	private View customView;
	private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
	private FullScreenListener fullScreenListener;
	public ValueCallback<Uri> fileCallback;
	/** A file the picker writes to itself (none here); read when the result carries no data. */
	public String filePath = "";
	public TitleView titleView;
	public CustomWebTitleView customWebTitleView;

	public FullScreenChromeClient(Context context, WebViewUI webView, ProgressBar progressBar) {
		this.context = context;
		this.progressBar = progressBar;
	}

	public void setNonVideoView(View nonVideoView) {
		this.nonVideoView = nonVideoView;
	}

	public void setVideoLayout(ViewGroup videoLayout) {
		this.videoLayout = videoLayout;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void setFullScreenListener(FullScreenListener listener) {
		this.fullScreenListener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (progressBar != null) {
			progressBar.setProgress(newProgress);
			progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (titleView != null) {
			titleView.setTitle(StringUtils2.nullToEmpty(title));
		}
		if (customWebTitleView != null) {
			customWebTitleView.setYxTitleCenterTxt(StringUtils2.nullToEmpty(title));
		}
	}

	@Override
	public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
		if (customView != null || videoLayout == null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		if (nonVideoView != null) {
			nonVideoView.setVisibility(View.INVISIBLE);
		}
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		if (fullScreenListener != null) {
			fullScreenListener.onFullScreenChanged(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		videoLayout.removeView(customView);
		if (loadingView != null) {
			videoLayout.removeView(loadingView);
		}
		videoLayout.setVisibility(View.GONE);
		if (nonVideoView != null) {
			nonVideoView.setVisibility(View.VISIBLE);
		}
		customViewCallback.onCustomViewHidden();
		customView = null;
		customViewCallback = null;
		if (fullScreenListener != null) {
			fullScreenListener.onFullScreenChanged(false);
		}
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		fileCallback = uploadFile;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
		try {
			((Activity) context).startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE);
		} catch (Exception e) {
			fileCallback = null;
			uploadFile.onReceiveValue(null);
		}
	}

	public interface FullScreenListener {
		void onFullScreenChanged(boolean fullScreen);
	}
}
