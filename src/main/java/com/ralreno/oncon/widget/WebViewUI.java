/*
 * Extends the web view that loads pages in this screen. It sets up JavaScript, storage and
 * caching, loads a bridge script from assets, and injects that script into each newly finished
 * page. The page client tracks currentUrl, lastLoadedUrl and loadError across the start, error and
 * finish callbacks, reports load time to statistics, updates the JSApi title views and forwards
 * events to optional listeners. Downloads ask for confirmation, then FileDownloadTask fetches the
 * file with the page's cookie into downloadDir and opens it. A touch listener turns two-finger
 * pinches into zoomIn/zoomOut steps.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ralreno.core.util.js.JSApi;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.onloc.common.util.StringUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.StatisticsUtil;
import unnamed.Constants2;
import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.FileIntentUtil;
import unnamed.ApiVersions;
import unnamed.NetworkChecker;
import unnamed.CustomDialog;
import unnamed.CustomToast;

public class WebViewUI extends WebView implements View.OnTouchListener{
	private Context context;
	public JSApi jsapi;
	/**
	 * injectJsBridge skips injection while this is true; onPageFinished sets it back to false at
	 * the end of every page.
	 */
	public boolean jsInjected=false;
	
	/**
	 * onPageStarted clears this, so the same URL loaded again is seen as new and gets the bridge
	 * injected again.
	 */
	public String lastLoadedUrl = "";//如果页面跳转成功 更新lastLoadedUrl
	public String currentUrl = "";//当前正在加载页面的url
	private long pageStartTime;//记录加载页面启动时间
	private long pageFinishTime;//记录加载页面结束时间
	/**
	 * Set by both error callbacks and reset in onPageStarted; onPageFinished uses it to choose the
	 * fail or success statistics event.
	 */
	private boolean loadError = false;
	/**
	 * Checked only for the custom web title view; the plain title view is updated regardless.
	 */
	public boolean customTitleDisabled = false;//全局控制自定制的标题
	
	/**
	 * Kept by the setWebChromeClient override below, so the view holds the client it was given.
	 */
	private WebChromeClient chromeClient;
	public LoadFinishListener loadFinishListener;
	public PageStartListener pageStartListener;
	public PageLoadListener pageLoadListener;
	public ErrorListener errorListener;
 	
	/**
	 * Finger positions from the previous two-finger event; ACTION_MOVE overwrites them after each
	 * step, so each zoom decision compares only consecutive moves.
	 */
	float oldX1 = 0, oldY1 = 0, oldX2 = 0, oldY2 = 0;  
  	float newX1 = 0, newY1 = 0, newX2 = 0, newY2 = 0;
  	
	/**
	 * Built identically by every constructor, e.g. "<external storage>/<package
	 * name>/oncon/Downloads"; created on demand by FileDownloadTask.
	 */
	private String downloadDir;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Captured for the download URL in onDownloadStart and sent as the Cookie header by
	 * FileDownloadTask; a later download overwrites it.
	 */
	private String cookie;
	
	/**
	 * Replaced by a new dialog in showDownloadConfirm on every download request.
	 */
	CustomDialog downloadDialog;
	
	/**
	 * Each constructor sets context and downloadDir before init(), because the listeners and
	 * clients that init() registers use both.
	 */
	public WebViewUI(Context context) {
		super(context);
		this.context = context;
		downloadDir = Environment.getExternalStorageDirectory() + File.separator + this.context.getPackageName() + File.separator + "oncon" + File.separator + "Downloads";
		init();
	}
	
	public WebViewUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		downloadDir = Environment.getExternalStorageDirectory() + File.separator + this.context.getPackageName() + File.separator + "oncon" + File.separator + "Downloads";
		init();
	}

	public WebViewUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		downloadDir = Environment.getExternalStorageDirectory() + File.separator + this.context.getPackageName() + File.separator + "oncon" + File.separator + "Downloads";
		init();
	}

	public JSApi getJsapi() {
		return jsapi;
	}
	
	/**
	 * Queried once in init() to choose the cache mode; the choice is not revisited when
	 * connectivity changes later.
	 */
	private NetworkChecker networkHelper;

	/**
	 * The order is needed: settings first, then loadJsBridgeScript fills jsBridgeScript, then the
	 * listeners, and jsapi is created and registered last. Callbacks that run before that point
	 * see jsapi as null, which is why several of them check it.
	 */
	@JavascriptInterface
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void init() {
		networkHelper = new NetworkChecker(context);
		
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		final WebSettings settings = getSettings();
		// JavaScript is required for the injected bridge script and for the JSApi interface added
		// below.
		settings.setJavaScriptEnabled(true);
		getSettings().setGeolocationEnabled(true);
		getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
		// These two file-URL access setters exist only from API 16, so older devices skip them.
		if(Build.VERSION.SDK_INT>=16 ){
			getSettings().setAllowFileAccessFromFileURLs(true);//设备支持跨域文件读取
			getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		
		setOnTouchListener(this);
		// 处理WebView中访问sdcard的请求
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true); // 开启页面缩放
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		// With web caching off, pages always bypass the cache. With it on, the mode depends on
		// connectivity at construction: LOAD_DEFAULT when online, LOAD_CACHE_ELSE_NETWORK when
		// offline. Both branches enable the database, DOM storage and the app cache.
		if (!AppConstants.WEB_CACHE_ENABLED) {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	        settings.setDatabaseEnabled(true);
	        settings.setDatabasePath(context.getDir("database",0).getPath());

	        settings.setDomStorageEnabled(true);
	        // 开启应用缓存机制
	        settings.setAppCacheEnabled( true);
	        // 设置应用缓存的路径
	        String appCachePath = context.getDir("cache",0).getPath();
	        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        settings.setAppCachePath(appCachePath);
	    
	        // 设置应用缓存的最大尺寸
	        settings.setAppCacheMaxSize(1024*1024*8);
		}else{
			if(networkHelper.isNetworkAvailable()){
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			}else{
				settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	        settings.setDatabaseEnabled(true);
	        settings.setDatabasePath(context.getDir("database",0).getPath());

	        settings.setDomStorageEnabled(true);
	        // 开启应用缓存机制
	        settings.setAppCacheEnabled( true);
	        // 设置应用缓存的路径
	        String appCachePath = context.getDir("cache",0).getPath();
	        settings.setAppCachePath(appCachePath);
	        // 设置应用缓存的最大尺寸
	        settings.setAppCacheMaxSize(1024*1024*8);
		}
		// Images stay blocked while a page loads; onPageFinished unblocks them so text renders
		// first.
		settings.setBlockNetworkImage(true);
		
		// The framework will not save or restore this view's state, e.g. across configuration
		// changes.
		this.setSaveEnabled(false);

		// Must run before any page finishes, since injectJsBridge evaluates the jsBridgeScript
		// this call fills in.
		loadJsBridgeScript();
		
		this.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				// Without mounted external storage, the download stops here with a toast and no
				// dialog appears.
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//用户无SDCard
					Toast.makeText(context, context.getResources().getString(R.string.moreapp_sdcard_not_exist), Toast.LENGTH_SHORT).show();
					return;
				}
				// Cookies are synced before reading, so the cookie string reflects the page's
				// current session for this URL.
				CookieSyncManager.createInstance(context).sync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookie = cookieManager.getCookie(url);
				// The name is derived from the URL, the Content-Disposition header and the MIME
				// type; it is also the file name under downloadDir.
				String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
				// 显示一个确认下载框
				showDownloadConfirm(url, fileName);
				// showDownloadConfirm only builds a fresh dialog, so it is shown here.
				if (!downloadDialog.isShowing()) {
					downloadDialog.show();
				}
			}
		});
		
		this.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {
					if (failingUrl.startsWith("yixin://")){
						return;
					}
					// Set before the main-page filter, so a failed subresource still makes
					// onPageFinished record the page as a failed load.
					loadError = true;
					if(AppConstants.SHOW_ALL_LOAD_ERRORS){
						super.onReceivedError(view, errorCode, description, failingUrl);
						CustomToast.makeText(context, context.getString(R.string.open_web_fail,errorCode+" "+description), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
						if(errorListener!=null){
							errorListener.onReceivedError(view, errorCode, description, failingUrl);
						}
					}else{
						/***
						 * onReceivedError 会收集该网页内所有子资源加载失败的错误, 只处理当前页面的
						 */
						if(currentUrl.equals(failingUrl)){
							super.onReceivedError(view, errorCode, description, failingUrl);
							CustomToast.makeText(context, context.getString(R.string.open_web_fail,errorCode+" "+description), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
							if(errorListener!=null){
								errorListener.onReceivedError(view, errorCode, description, failingUrl);
							}
						}
					}
				} catch (Throwable t) {
					Logger.error(AppConstants.LOG_TAG, t.getMessage(), t);
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				//用空图标响应favicon.ico请求
				if(!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
					String assetString = "empty_favicon.ico";
					try {
						return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open(assetString)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if(url.toLowerCase().contains("/favicon.ico")) {
					String assetString = "empty_favicon.ico";
					try{
						return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open(assetString)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				//请求资源source等资源错误提示
				try {
					//favicon.ico的错误只记录日志
					if(!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
						Logger.error(AppConstants.LOG_TAG, "favicon.ico 请求错误"+errorResponse.getStatusCode()+errorResponse.getReasonPhrase());
						return;
					}
					String scheme = request.getUrl().getScheme();
					if(!TextUtils.isEmpty(scheme) && !scheme.equals("yixin")) {
						loadError = true;
						super.onReceivedHttpError(view, request, errorResponse);
						CustomToast.makeText(context,context.getString(R.string.open_web_fail,errorResponse.getStatusCode()+" "+errorResponse.getReasonPhrase()), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT)
							.show();
						if(errorListener!=null) {
							errorListener.onReceivedHttpError(view, request, errorResponse);
						}
					}
				} catch (Throwable t) {
					Logger.error(AppConstants.LOG_TAG, t.getMessage(), t);
				}
			};
			
			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				// Form data is always re-posted without asking the user.
				resend.sendToTarget();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					System.out.println("WebView onPageStarted:" + String.valueOf(url).split("[?#]")[0]);
					currentUrl = url;
					loadError = false;
					lastLoadedUrl = "";
					super.onPageStarted(view, url, favicon);
					
					StatisticsUtil.recordUrl(url);
					if (pageStartListener != null) {
						pageStartListener.onPageStarted(view, url, favicon);
					}
					
					// Paired with pageFinishTime in onPageFinished to measure load duration.
					pageStartTime = System.currentTimeMillis();
					// While loading, the right image is hidden. The left cancel text appears once
					// there is history to move through, and the right icon is home when a home
					// page is set, otherwise scan.
					if (jsapi != null && jsapi.getmTitleView() != null) {
						jsapi.getmTitleView().setRightImgVisible(false);
						if (canGoBack() || canGoForward()) {
							jsapi.getmTitleView().setLeftValue2(
									context.getString(R.string.dialog_cancel));
						}
						
						if(!TextUtils.isEmpty(jsapi.getHomePage())){
							jsapi.getmTitleView().setRightImg(R.drawable.btn_back_home);
						}else{
							jsapi.getmTitleView().setRightImg(R.drawable.ic_scan);
						}
					}
					if (jsapi != null && (jsapi.getmCustomWebTitleView() != null) && !customTitleDisabled) {
						jsapi.getmCustomWebTitleView().setRightViewOfRightLLVisible(false);
						if (canGoBack() || canGoForward()) {
							jsapi.getmCustomWebTitleView().setLeftViewTVOfLeftLLVisible(true);
						}
						if(!TextUtils.isEmpty(jsapi.getHomePage())){
							jsapi.getmCustomWebTitleView().setRightViewOfRightLL(R.drawable.btn_back_home);
						}else{
							jsapi.getmCustomWebTitleView().setRightViewOfRightLLVisible(false);
						}
					}
					
					// evaluateJavascript exists only from KitKat (API 19), so older devices run
					// the language override through loadUrl with the javascript: scheme.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						loadUrl("javascript:navigator.languages=['"+BaseActivity.getLang()+"']");
						loadUrl("javascript:navigator.languages[0]='"+BaseActivity.getLang()+"'");
					}else {
						evaluateJavascript("javascript:navigator.languages=['"+BaseActivity.getLang()+"']", null);
						evaluateJavascript("javascript:navigator.languages[0]='"+BaseActivity.getLang()+"'", null);
					}
				} catch (Throwable t) {
					Logger.error(AppConstants.LOG_TAG, t.getMessage(), t);
				}
			}
			
			@JavascriptInterface
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					System.out.println("WebView onPageFinished:"+String.valueOf(url).split("[?#]")[0]);
					super.onPageFinished(view, url);
					pageFinishTime = System.currentTimeMillis();
					// The duration is finish minus start, e.g. a start at 1000 ms and a finish at
					// 3500 ms logs 2500. The event name is the fail or success constant, then ":"
					// and the app id passed through repNull.
					StatisticsUtil.onEvent(getContext(), (loadError ? Constants2.PAGE_LOAD_FAIL : Constants2.PAGE_LOAD_SUCCESS) + ":"+StringUtil.repNull(jsapi.mAppId), null, null, (pageFinishTime - pageStartTime));
					getSettings().setBlockNetworkImage(false);
					addJavascriptInterface(jsapi, "JSApi");
					
					if (!TextUtils.isEmpty(url) && !url.startsWith("yixin://") && !url.equals(lastLoadedUrl)) {
							lastLoadedUrl = url;
							injectJsBridge();
					}
					if (pageLoadListener != null) {
						pageLoadListener.onPageFinished(view, url);
					}
					if (loadFinishListener != null) {
						loadFinishListener.onLoadFinished();
					}
					
					// Mirrors onPageStarted, except the right image of the title view is made
					// visible again now that loading is done.
					if (jsapi != null && jsapi.getmTitleView() != null) {
						jsapi.getmTitleView().setRightImgVisible(true);
						if (canGoBack() || canGoForward()) {
							jsapi.getmTitleView().setLeftValue2(
									context.getString(R.string.dialog_cancel));
						}
						if(!TextUtils.isEmpty(jsapi.getHomePage())){
							jsapi.getmTitleView().setRightImg(R.drawable.btn_back_home);
						}else{
							jsapi.getmTitleView().setRightImg(R.drawable.ic_scan);
						}
					}
					if (jsapi != null && (jsapi.getmCustomWebTitleView() != null) && !customTitleDisabled) {
						jsapi.getmCustomWebTitleView().setRightViewOfRightLLVisible(true);
						if (canGoBack() || canGoForward()) {
							jsapi.getmCustomWebTitleView().setLeftViewTVOfLeftLLVisible(true);
						}
						if(!TextUtils.isEmpty(jsapi.getHomePage())){
							jsapi.getmCustomWebTitleView().setRightViewOfRightLL(R.drawable.btn_back_home);
						}else{
							jsapi.getmCustomWebTitleView().setRightViewOfRightLLVisible(false);
						}
					}
					
					jsInjected=false;
				} catch (Throwable t) {
					Logger.error(AppConstants.LOG_TAG, t.getMessage(), t);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				if (url.startsWith("mailto:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
					} catch (Exception e) {
						((BaseActivity) getContext()).toastToMessage(R.string.no_right_mail);
						Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
					}
					handled = true;
				} else if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
					} catch (Exception e) {
						((BaseActivity) getContext()).toastToMessage(R.string.no_right_tel);
						Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
					}
					handled = true;
				} else if (url.startsWith("sms:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
					} catch (Exception e) {
						((BaseActivity) getContext()).toastToMessage(R.string.no_right_sendsms);
						Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
					}
					handled = true;
				} else {
					// URLs containing this marker are first tried as an external intent; if no
					// activity opens them, they continue to the default handling below.
					if(url.contains("alipays://platformapi")) {
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							getContext().startActivity(intent);
							return true;
						}catch(Exception e){
							// 无法打开时交给默认处理
						}
					}
					handled = super.shouldOverrideUrlLoading(view, url);
				}
				return handled;
				
			}

		});

		// JSApi is registered under the JavaScript name "JSApi" and registered again after every
		// finished page.
		jsapi = new JSApi(context, this);
		addJavascriptInterface(jsapi, "JSApi");

	}
	
	// 下载确认框
	private void showDownloadConfirm(final String url,final String fileName) {
		downloadDialog = new CustomDialog(context);
		downloadDialog.setTitleVisibility(View.GONE);
		String msg = getResources().getString(R.string.webview_download_tip,fileName);
		downloadDialog.setMessage(msg);
		downloadDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new FileDownloadTask().execute(new String[] { url, fileName });
			}
		});
		downloadDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Evaluates the bridge script first, so the connectYixinJSBridge() function it defines exists
	 * before it is called, and then sets navigator.languages. This uses loadUrl below KitKat and
	 * evaluateJavascript from KitKat on.
	 */
	private void injectJsBridge() {
		try {
			if(!jsInjected){
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					loadUrl("javascript:" + jsBridgeScript);
					loadUrl("javascript:" + "connectYixinJSBridge()");
					loadUrl("javascript:navigator.languages=['"+BaseActivity.getLang()+"']");
				} else {
					evaluateJavascript(jsBridgeScript, null);
					evaluateJavascript("javascript:" + "connectYixinJSBridge()", null);
					evaluateJavascript("javascript:navigator.languages=['"+BaseActivity.getLang()+"']", null);
				}
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}
	private String jsBridgeScript;
	/**
	 * Reads assets/js/yxjs.js into memory 1 KB at a time and keeps it in jsBridgeScript for later
	 * injections, also evaluating it once right away. If reading fails, jsBridgeScript stays null.
	 */
	private void loadJsBridgeScript() {
		InputStream inputStream = null;
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		try{
			inputStream = getResources().getAssets().open("js/yxjs.js");
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				byteOutputStream.write(buf, 0, len);
			}
			// Bytes are decoded with the platform default charset.
			jsBridgeScript=byteOutputStream.toString();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				loadUrl("javascript:" + jsBridgeScript);
			} else {
				evaluateJavascript(jsBridgeScript,null);
			}
		}catch(IOException e){
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			if (inputStream != null){
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (byteOutputStream != null){
				try {
					byteOutputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Creates a dialog only when none exists. The dismiss listener nulls the field, so if the user
	 * cancels, the next download builds a new dialog.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.moreapp_downloading));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					progressDialog = null;
				}
			});
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Set by doInBackground when a matching file is reused, and read by showResult to skip the
	 * success toast; saveStream resets it. All tasks of this view share it.
	 */
	private boolean fileAlreadyExists;
	/**
	 * Copies the stream into downloadDir/fileName in 2 KB chunks and deletes the partial file if
	 * opening or writing fails. It returns nothing, so callers check whether the file exists
	 * afterwards. The caller still owns and closes the input stream.
	 */
	public void saveStream(String fileName, InputStream is) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果有外部存储设定
			// 下载路径完整
			File file = new File(downloadDir, fileName);
			fileAlreadyExists = false;
			
			// 存入sdcard
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				byte[] buf = new byte[2048];
				int len = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				file.delete();
			} catch (IOException e) {
				Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				file.delete();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
					}
				}
			}

		} else {
			Logger.info(AppConstants.LOG_TAG, "NO SDCard.");
		}
	}

	/**
	 * Takes {url, fileName} and returns the file name on success or null on failure. The spinner
	 * is shown before the work starts and dismissed in showResult.
	 */
	class FileDownloadTask extends AsyncTask<String, Void, String> {

		private FileDownloadTask() {
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// 显示正在下载的ProgressDialog
			showProgressDialog();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Opens the URL with the saved cookie and ensures downloadDir exists. An existing file of
		 * the same size is reused; otherwise a 200 response is streamed to disk. Any exception or
		 * non-200 status returns null.
		 */
		protected String doInBackground(String... params) {
			String url = params[0];
			String fileName = params[1];
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				// 1000 * 60 = 60,000 ms for both connecting and reading.
				conn.setConnectTimeout(1000 * 60); // 请求1分钟，超时
				conn.setReadTimeout(1000 * 60); // 读取一分钟超时
				conn.setRequestProperty("Content-Type",
						"text/plain;charset=UTF-8");
				// 添加Header信息
				conn.setRequestProperty("Cookie", cookie);
				// 连接并获取输入流
				@SuppressWarnings("unused")
				String contentType = conn.getContentType();
				// 读取名为Content-Disposition的头字段
				@SuppressWarnings("unused")
				String content = conn.getHeaderField("Content-Disposition");
				is = conn.getInputStream();
				// This is -1 when the server sends no length; an existing file's length never
				// equals -1, so such a file is deleted and downloaded again.
				int filesize = conn.getContentLength();
				Logger.info(AppConstants.LOG_TAG, "fileName="+fileName+";filesize="+filesize);
				File dirFile = new File(downloadDir);
				if(!dirFile.exists() && !dirFile.isDirectory()){
					dirFile.mkdirs();
				}
				File file = new File(downloadDir, fileName);
				// For example, a 2048-byte file on disk and a Content-Length of 2048 returns at
				// once with fileAlreadyExists set, without reading the body.
				if(file.exists()){
					if(file.length() != filesize){
						Logger.info(AppConstants.LOG_TAG, "The file has already exists, but size="+file.length()+";filesize="+filesize);
						file.delete();
					}else{
						Logger.info(AppConstants.LOG_TAG, "The file has already exists.");
						fileAlreadyExists = true;
						return fileName;
					}
				}
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {// 如果返回200，则把文件下载到存储器
					// 存入sdcard
					saveStream(fileName, is);
					// saveStream deletes the file on failure, so a missing file here means the
					// write failed.
					if (!file.exists()) {
						return null;
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ee) {
						Logger.error(AppConstants.LOG_TAG, ee.getMessage(), ee);
					}
				}
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e) {
						Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
					}
				}
			}
			return fileName;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
		
		/**
		 * Null shows a network-timeout toast. Otherwise the file under downloadDir is opened
		 * through an intent from FileIntentUtil, with a toast if no app can open its type.
		 */
		protected void showResult(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result == null) {
				Toast.makeText(context,context.getResources().getString(R.string.update_networktimeout), Toast.LENGTH_SHORT).show();
			} else {
					File file = new File(downloadDir, result);
					Logger.info(AppConstants.LOG_TAG, "Path="+file.getAbsolutePath());
					if(!fileAlreadyExists){
						Toast.makeText(context,context.getResources().getString(R.string.download_success) + file.getAbsolutePath(),
								Toast.LENGTH_SHORT).show();
					}
					
					try {
						context.startActivity(FileIntentUtil
								.getOpenFileIntent(file.getAbsolutePath()));
					} catch (Exception e) {
						Toast.makeText(context, context.getResources().getString(R.string.cant_open_suffix_file), Toast.LENGTH_SHORT)
						.show();
					}
			}
		}

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		// When a second finger lands, its position and the first finger's are recorded as the
		// starting pair for the pinch.
		case MotionEvent.ACTION_POINTER_DOWN:
			if(event.getPointerCount() == 2){
				for(int index = 0; index < event.getPointerCount(); ++index){  
		            if(index == 0){  
		            	oldX1 = event.getX(index);  
		            	oldY1 = event.getY(index);  
		            }else if(index == 1){  
		            	oldX2 = event.getX(index);  
		            	oldY2 = event.getY(index);  
		            }  
		        } 
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount() == 2){
				for(int index = 0; index < event.getPointerCount(); ++index){  
		            if(index == 0){  
		            	newX1 = event.getX(index);  
		            	newY1 = event.getY(index);  
		            }else if(index == 1){  
		            	newX2 = event.getX(index);  
		            	newY2 = event.getY(index);  
		            }  
		        }                      
		        float disOld = (float) Math.sqrt(Math.pow((oldX2-oldX1),2)+Math.pow((oldY2-oldY1),2));  
		        float disNew = (float) Math.sqrt(Math.pow((newX2-newX1),2)+Math.pow((newY2-newY1),2));  
		
		        Logger.debug("onTouch", "disOld="+disOld+"|disNew="+disNew);
		          
		        // The distance must change by at least 25 px within one move, e.g. 100 to 70 gives
		        // 30 and zooms out, while 100 to 80 does nothing. The old points are overwritten
		        // either way, so a slow pinch made of small steps never zooms.
		        if((disOld- disNew) >= 25){  
		      	  zoomOut();  
		        }else if((disNew-disOld) >= 25){  
		      	  zoomIn();  
		     	}  
		         
		        oldX1 = newX1;  
		        oldX2 = newX2;  
		        oldY1 = newY1;  
		        oldY2 = newY2;  
			}
			
			break;
		}
		
		return false;
	}

	/**
	 * Each listener below is optional and called from the page client only when non-null.
	 */
	public interface PageLoadListener{
		public void onPageFinished(WebView view, String url);
	}
	
	public interface ErrorListener{
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
	}
	
	public interface PageStartListener{
		public void onPageStarted(WebView view, String url, Bitmap favicon);
	}
	
	public interface LoadFinishListener{
		public void onLoadFinished(); 
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		super.setWebChromeClient(client);
		chromeClient = client;
	}
}
