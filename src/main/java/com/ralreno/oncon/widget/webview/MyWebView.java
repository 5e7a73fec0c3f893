/*
 * Composite web container built from an inflated layout that holds a progress bar, an error image
 * and a pull-to-refresh WebViewUI. initViews wires a FullScreenChromeClient for progress and
 * full-screen video, plus listeners on the web view. Errors post a message to uiHandler, which
 * swaps the web view for the error image; a tap on the image reloads and swaps back. After each
 * page load, the listeners set the refresh mode and back icons based on history depth and
 * AppConstants.refreshMode. Back navigation, file-chooser results, title views and data clearing
 * are forwarded to the web view, its chrome client and its jsapi object, and each call casts the
 * context to an Activity.
 */
package com.ralreno.oncon.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshWebView;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

import unnamed.AppConstants;
import unnamed.AppConstants.RefreshMode;
import unnamed.Logger;
import unnamed.FullScreenChromeClient;
import unnamed.StringUtils2;
import unnamed.WebUrlLauncher;

public class MyWebView extends LinearLayout {

    private View rootView;

    /**
     * Taken from the pull-to-refresh container, so it is reloaded and navigated in place inside
     * that container.
     */
    public WebViewUI webView;

    public PullToRefreshWebView pullRefreshView;

    public ProgressBar progressBar;

    public ImageView errorImage;

    /**
     * Shared with setTitleV and setmCustomWebTitleV, which push title views into it, and with
     * onFileChooserResult, which reads its file callback and path.
     */
    public FullScreenChromeClient chromeClient;

    private TitleView titleView;

    public CustomWebTitleView customTitleView;

    /**
     * Copied into the web view and jsapi only when setmCustomWebTitleV runs, so it must be set
     * before that call.
     */
    public boolean rightAlwaysShown = false;

    public MyWebView(Context context) {
        super(context);
        initViews();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // 加载布局文件
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.widget_mywebview, this);

