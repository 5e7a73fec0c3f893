/*
 * Shows a payment page in a WebView, using the url, the OrderInfo under "PayRequestParams" and an
 * optional pay type from the Intent. For the unionpay type the url extra holds HTML, which is
 * loaded directly, and each finished page URL is recorded for back navigation. Every navigation is
 * checked for payParams.getPayNotifyIntUrl(). A URL that contains it builds a success result with
 * ResultBuilder, starts the NotificationActivity action, sets RESULT_OK and closes this screen.
 * Any other page shows a loading dialog from start until it finishes. Back walks the page history
 * or asks whether to abandon the payment.
 */
package com.talterex.pay.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.OrderInfo;
import unnamed.LoadingDialog;
import unnamed.ResourceUtil;
import unnamed.ResultBuilder;

public class WebActivity extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleText;
	/**
	 * Needed on every navigation, because both WebViewClient callbacks read its notify URL.
	 */
	private OrderInfo payParams;
	protected String url;
	protected WebView webView;
	private String payType;
	/**
	 * Non-null only for the unionpay type, so it acts both as that flag and as the page history.
	 */
	private List<String> unionPayUrls;
	/**
	 * Gives the anonymous WebViewClient a direct handle for starting, setting results and
	 * finishing.
	 */
	private Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_webview"));
		readIntentExtras();
		initViews();
		setupWebView();
	}

	private void readIntentExtras(){
		url = getIntent().getStringExtra("url");
		payParams = (OrderInfo) getIntent().getExtras().get("PayRequestParams");
		if(getIntent().hasExtra("payTypes")){
			// Without this extra payType stays null and the page loads by URL.
			payType = getIntent().getStringExtra("payTypes");
		}
	}

	private void initViews(){
		backButton = (ImageButton) findViewById(ResourceUtil.getViewId(this, "mBtn_title_goback"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(ResourceUtil.getViewId(this, "mTV_title"));
		titleText.setText(ResourceUtil.getStringId(this, "activity_webview_title"));
		webView = (WebView) findViewById(ResourceUtil.getViewId(this, "mWebView"));
	}
	@SuppressLint("NewApi")
	private void setupWebView(){
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webView.getSettings().setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// On HTTPS pages, any HTTP sub-resource is blocked.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.getSettings().setAppCacheEnabled(false);
		// 银联支付时url为页面内容而非地址
		if (!TextUtils.isEmpty(payType) && payType.equals(OrderInfo.PayType.unionpay.name())) {
			unionPayUrls = new ArrayList<>();
			// With a null base URL the page counts as "about:blank", which becomes the first
			// recorded entry.
			webView.loadDataWithBaseURL(null,url,"text/html", "UTF-8", null);
		}else {
			webView.loadUrl(url);
		}

		webView.setWebViewClient(new WebViewClient(){

			private LoadingDialog loadingDialog;

			@Override
			public void onPageFinished(WebView view, String url) {
				// Records each distinct finished URL in first-seen order. This happens only for
				// unionpay.
				if(unionPayUrls != null && !unionPayUrls.contains(url))
					unionPayUrls.add(url);
				if(loadingDialog != null)
					loadingDialog.dismissDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e("onPageStarted", url);
				// A substring match, so a URL that merely contains the notify URL, such as one
				// with added query parameters, also counts as success.
				if(url.contains(payParams.getPayNotifyIntUrl())){
					Intent intent = new Intent("com.talterex.pay.NotificationActivity");
					// Status "0" with the local time as yyyyMMddHHmmss, for example 20240101093000
					// style digits.
					intent.putExtra("result_response", ResultBuilder.buildResult("0","支付成功",payParams.getMerchantId(),payParams.getOrderId(),"",payParams.getPayAmount(),
							new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),payParams.getPayNotifyIntUrl(),payType));
					// With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the
					// task is reused. Activities above it are removed and the intent goes to its
					// onNewIntent.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
					activity.setResult(RESULT_OK);
					activity.finish();
				}else {
					// The dialog is created once and reused for later pages.
					if(loadingDialog == null)
						loadingDialog = new LoadingDialog(WebActivity.this);
					loadingDialog.showLoading(ResourceUtil.getStringId(WebActivity.this,"app_progress_msg"));
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("WebActivity", "shouldOverrideUrlLoading.url = " + url);

				if(url.contains(payParams.getPayNotifyIntUrl())){
					Intent intent = new Intent("com.talterex.pay.NotificationActivity");
					intent.putExtra("result_response", ResultBuilder.buildResult("0","支付成功",payParams.getMerchantId(),payParams.getOrderId(),"",payParams.getPayAmount(),
							new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),payParams.getPayNotifyIntUrl(),payType));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
					activity.setResult(RESULT_OK);
					activity.finish();
					// Returning true stops the WebView from loading the notify URL itself.
					return true;
				}else
					view.loadUrl(url);
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.d("WebActivity","onReceivedSslError");
				// On any certificate error the load is cancelled, so that page fails instead of
				// loading.
				handler.cancel();
			}
		});
	}

	private void showCancelDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("是否放弃交易");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeActivity();
			}
		});
		dialog.setNegativeButton("取消", null);
		// The user must pick a button. Cancel has no listener, so it only closes the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void closeActivity(){
		// No result is set here, so the caller receives RESULT_CANCELED.
		finish();
	}

	@Override
	public void onBackPressed() {
		if(webView.canGoBack()){
			if (!TextUtils.isEmpty(payType) && payType.equals(OrderInfo.PayType.unionpay.name())) {
				// Goes back only when the current page sits past index 0 of the recorded list. For
				// example, with [about:blank, A, B] at B (index 2) it goes back, while at
				// about:blank (0) or an unrecorded URL (-1) it asks instead.
				if (!unionPayUrls.isEmpty() && unionPayUrls.indexOf(webView.getUrl()) > 0)
					webView.goBack();
				else
					showCancelDialog();
			}else
				webView.goBack();
		}else
			showCancelDialog();
	}

	@Override
	public void onClick(View view) {
		// The title back button behaves exactly like the system back key.
		if(view.getId() == ResourceUtil.getViewId(this, "mBtn_title_goback"))
			onBackPressed();
	}


}
