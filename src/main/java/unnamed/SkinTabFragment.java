/*
 * Shows one tab as a web page, set up from the SkinButtonBean in the fragment arguments and from
 * the cached skin config. onCreate registers app listeners and a broadcast receiver, and onDestroy
 * removes them. onCreateView inflates the view only once, then loadButtonPage loads the page and
 * calls loadTab, which passes each configured button to setupTitleButton. setupTitleButton records
 * buttons per title slot; onClick later launches them. Sync results, web-app changes, server
 * responses and the enterprise-change broadcast post DO_RESET to the handler, which reloads the
 * page on its looper; a cache-clear request posts RESET_WEB_SOH.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.MoreFragmentActivity;
import com.ralreno.oncon.activity.OrganizationFragmentActivity;
import com.ralreno.oncon.activity.WebFragmentActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Tab切换的Webkit
 */
public class SkinTabFragment extends LockGuardFragment implements RefreshCallback, NotiListener, DataChangeListener, OnNotiReceiver.NotiListener {

    public MyWebView webView;    // 封装的web基类
    public CustomWebTitleView titleView;    // 封装的WebView的标题

    /**
     * Taken from the fragment arguments under "skinparserbuttonbean" each time loadButtonPage runs.
     */
    public SkinButtonBean buttonBean = null;
    /**
     * Re-read from CacheStore on each loadButtonPage; it is null if nothing is cached.
     */
    private SkinConfig skinConfig = null;
    /**
     * The tab looked up by the bean's tabId during the most recent loadTab.
     */
    private SkinTab skinTab = null;

    private View rootView;
    private String url;// link部分地址
    private String pageUrl;// url请求入口地址
    /**
     * The last button passed to setupTitleButton; a right-slot click launches it when no button
     * was set for that slot.
     */
    private SkinButtonBean currentButton;
    /**
     * The three slot fields are only ever assigned, never cleared, so after a reload a slot keeps
     * its old button when the new config sets nothing for it.
     */
    private SkinButtonBean leftSlotButton;
    private SkinButtonBean centerSlotButton;
    private SkinButtonBean rightSlotButton;
    /**
     * Created in onCreateView before loadButtonPage, which needs it for download-type buttons.
     */
    private MoreAppManager urlLoader;