        // 获取各视图控件
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbar);
        errorImage = (ImageView) rootView.findViewById(R.id.errorConnection_web_iv);
        pullRefreshView = (PullToRefreshWebView) rootView.findViewById(R.id.wv_pull_refresh_scrollview);
        // The web view is the refreshable child of the pull container; hiding the container hides
        // the page.
        webView = (WebViewUI) pullRefreshView.getRefreshableView();

        // 支持进度条
        chromeClient = new FullScreenChromeClient(getContext(), webView, progressBar);

        // 全屏播放配置
        View nonVideoView = (View) findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // Inflated with no parent; the chrome client shows it itself during full-screen video.
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.widget_mywebview_loading_video, null);
        chromeClient.setNonVideoView(nonVideoView);
        chromeClient.setVideoLayout(videoLayout);
        chromeClient.setLoadingView(loadingView);
        chromeClient.setFullScreenListener(new FullScreenChromeClient.FullScreenListener() {

            @SuppressLint("NewApi")
            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                if (fullScreen) {
                    // Entering full screen sets the fullscreen and keep-screen-on window flags,
                    // and from API 14 dims the system bars with low-profile mode; leaving clears
                    // the same flags.
                    WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ((Activity) getContext()).getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        ((Activity) getContext()).getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ((Activity) getContext()).getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

        webView.setWebChromeClient(chromeClient);

        // Retry tap: reloads the current page and restores the web view in place of the error
        // image.
        errorImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.reload();
                errorImage.setVisibility(View.GONE);
                pullRefreshView.setVisibility(View.VISIBLE);
            }
        });

        // Network and HTTP errors are handled the same way: stop loading, ask uiHandler to show
        // the error image, and end any running pull-to-refresh.
        webView.errorListener = new WebViewUI.ErrorListener() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                Message msg = uiHandler.obtainMessage();
                // Message code 3016 is the only case handleMessage acts on; it must match the case
                // below.
                msg.what = 3016;
                uiHandler.sendMessage(msg);
                pullRefreshView.onRefreshComplete();
            }

            @Override
            public void onReceivedHttpError(final WebView webView, WebResourceRequest webResourceRequest,
                    WebResourceResponse webResourceResponse) {
                webView.stopLoading();
                Message msg = uiHandler.obtainMessage();
                msg.what = 3016;
                uiHandler.sendMessage(msg);
                pullRefreshView.onRefreshComplete();
            }
        };

        webView.pageStartListener = new WebViewUI.PageStartListener() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // A page with no URL cannot be refreshed, so pulling is turned off.
                if (TextUtils.isEmpty(url)) {
                    pullRefreshView.setMode(Mode.DISABLED);
                }

            }
        };

        webView.pageLoadListener = new WebViewUI.PageLoadListener() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                // A page with history behind it shows back and home icons. Under MAIN_PAGE_REFRESH
                // or DISABLE_ALL_REFRESH pulling is turned off, and any other mode keeps the
                // current refresh mode.
                if (webView.canGoBack()) {
                    if (customTitleView != null) {
                        customTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
                        customTitleView.setLeftViewTVOfLeftLLImg(R.drawable.ic_web_home);
                    }

                    // pull-to-refresh depends on the configured refresh mode
                    if (!TextUtils.isEmpty(url)) {
                        if (AppConstants.refreshMode == RefreshMode.MAIN_PAGE_REFRESH
                                || AppConstants.refreshMode == RefreshMode.DISABLE_ALL_REFRESH) {
                            pullRefreshView.setMode(Mode.DISABLED);
                        }
                    } else {
                        pullRefreshView.setMode(Mode.DISABLED);
                    }
                } else {
                    // On the first page in history the left icons are hidden. MAIN_PAGE_REFRESH
                    // turns pulling on from the top, DISABLE_ALL_REFRESH turns it off, and other
                    // modes are left unchanged.
                    if (customTitleView != null) {
                        customTitleView.setLeftViewImgOfLeftLLVisible(false);
                        customTitleView.setLeftViewTVOfLeftLLVisible(false);
                    }

                    if (!TextUtils.isEmpty(url)) {
                        if (AppConstants.refreshMode == RefreshMode.MAIN_PAGE_REFRESH) {
                            pullRefreshView.setMode(Mode.PULL_FROM_START);
                        } else if (AppConstants.refreshMode == RefreshMode.DISABLE_ALL_REFRESH) {
                            pullRefreshView.setMode(Mode.DISABLED);
                        }
                    } else {
                        pullRefreshView.setMode(Mode.DISABLED);
                    }
                }
            }
        };

        webView.loadFinishListener = new WebViewUI.LoadFinishListener() {

            @Override
            public void onLoadFinished() {
                // Ends the pull animation once the page reports it has loaded.
                pullRefreshView.onRefreshComplete();
            }
        };

    }

    @SuppressLint("HandlerLeak")
    protected Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 3016:
                    pullRefreshView.setVisibility(View.GONE);
                    errorImage.setVisibility(View.VISIBLE);
                    break;
                }
            } catch (Throwable e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Routes a chooser result to the chrome client's pending callback. The callback always
     * receives a value, null when nothing was picked, and is then cleared so it answers only once.
     */
    public void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FullScreenChromeClient.REQUEST_FILE) {
            if (chromeClient.fileCallback != null) {
                Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                // An OK result with no Intent is taken as a capture written to
                // chromeClient.filePath; if that file exists, its Uri is used and a media scan is
                // broadcast so the file is indexed.
                if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                    File file = new File(chromeClient.filePath);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        getContext().sendBroadcast(intent);
                    }
                }
                chromeClient.fileCallback.onReceiveValue(result);
                chromeClient.fileCallback = null;
            }
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Goes back in history, or finishes the Activity when nothing is left and isFinishOnBack is
     * true. cidx tracks the target index in the snapshot taken before navigating, so the title can
     * be read from it afterwards.
     */
    public void goBackOrFinish(boolean isFinishOnBack) {
        try {
            if (webView.canGoBack()) {
                WebBackForwardList wbfl = webView.copyBackForwardList();
                int cidx = wbfl.getCurrentIndex();
                System.out.println("cidx======" + cidx);
                // History collapsing applies only from index 2 upward, and only when the current
                // entry's URL equals the previous entry's URL; every other case is a single step
                // back.
                if (cidx >= 2) {
                    if (wbfl.getCurrentItem().getUrl().equals(wbfl.getItemAtIndex(cidx - 1).getUrl())) {
                        System.out.println("wbfl.getCurrentItem().getUrl()" + wbfl.getCurrentItem().getUrl().split("[?#]")[0]);
                        System.out.println("wbfl.getItemAtIndex(cidx - 1).getUrl())" + wbfl.getItemAtIndex(cidx - 1).getUrl().split("[?#]")[0]);
                        int stepBack = WebUrlLauncher.getBackSteps(cidx, wbfl);
                        // When the steps back reach the start of history, no navigation happens;
                        // the Activity either finishes or stays, and the title is taken from entry
                        // 0.
                        if (stepBack == cidx) {
                            if (isFinishOnBack) {
                                ((Activity) getContext()).finish();
                                cidx = 0;
                            } else {
                                cidx = 0;
                            }
                        } else {
                            // Skips stepBack+1 entries at once, e.g. cidx 5 with stepBack 2 goes
                            // back 3 entries to index 2.
                            webView.goBackOrForward(-(stepBack + 1));// 返回到指定index的history
                            cidx = cidx - (stepBack + 1);
                        }
                    } else {
                        webView.goBack();
                        cidx = cidx - 1;
                    }
                } else {
                    webView.goBack();
                    cidx = cidx - 1;
                }

                // 设置标题
                if (cidx >= 0) {
                    // Read from the snapshot copied before navigating, so the index refers to the
                    // page being returned to.
                    WebHistoryItem whi = wbfl.getItemAtIndex(cidx);
                    if (customTitleView != null) {
                        customTitleView.titleTextView.setVisibility(VISIBLE);
                        customTitleView.titleTextView.setText(StringUtils2.nullToEmpty(whi.getTitle()));
                    }
                    if (titleView != null) {
                        titleView.setTitle(StringUtils2.nullToEmpty(whi.getTitle()));
                    }
                }
            } else {
                if (isFinishOnBack) {
                    ((Activity) getContext()).finish();
                }
            }
        } catch (Throwable e) {
            // on failure the page is still closed when requested
            try {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
            if (isFinishOnBack) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Uses the app-wide finishOnBack setting, then always restores the web view over the error
     * image, even when the Activity is finishing.
     */
    public void goBackOrFinish() {
        if (AppConstants.finishOnBack) {
            goBackOrFinish(true);
        } else {
            goBackOrFinish(false);
        }
        errorImage.setVisibility(View.GONE);
        pullRefreshView.setVisibility(View.VISIBLE);
    }

    public void setAppid(String appid) {
        // The app id is stored on the jsapi object attached to the web view.
        webView.getJsapi().mAppId = appid;
    }

    public boolean hasHomePage() {
        return !TextUtils.isEmpty(webView.getJsapi().getHomePage());
    }

    /**
     * Loads through WebUrlLauncher with cookies; hasHomePage reports whether there is a URL to
     * load.
     */
    public void loadHomePage() {
        WebUrlLauncher.loadUrlWithCookies(webView, webView.getJsapi().getHomePage());
    }

    public boolean hasHelpUrl() {
        return !TextUtils.isEmpty(webView.getJsapi().getHelpUrl());
    }

    public void loadHelpPage() {
        WebUrlLauncher.loadUrlWithCookies(webView, webView.getJsapi().getHelpUrl());
    }

    public String getCurrUrl() {
        return webView.lastLoadedUrl;
    }

    /**
     * The same TitleView goes to this view, the chrome client and the jsapi, so every source of
     * title changes updates the same bar.
     */
    public void setTitleV(TitleView titleView) {
        this.titleView = titleView;
        chromeClient.titleView = titleView;
        webView.getJsapi().setmTitleView(titleView);
    }

    /**
     * The custom title is shared the same way, and the current rightAlwaysShown value is copied
     * into both the web view and the jsapi.
     */
    public void setmCustomWebTitleV(CustomWebTitleView customTitleView) {
        this.customTitleView = customTitleView;
        chromeClient.customWebTitleView = customTitleView;
        webView.getJsapi().setmCustomWebTitleView(customTitleView);
        // 오른쪽 텍스트는 항상 표시됩니다.
        webView.customTitleDisabled = this.rightAlwaysShown;
        webView.getJsapi().rightAlwaysShown = rightAlwaysShown;
    }

    public void resumeWebView() {
        webView.onResume();
    }

    public void pauseWebView() {
        webView.onPause();
    }

    /**
     * Does nothing when AppConstants.keepWebData is true. The two steps are in separate try
     * blocks, so a failure deleting the databases does not skip clearing the cache.
     */
    public void clearWebData() {
        if (AppConstants.keepWebData == false) {
            // 데이터베이스 파일 삭제
            try {
                getContext().deleteDatabase("webview.db");
                getContext().deleteDatabase("webviewCache.db");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // 클리어 캐시
            try {
                // Removes the inflated content from this layout; the web view is then cleared and
                // pointed at a blank page, so later calls on this view act on detached children.
                removeAllViews();
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
