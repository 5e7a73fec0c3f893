package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.WebViewUI;

/** Pull-to-refresh around the app's WebViewUI; a pull reloads the page. */
public class PullToRefreshWebView extends PullToRefreshBase<WebViewUI> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener<WebViewUI>() {
			public void onRefresh(PullToRefreshBase<WebViewUI> refreshView) {
				refreshView.getRefreshableView().reload();
			}
		});
	}

	@Override
	protected WebViewUI createRefreshableView(Context context, AttributeSet attrs) {
		return new WebViewUI(context);
	}
}