    /**
     * Built at field initialization, so it uses the Looper of the thread that constructs the
     * fragment.
     */
    private WebHandler handler = new WebHandler(this);
    private LinearLayout topLayout; // 顶部Layout
    /**
     * Created on first use in showScanMenu and reused afterwards.
     */
    private AppPopupMenu scanMenu;
    /**
     * Kept from onCreate so onDestroy can unregister the receiver on the same activity.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // onDestroy removes these listeners under the same two keys, so both sides must change
        // together.
        MyApplication.getInstance().addListener("LISTENER_SYNC_WEB_APP", this);
        MyApplication.getInstance().addListener("LISTENER_WEBVIEW", this);
        IntentFilter myFilter2 = new IntentFilter();
        myFilter2.addAction("ONCON_MYENTER_CHANGEED");
        notiReceiver = new OnNotiReceiver();
        notiReceiver.addNotiListener("ONCON_MYENTER_CHANGEED", this);
        // This receiver delivers ONCON_MYENTER_CHANGEED to finishNoti; onDestroy unregisters it.
        activity.registerReceiver(notiReceiver, myFilter2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept rootView is detached from its old parent first, because a view with a parent
        // cannot be added to another one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Runs once per fragment. Order matters: initViews binds titleView and webView, and
            // urlLoader must exist before loadButtonPage, whose download branch uses it.
            rootView = inflater.inflate(
                    R.layout.activity_tab_web, container, false);

            initViews(rootView);
            urlLoader = new MoreAppManager(getActivity());
            bindClickListeners();
            loadButtonPage();

        }
        // Set on every onCreateView so the window resizes for the keyboard while this tab is
        // shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Everything runs inside one try block, so if one step throws (for example unregistering a
        // receiver that is not registered), the remaining steps are skipped and only a stack trace
        // is printed.
        try {
            super.onDestroy();
            if (webView != null) {
                webView.clearWebData();
            }
            MyApplication.getInstance().removeListener("LISTENER_SYNC_WEB_APP", this);
            MyApplication.getInstance().removeListener("LISTENER_WEBVIEW", this);
            activity.unregisterReceiver(notiReceiver);
            topLayout.removeAllViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View中的组件变量
     */
    public void initViews(View view) {
        titleView = (CustomWebTitleView) view
                .findViewById(R.id.title);
        //根据配置参数 是否隐藏title bar
        if (!AppConstants.showTitleBar) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        // The title view stays bound even when hidden, so the code below can still set its icons.
        webView = (MyWebView) view.findViewById(R.id.tab_webview);

        topLayout = (LinearLayout) view.findViewById(R.id.topLayout);

        webView.rightAlwaysShown = true;
        webView.setmCustomWebTitleV(titleView);

        // Pull-to-refresh is enabled only in ALL_PAGE_REFRESH mode; a title tap still calls
        // setRefreshing in either mode.
        if (AppConstants.refreshMode == AppConstants.RefreshMode.ALL_PAGE_REFRESH) {
            webView.pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            webView.pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // 增加nfc
        if (AppConstants.nfcEnabled) {
            // Puts the NFC icon in the right slot; with nfcEnabled, onClick shows the scan menu
            // for that slot instead of a configured button.
            titleView.setRightViewOfRightLL(R.drawable.ic_nfc);
        }
        String modeName = webView.pullRefreshView.getMode().name();
        LogUtil.debug(AppConstants.LOG_TAG, "Mode name ======= " + modeName);
    }

    /**
     * 读取按钮配置，设置标题并加载对应页面
     */
    public void loadButtonPage() {
        try {
            //取皮肤配置数据
            skinConfig = (SkinConfig) CacheStore.get(SkinFileManager.CONFIG_KEY, MyApplication.getInstance());
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                buttonBean = (SkinButtonBean) mBundle.get("skinparserbuttonbean");
                if (buttonBean != null) {
                    url = buttonBean.link;

                    // The title text is shown only when the bean has a link, and comes from
                    // resolving titleKey as a string resource name.
                    if (!StringUtils2.isEmpty(url)) {
                        titleView.titleTextView.setVisibility(View.VISIBLE);
                        ResourceLookup resource = new ResourceLookup(getActivity(), "string");
                        titleView.titleTextView.setText(ResourceManager.getInstance().getText(resource.getResourceId(buttonBean.titleKey)));
                    }

                    if (TabTypes.TYPE_LINK.equals(buttonBean.type))// 获取链接地址
                    {
                        pageUrl = buttonBean.entryUrl;
                        if (!StringUtils2.isEmpty(pageUrl)) {
                            // Finds the logged-in user's member record by enterprise code and
                            // normalized account; when found, its extraParams go into the URL
                            // template, otherwise an empty string is used.
                            String myAccount = StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount());

                            ContactDao cd = new ContactDao(AccountManager.getInstance().getUserId());// 获取当前登录用户的联系人信息

                            AppRequestParams contact = cd.findMemberByEnterCodeAndMobile(AccountManager.getInstance().getEnterpriseCode(), myAccount);
                            if (contact != null) {
                                String fillParam = buttonBean.params;
                                // A null or empty params value is passed to fillUrlTemplate as "".
                                if (!TextUtils.isEmpty(fillParam)) {
                                    pageUrl = WebUrlLauncher.fillUrlTemplate(pageUrl, fillParam, getActivity(), "", contact.extraParams);
                                } else {
                                    pageUrl = WebUrlLauncher.fillUrlTemplate(pageUrl, "", getActivity(), "", contact.extraParams);
                                }
                                WebUrlLauncher.loadUrlWithCookies(webView, pageUrl);
                            } else {
                                pageUrl = WebUrlLauncher.fillUrlTemplate(pageUrl, "", getActivity(), "", "");
                                WebUrlLauncher.loadUrlWithCookies(webView, pageUrl);
                            }
                        }
                    } else if (TabTypes.TYPE_DOWNLOAD.equals(buttonBean.type))// 下载应用并且动态加载
                    {
                        String appUrl = buttonBean.appUrl;// app下载地址
                        if (!TextUtils.isEmpty(appUrl)) {
                            // Download-type tabs open appUrl in the inner web view through
                            // urlLoader instead of filling a URL template.
                            urlLoader.openInWebView(getActivity(), webView.webView, appUrl);
                        }
                    }
                    // 加载场景按钮控件
                    String mTab = buttonBean.tabId;
                    // Runs for every non-null bean whatever its type, so the title buttons are set
                    // up even when no page was loaded.
                    loadTab(skinConfig, mTab);
                }
            }
        } catch (Exception e) {
            // Any failure stops the rest of the load, and only a stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * 给界面事件绑定监听器
     */
    private void bindClickListeners() {
        // All six title areas send their clicks to this fragment's onClick, which switches on the
        // view id.
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLLeft).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLCenter).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Center_Txt).setOnClickListener(this);
    }

    /**
     * 加载Tab内容
     *
     * @param sc
     * @param mTab
     */
    public void loadTab(SkinConfig sc, String mTab) {
        // An empty tab id leaves the title buttons as they are. sc must be non-null here, or the
        // call throws into loadButtonPage's catch.
        if (!StringUtils2.isEmpty(mTab)) {
            // 获取tab信息
            skinTab = sc.tabs.get(mTab);
            // The tab lookup uses the tabId string as the map key.
            if (skinTab != null && skinTab.buttons != null && skinTab.buttons.size() > 0) {
                // 获取按钮个数
                LinkedHashMap<String, SkinButtonBean> lp = skinTab.buttons;
                if (lp != null && lp.size() > 0) {

                    // A LinkedHashMap iterates in insertion order, so a later button for the same
                    // slot overwrites an earlier one, and currentButton ends up as the last button
                    // in the map.
                    for (String obj : lp.keySet()) {
                        SkinButtonBean btb = lp.get(obj.toString());
                        if (btb == null) {
                            continue;
                        }
                        // 加载不同平台的按钮
                        if (TabTypes.TYPE_LINK.equals(btb.type) // 获取链接地址
                                || TabTypes.TYPE_DOWNLOAD.equals(btb.type) // 下载应用并且动态加载
                                ) {
                            setupTitleButton(btb);
                        } else if (TabTypes.FUNC_FRIENDS.equals(btb.function)) {// 好友
                            setupTitleButton(btb);
                        } else if (TabTypes.FUNC_MESSAGES.equals(btb.function)) {// 消息
                            setupTitleButton(btb);
                        } else if (TabTypes.FUNC_APPS.equals(btb.function)) {// 应用
                            setupTitleButton(btb);
                        } else if (TabTypes.FUNC_SETTINGS.equals(btb.function)) {// 设置
                            setupTitleButton(btb);
                        } else {
                            setupTitleButton(btb);
                        }

                    }
                }
            }
        }
    }

    /**
     * Navigation 的按钮设置
     *
     * @param bn
     */
    private void setupTitleButton(SkinButtonBean bn) {
        // Overwritten on each call; each right slot also keeps the button set for it.
        currentButton = bn;
        // A left-position button only gets the left icon and is stored in no slot field. rightSlot
        // is checked before POSITION_RIGHT, and a right-position button without a slot takes the
        // right slot. A button matching none of these only updates currentButton.
        if (TabTypes.POSITION_LEFT.equals(bn.position)) {
            titleView.setLeftViewOfLeftLL(R.drawable.custom_webtitle_left_img);
        } else if (TabTypes.SLOT_LEFT.equals(bn.rightSlot)) {
            leftSlotButton = bn;
            titleView.setLeftViewOfRightLL(R.drawable.custom_webtitle_right_img_left);
        } else if (TabTypes.SLOT_CENTER.equals(bn.rightSlot)) {
            centerSlotButton = bn;
            titleView.setCenterViewOfRightLL(R.drawable.custom_webtitle_right_img_center);
        } else if (TabTypes.SLOT_RIGHT.equals(bn.rightSlot)) {
            rightSlotButton = bn;
            titleView.setRightViewOfRightLL(R.drawable.custom_webtitle_right_img_right);
        } else if (TabTypes.POSITION_RIGHT.equals(bn.position)) {
            rightSlotButton = bn;
            titleView.setRightViewOfRightLL(R.drawable.custom_webtitle_right_img_right);
        }
        // 消息个数
        if (TabTypes.FUNC_MESSAGES.equals(bn.function)) {
            // The unread count is read only when the button is set up, so the badge changes only
            // on the next reload. Example: 5 unread and a center-slot button give setBadgeCount(3,
            // 5).
            int messageCount = StatisticsManager.getInstance().getUnreadCount();
            if (messageCount > 0) {
                if (TabTypes.POSITION_LEFT.equals(bn.position)) {
                    titleView.setBadgeCount(0, messageCount);
                } else if (TabTypes.SLOT_LEFT.equals(bn.rightSlot)) {
                    titleView.setBadgeCount(2, messageCount);
                } else if (TabTypes.SLOT_CENTER.equals(bn.rightSlot)) {
                    titleView.setBadgeCount(3, messageCount);
                } else if (TabTypes.SLOT_RIGHT.equals(bn.rightSlot)) {
                    titleView.setBadgeCount(4, messageCount);
                } else if (TabTypes.POSITION_RIGHT.equals(bn.position)) {
                    titleView.setBadgeCount(4, messageCount);
                }
            }
        }
    }

    OnNotiReceiver notiReceiver;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Link, built-in and download types open WebFragmentActivity; other buttons choose a screen by
     * function, and an unmatched function or a null button does nothing.
     */
    private void launchButton(SkinButtonBean bn) {
        if (bn != null) {

            if (TabTypes.TYPE_LINK.equals(bn.type) // 获取链接地址
                    || TabTypes.TYPE_BUILTIN.equals(bn.type) // 使用系统内置应用跳转
                    || TabTypes.TYPE_DOWNLOAD.equals(bn.type) // 下载应用并且动态加载
                    ) {

                Bundle bundle = new Bundle();
                // Same key that loadButtonPage reads, so the opened screen shows this button's page.
                bundle.putSerializable("skinparserbuttonbean", bn);
                Intent intent = new Intent(getActivity(), WebFragmentActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (TabTypes.FUNC_FRIENDS.equals(bn.function)) {// 好友
                startActivity(new Intent(getActivity(), OrganizationFragmentActivity.class));
            } else if (TabTypes.FUNC_MESSAGES.equals(bn.function)) {// 消息
                startActivity(new Intent(getActivity(), IMListFragmentActivity.class));
            } else if (TabTypes.FUNC_APPS.equals(bn.function)) {// 应用
                startActivity(new Intent(getActivity(), AppCenterNewFragmentActivity.class));
            } else if (TabTypes.FUNC_SETTINGS.equals(bn.function)) {// 设置
                startActivity(new Intent(getActivity(), MoreFragmentActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.yxTitle_Right_LL_RLRight:
                // nfc开启时显示浮层，否则按按钮配置跳转
                if (AppConstants.nfcEnabled) {
                    showScanMenu();
                } else {
                    // Falls back to currentButton when the slot was never set. Example: if the
                    // config only set the left slot, tapping the right slot with NFC off launches
                    // the last button set up.
                    launchButton(rightSlotButton != null ? rightSlotButton : currentButton);
                }
                break;
            case R.id.yxTitle_Right_LL_RLLeft:
                launchButton(leftSlotButton != null ? leftSlotButton : currentButton);
                break;
            case R.id.yxTitle_Right_LL_RLCenter:
                launchButton(centerSlotButton != null ? centerSlotButton : currentButton);
                break;
            /** 左边按钮 */
            case R.id.yxTitle_Left_LL_RL:
                // The back area either goes back in the page history or finishes, as
                // goBackOrFinish decides.
                webView.goBackOrFinish();
                break;
            case R.id.yxTitle_Left_LL_TV:
                if (webView.canGoBack()) {
                    // Jumps straight to the first history entry; at index 3 this passes -3 and
                    // lands on entry 0. canGoBack keeps this from running with nothing to go back
                    // to.
                    webView.webView.goBackOrForward(-webView.webView.copyBackForwardList().getCurrentIndex());
                }
                break;
            case R.id.yxTitle_Center_Txt: // 标题
                // Tapping the title starts a pull refresh by code.
                webView.pullRefreshView.setRefreshing();
                break;

            default:
                break;
        }
    }

    /**
     * 增加浮层
     */
    private void showScanMenu() {
        if (scanMenu == null) {
            scanMenu = new AppPopupMenu(getActivity());
        }
        // The listener is set again on each show; each menu action also dismisses the menu after
        // starting its screen.
        scanMenu.setOnItemClickListener(new AppPopupMenu.PopupItemListener() {

            @Override
            public void onItemClick(int resid) {
                if (resid == R.id.scan_TV) {
                    // Scanning is recorded in analytics before the capture screen opens.
                    Analytics.track(MyApplication.getInstance(), ActionCodes.SCAN, null, null);
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                    scanMenu.dismiss();
                } else if (resid == R.id.chip_TV) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The chip entry opens nfcUrl in WebViewActivity, titled with nfc_title.
                    intent.putExtra("url", AppConstants.nfcUrl);
                    LogUtil.debug(AppConstants.LOG_TAG, "url: ===== " + AppConstants.nfcUrl);
                    intent.putExtra("title", getActivity().getResources().getString(
                            R.string.nfc_title));
                    getActivity().startActivity(intent);
                    scanMenu.dismiss();
                }
            }
        });
        // 显示对话框
        scanMenu.show(topLayout);
    }

    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        // Only the enterprise-change action triggers a reload; other actions go only to the
        // superclass.
        if ("ONCON_MYENTER_CHANGEED".equals(action)) {
            // 切换我的企业
            handler.sendEmptyMessage(DO_RESET);
        }
    }

    private final static int DO_RESET = 1002;
    private final static int RESET_WEB_SOH = 1001;

    /**
     * Looks up the fragment through a weak reference, and runs reloads and cache clearing on the
     * handler's looper, so callbacks from other threads only post messages.
     */
    class WebHandler extends Handler {
        WeakReference<SkinTabFragment> ref;

        WebHandler(SkinTabFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            SkinTabFragment activity = ref.get();
            switch (msg.what) {
                case DO_RESET:
                    // Reloads the page and title buttons, then ends any pull-refresh spinner that
                    // is showing.
                    activity.loadButtonPage();

                    activity.webView.pullRefreshView.onRefreshComplete();

                    break;
                case RESET_WEB_SOH:
                    try {
                        // Deletes the web view database files and clears the inner web view's
                        // history and cache; any failure is only printed.
                        activity.getContext().deleteDatabase("webview.db");
                        activity.getContext().deleteDatabase("webviewCache.db");
                        activity.webView.webView.clearHistory();
                        activity.webView.webView.clearCache(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onSyncFinished() {
        // This callback, like the two that follow, only posts a message so the reload runs on the
        // handler's looper.
        handler.sendEmptyMessage(DO_RESET);
    }

    @Override
    public void onWebAppChanged() {
        handler.sendEmptyMessage(DO_RESET);
    }

    @Override
    public void onClearWebCache() {
        // Clearing the cache posts its own message, RESET_WEB_SOH, rather than a reload.
        handler.sendEmptyMessage(RESET_WEB_SOH);
    }

    @Override
    public void onServerResponse(ApiResult result) {
        // A server response reloads the tab whatever the result holds.
        handler.sendEmptyMessage(DO_RESET);
    }
}
