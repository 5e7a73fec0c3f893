/*
 * Shows the app center screen: a banner carousel, an app grid grouped under titles, an
 * organisation name that opens an organisation picker, and, when no usable company is selected, a
 * web page in place of the native store. onCreateView builds the view once, then refreshData loads
 * banners, apps, categories and profile data, each loader choosing between a local cache and a
 * background server request by the age of its last sync time. Background threads hand their
 * results back through runOnUiThread or numbered messages to the two Handler subclasses, which
 * redraw the banner, the grid or the category area. Broadcast receivers and application listeners
 * registered in registerListeners feed app, company, dialog and package events back into the same
 * refresh paths, and onDestroy unregisters them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.appad.widget.ViewFlow;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.activity.EnterpriseBusiOpenActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.MyAppSticklyGridHeadersView;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用中心Fragment
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "InflateParams"})
public class AppCenterFragment extends LockGuardFragment implements AdapterView.OnItemClickListener, AppChangeListener, NotiListener {

    // Inflated once and kept across onCreateView calls, so later calls reuse it instead of
    // rebuilding the screen and registering everything again.
    private View rootView;
    private FragmentBaseActivity host;

    // title变量
    private LinearLayout topLayout;
    private CustomWebTitleView titleView;
    private LinearLayout classLayout;

    // banner变量
    private ViewFlow adViewFlow;
    BannerAdapter bannerAdapter;
    // Refilled in place by both the cache load and the server load; refreshBanner reads its size
    // to configure the carousel.
    private ArrayList<BannerItem> bannerList = new ArrayList<BannerItem>();

    // 非全浏览区域变量
    private PullToRefreshScrollView refreshLayout;

    private LinearLayout webLayout;
    private MyWebView webView;

    // 应用区域变量
    private TextView companyNameView;
    private MyAppSticklyGridHeadersView appGrid;
    private AppCenterAdapter appAdapter;

    private String companyId, userId;
    private String companyName;

    private MoreAppManager appManager;
    private AppStatsReporter statsReporter;
    private OrgDao classCacheDao;

    private AppPopupMenu popupMenu;

    // Flat list of apps that the grid shows; refreshApps clears and refills it, unwrapping each
    // AppGroup into its apps.
    private List<Object> appList = new ArrayList<Object>();
    // Group titles from appManager.getAppList; each one adds one title height to the grid height
    // computed in refreshAppGrid.
    private ArrayList<Object> appTitles = new ArrayList<Object>();
    // Keyed by package name. Notices add, replace or remove entries and then send message 4, whose
    // refreshApps call refills the map from appManager.getAllApps.
    private HashMap<String, AppInfoEntry> appInfoMap = new HashMap<String, AppInfoEntry>();

    private ArrayList<ClassItem> classList = new ArrayList<ClassItem>();

    private OnNotiReceiver dialogReceiver;
    private OnNotiReceiver companyChangeReceiver;
    private OnNotiReceiver appChangeReceiver;
    private OnNotiReceiver enterChangeReceiver;
    // Refilled on the main thread from the background scan in loadInstalledPackages; handed to the
    // adapter when the adapter is first built.
    private List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();

    // True while the fragment is resumed and not hidden; loadAppList also sets it false when a
    // stale app list is resynced.
    private boolean resumed = false;
    // Kept so that loadInstalledPackages starts a new scan only when no earlier scan is still
    // running.
    private Thread installThread;

    private BroadcastReceiver packageReceiver;

    // Both handlers are built during field initialisation with no Looper argument, so they run on
    // the looper of the thread that constructs the fragment; MessageHandler reaches the fragment
    // through a weak reference.
    private MessageHandler messageHandler = new MessageHandler(this);
    private PackageEventHandler packageHandler = new PackageEventHandler();

    // On a repeat call the kept view is detached from its old parent, since a View that already
    // has a parent cannot be added again; only the first call inflates and wires things. The order
    // matters: bindViews fills the view fields that refreshData writes to, registerListeners looks
    // up views in rootView, and refreshWebOrStore uses the companyId that refreshData has just
    // read.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_new_app_centre, container, false);
            host = (FragmentBaseActivity) getActivity();

            appManager = new MoreAppManager(host);
            // statsReporter holds the banner and class caches and their sync times; classCacheDao
            // supplies the organisation list that decides whether the company name is shown.
            statsReporter = new AppStatsReporter(AccountManager.getInstance().getUserId());
            classCacheDao = new OrgDao(AccountManager.getInstance().getUserId());

            bindViews(rootView);
            refreshData(false);
            registerListeners();
            refreshWebOrStore();
        }

        // Checked on every call, so a host started with needBack true shows the back icon even
        // when the view is reused.
        if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("needBack", false)) {
            titleView.setLeftViewOfLeftLL(R.drawable.ic_back);
        }
        return rootView;
    }

    // Only looks up views and sets listeners: a pull starts AppRefreshHelper.refresh, and the pull
    // animation is ended later by message 7 from onServerResponse.
    public void bindViews(View rootView) {
        titleView = (CustomWebTitleView) rootView.findViewById(R.id.title);
        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);

        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);

        webLayout = (LinearLayout) rootView.findViewById(R.id.appcenter_webLayout);
        webView = (MyWebView) rootView.findViewById(R.id.webview);

        companyNameView = (TextView) rootView.findViewById(R.id.appcentre_org_name);

        adViewFlow = (ViewFlow) rootView.findViewById(R.id.ad_viewflow);
        classLayout = (LinearLayout) rootView.findViewById(R.id.app_class_layout);

        // 刷新控件
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                AppRefreshHelper.refresh();
            }
        });

        appGrid = (MyAppSticklyGridHeadersView) rootView.findViewById(R.id.myapp);

        // With NFC enabled the right title button gets the NFC icon, and onClick then opens the
        // popup menu instead of going straight to the scanner.
        if (AppConstants.nfcEnabled) {
            titleView.setRightViewOfRightLL(R.drawable.ic_nfc);
        }
    }

    // Only a status of "0" is inspected: a non-empty list sends message 8, which forces every
    // loader to fetch again, while an empty or null list sends message 3, which shows the
    // missing-company toast. Message 7 is sent in every case, including a null result, so the
    // pull-to-refresh spinner always stops.
    @Override
    public void onServerResponse(ApiResult result) {
        if (result != null && "0".equals(result.getStatus())) {
            ArrayList<BannerItem> list = (ArrayList<BannerItem>) result.getValue();
            if (list != null && list.size() > 0) {
                messageHandler.sendEmptyMessage(8);
            } else {
                messageHandler.sendEmptyMessage(3);
            }
        }
        messageHandler.sendEmptyMessage(7);
    }

    /**
     * 描述:刷新全部数据
     */
    public void refreshData(boolean reload) {
        // Sets the carousel's time span before any banner load can start its automatic flow.
        adViewFlow.setTimeSpan(10000L);

        // Null preference values become empty strings, so the string comparisons below and in
        // later loaders need no null checks.
        companyId = StringUtils2.nullToEmpty(MyApplication.getInstance().preferences.getCompanyId());
        userId = StringUtils2.nullToEmpty(AccountManager.getInstance().getUserId());
        companyName = StringUtils2.nullToEmpty(MyApplication.getInstance().preferences.getCompanyName());

        if (StringUtils2.isEmpty(companyName)) {
            companyNameView.setVisibility(View.VISIBLE);
            companyNameView.setText(getResources().getString(R.string.company_null));
        } else {
            // Company id 9999 is treated like having no company unless
            // AppConstants.allowDefaultCompanyStore is set; the same test appears in
            // refreshWebOrStore and loadAppList.
            if ("9999".equals(companyId) && !AppConstants.allowDefaultCompanyStore) {
                companyNameView.setVisibility(View.VISIBLE);
                companyNameView.setText(getResources().getString(R.string.company_null));
            } else {
                // With exactly one cached organisation the name is hidden, since tapping it only
                // opens the organisation picker; with several it shows the current name. A null
                // list leaves the view as it was.
                ArrayList<OrgRecord> companyList = classCacheDao.getAllOrgs();

                if (companyList != null) {
                    if (companyList.size() == 1) {
                        companyNameView.setVisibility(View.GONE);
                    } else {
                        companyNameView.setVisibility(View.VISIBLE);
                        companyNameView.setText(companyName);
                    }
                }
            }
        }

        // Runs after the header so that loadAppList sees the companyId read above.
        loadAllData(reload);
    }

    // Each loader decides on its own between cache and server; refresh true makes the banner, app
    // and category loaders skip their caches.
    private void loadAllData(boolean refresh) {
        loadBannerCache(refresh);
        loadAppList(refresh);
        loadClassCache(refresh);
        ProfileLoader.load(refresh);
    }

    // Reached on the main thread through messages 2 and 3 or right after a cache load. The side
    // buffer follows the item count, the adapter is built once and afterwards only notified, and
    // the view jumps back to the first banner. With zero or one banner the automatic flow stops,
    // since there is nothing to cycle through; two or more start it.
    private void refreshBanner() {
        int count = bannerList.size();
        adViewFlow.setmSideBuffer(count);

        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(host, bannerList);
            adViewFlow.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.notifyDataSetChanged();
        }
        adViewFlow.setSelection(0);

        if (count <= 1) {
            adViewFlow.stopAutoFlow();
        } else {
            adViewFlow.startAutoFlow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // The menu object is built once, but its item listener is set again on every show. Scan logs
    // the scan action and opens the barcode scanner; the chip entry opens WebViewActivity at
    // AppConstants.chipUrl with the NFC title. Either choice dismisses the menu; any other id
    // leaves it open.
    private void showPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new AppPopupMenu(getActivity());
        }
        popupMenu.setOnItemClickListener(new AppPopupMenu.PopupItemListener() {
            @Override
            public void onItemClick(int resId) {
                if (resId == R.id.scan_TV) {// 扫一扫
                    Analytics.track(MyApplication.getInstance(), ActionCodes.SCAN, null, null);
                    Intent intent = new Intent(host, CaptureActivity.class);
                    startActivity(intent);
                    popupMenu.dismiss();
                } else if (resId == R.id.chip_TV) {// 刷手机

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);

                    intent.putExtra("url", AppConstants.chipUrl);
                    Logger.debug(AppConstants.LOG_TAG, "url: ===== " + AppConstants.chipUrl);
                    intent.putExtra("title", getActivity().getResources().getString(R.string.nfc_title));

                    getActivity().startActivity(intent);
                    popupMenu.dismiss();
                }
            }
        });
        popupMenu.show(topLayout);
    }

    // Rebuilds titles, app info and the app list from MoreAppManager and then redraws the grid; it
    // runs from message 4. Both it and refreshAppGrid lock the fragment, so a redraw triggered by
    // message 9 waits for a rebuild in progress.
    private synchronized void refreshApps() {

        System.out.println(AppCenterFragment.class.getName() + ":refreshApp=============1");
        companyName = StringUtils2.nullToEmpty(MyApplication.getInstance().preferences.getCompanyName());

        appTitles.clear();
        appTitles.addAll(appManager.getAppList());

        System.out.println(AppCenterFragment.class.getName() + ":refreshApp=============2");
        appInfoMap.clear();
        appInfoMap.putAll(appManager.getAllApps());

        appList.clear();
        System.out.println(AppCenterFragment.class.getName() + ":refreshApp=============3");
        // In two or more groups queryApps gives each group with its apps; the grid shows each
        // group as a section of its apps.
        for (Object item : appManager.queryApps(MyApplication.getInstance().preferences.getCompanyId(), AccountManager.getInstance().getUserId(), null)) {
            // AppGroup entries are replaced by their apps and any other entry is added as it is,
            // so appList ends up holding no AppGroup objects.
            if (item instanceof AppGroup) {
                appList.addAll(((AppGroup) item).apps);
            } else {
                appList.add(item);
            }
        }

        System.out.println(AppCenterFragment.class.getName() + ":refreshApp=============4");

        refreshAppGrid();
    }

    // The first call builds the adapter from the fragment's collections and wires click,
    // long-click and change callbacks; later calls reload user info and notify. The collections
    // are cleared and refilled rather than replaced, so these fields keep the same objects the
    // adapter was given.
    private synchronized void refreshAppGrid() {
        if (appAdapter == null) {
            appAdapter = new AppCenterAdapter<Object>(getActivity(), appList, appTitles, appInfoMap, installedPackages);
            // When the adapter reports a change, success reruns refreshData without forcing server
            // fetches and shows the deleted toast; failure only shows the failure toast.
            appAdapter.changeListener = new AppCenterAdapter.ChangeListener() {
                @Override
                public void onChanged(boolean success) {
                    if (success) {
                        refreshData(false);
                        showToast(R.string.delete_app_seccess);
                    } else {
                        showToast(R.string.delete_app_fail);
                    }
                }
            };
            appAdapter.loadUserInfo();
            appGrid.setAdapter(appAdapter);
            appGrid.setOnItemClickListener(appAdapter.itemClickListener);
            appGrid.setOnItemLongClickListener(appAdapter.itemLongClickListener);
        } else {
            appAdapter.loadUserInfo();
            appAdapter.notifyDataSetChanged();
        }

        System.out.println(AppCenterFragment.class.getName() + ":refreshAppAdapter=============5");

        // The grid gets an explicit height: rows times the item height plus one title height per
        // group title. For example 3 rows at 80 px and 2 titles at 30 px give 3*80 + 2*30 = 300
        // px.
        ViewGroup.LayoutParams params = appGrid.getLayoutParams();
        params.height = appAdapter.getRowCount() * getActivity().getResources().getDimensionPixelSize(R.dimen.appcenter_item_height) + appTitles.size() * getActivity().getResources().getDimensionPixelSize(R.dimen.appcenter_item_title_height);
        appGrid.setLayoutParams(params);

        System.out.println(AppCenterFragment.class.getName() + ":refreshAppAdapter=============6");
    }

    private void refreshClasses() {

    }

    // Each OnNotiReceiver is tied to one action and calls finishNoti on this fragment; all four
    // are registered on the host activity and unregistered from it in onDestroy. onCreateView
    // calls this only on the first inflation, which keeps one registration per receiver.
    public void registerListeners() {
        appChangeReceiver = new OnNotiReceiver();
        appChangeReceiver.addNotiListener("ONCON_MYAPP_CHANGEED", AppCenterFragment.this);

        IntentFilter appFilter = new IntentFilter("ONCON_MYAPP_CHANGEED");
        host.registerReceiver(appChangeReceiver, appFilter);

        enterChangeReceiver = new OnNotiReceiver();
        enterChangeReceiver.addNotiListener("ONCON_MYENTER_CHANGEED", AppCenterFragment.this);

        IntentFilter enterFilter = new IntentFilter("ONCON_MYENTER_CHANGEED");
        host.registerReceiver(enterChangeReceiver, enterFilter);

        companyChangeReceiver = new OnNotiReceiver();
        companyChangeReceiver.addNotiListener("ONCON_MYCOMMANY_CHANGEED", AppCenterFragment.this);

        IntentFilter receiver = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
        host.registerReceiver(companyChangeReceiver, receiver);

        dialogReceiver = new OnNotiReceiver();
        dialogReceiver.addNotiListener("ONCON_NOTI_DIALOG", AppCenterFragment.this);

        IntentFilter filter = new IntentFilter("ONCON_NOTI_DIALOG");
        host.registerReceiver(dialogReceiver, filter);

        // All these ids route to onClick below; yxTitle_Left_LL has no branch there and is handled
        // only by super.onClick.
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.appcentre_org_name).setOnClickListener(this);

        rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);
        rootView.findViewById(R.id.add_app).setOnClickListener(this);
        rootView.findViewById(R.id.app_add).setOnClickListener(this);
        rootView.findViewById(R.id.app_manage).setOnClickListener(this);

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A package broadcast's data string has the form package:<name>, and the prefix
                // package: is eight characters long, so substring(8) leaves the bare package name.
                String packageName = intent.getDataString().substring(8);

                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // Installs and removals both send a message that rescans installed packages;
                    // codes 6 and 7 here belong to PackageEventHandler, not MessageHandler.
                    packageHandler.obtainMessage(6, packageName).sendToTarget();
                }
                //监听应用卸载
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    packageHandler.obtainMessage(7, packageName).sendToTarget();
                }
            }
        };

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme or it
        // matches none of them.
        packageFilter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, packageFilter);

        // Both listener keys are removed again in onDestroy.
        MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", AppCenterFragment.this);
        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", AppCenterFragment.this);
    }

    // Every step runs inside one try, so an exception from any step is printed, and the steps
    // after it are skipped instead of crashing the teardown.
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            if (appChangeReceiver != null) host.unregisterReceiver(appChangeReceiver);
            if (enterChangeReceiver != null) host.unregisterReceiver(enterChangeReceiver);
            if (companyChangeReceiver != null) host.unregisterReceiver(companyChangeReceiver);
            if (dialogReceiver != null) host.unregisterReceiver(dialogReceiver);

            MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", AppCenterFragment.this);
            MyApplication.getInstance().removeListener("LISTENER_SYNC_COMPANYLIST", AppCenterFragment.this);
            if (packageReceiver != null) {
                getActivity().unregisterReceiver(packageReceiver);
            }

            topLayout.removeAllViews();
            webView.clearWebData();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // App-list changes rerun refreshData without a forced fetch and hide the wait dialog shown by
    // showWaitAndReload; enterprise changes switch between web and store views; the dialog notice
    // reloads user info once the adapter exists. The company-change action registered above
    // reaches only super.finishNoti here.
    @Override
    public void finishNoti(String notiType) {
        super.finishNoti(notiType);
        if ("ONCON_MYAPP_CHANGEED".equals(notiType)) {
            refreshData(false);
            hideLoading();
        }
        if ("ONCON_MYENTER_CHANGEED".equals(notiType)) {
            refreshWebOrStore();
        }
        if ("ONCON_NOTI_DIALOG".equals(notiType) && appAdapter != null) {
            appAdapter.loadUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Without NFC the right button opens the scanner directly; with NFC it opens the popup
        // holding both the scan and NFC entries.
        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (!AppConstants.nfcEnabled) {
                Analytics.track(MyApplication.getInstance(), ActionCodes.SCAN, null, null);
                Intent intent = new Intent(host, CaptureActivity.class);
                startActivity(intent);
            } else {
                showPopupMenu();
            }
        } else if (v.getId() == R.id.appcentre_org_name) {// 切换组织
            Analytics.track(MyApplication.getInstance(), ActionCodes.CHOOSE_ORG, null, null);
            Intent intent = new Intent(host, ChooseOrganizationActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.add_app) {

        } else if (v.getId() == R.id.yxTitle_Left_LL_RL) {
            // In web mode back steps through the web page history before finishing; otherwise it
            // closes the host activity.
            if (webLayout.getVisibility() == View.VISIBLE) {
                webView.goBackOrFinish();
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.yxTitle_Left_LL_TV) {
            if (webLayout.getVisibility() == View.VISIBLE) {
                if (webView.canGoBack()) {
                    // Moving by minus the current index lands on the first history entry: at index
                    // 3 the step is -3, from entry 3 back to entry 0.
                    webView.webView.goBackOrForward(-webView.webView.copyBackForwardList().getCurrentIndex());
                }
            }
        } else if (v.getId() == R.id.app_add) {
            Intent intent = new Intent(host, WebViewActivity.class);
            intent.putExtra("url", AppConstants.addAppUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.app_manage) {
            startActivity(new Intent(host, MoreAppByClassActivity.class));
        }
    }

    // resumed follows resume, pause and hide changes; resuming also records the page view and a
    // resume event in analytics.
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Analytics.trackPage(ActionCodes.APP_CENTER_PAGE);

        Analytics.track(MyApplication.getInstance(), ActionCodes.APP_CENTER_RESUME, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        resumed = !hidden;
    }

    // With no company id, or with the default id 9999 when the default store is not allowed, the
    // native area is hidden and the web area loads AppConstants.appCenterUrl; otherwise the native
    // store is shown with its title. The member lookup uses the companyId field set by
    // refreshData, so refreshData has to run before this method.
    private void refreshWebOrStore() {
        if (StringUtils2.isEmpty(MyApplication.getInstance().preferences.getCompanyId()) || ("9999".equals(MyApplication.getInstance().preferences.getCompanyId()) && !AppConstants.allowDefaultCompanyStore)) {

            refreshLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);

            AppRequestParams member = new ContactDao(AccountManager.getInstance().getUserId()).findMemberByEnterCodeAndMobile(companyId, AccountManager.getInstance().getMobile());

            // A matching member passes its extraParams into the URL template, and without one an
            // empty string is used; both paths load the page with cookies through WebUrlLauncher.
            if (member != null) {
                String url = WebUrlLauncher.fillUrlTemplate(AppConstants.appCenterUrl, "YOUR_APP_KEY", getActivity(), "", member.extraParams);
                WebUrlLauncher.loadUrlWithCookies(webView, url);
            } else {
                String url = WebUrlLauncher.fillUrlTemplate(AppConstants.appCenterUrl, "YOUR_APP_KEY", getActivity(), "", "");
                WebUrlLauncher.loadUrlWithCookies(webView, url);
            }

            titleView.setLeftViewImgOfLeftLLVisible(true);
            webView.rightAlwaysShown = true;
            webView.setmCustomWebTitleV(titleView);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
            // A title from ResourceManager wins; an empty one falls back to the app's own appstore
            // string.
            String title = ResourceManager.getInstance().getString(R.string.appstore);
            title = TextUtils.isEmpty(title) ? getString(R.string.appstore) : title;
            titleView.setYxTitleCenterTxt(title);
            titleView.setLeftViewImgOfLeftLLVisible(false);
        }
    }

    // An unknown package, or a known one whose version check finds a change, is stored and
    // triggers message 4; an identical notice changes nothing. Message 4 then runs refreshApps,
    // which refills appInfoMap from appManager.getAllApps.
    @Override
    public void onNoticeChanged(String packageName, String version) {

        AppInfoEntry newInfo = AppInfoEntry.of(packageName, version);

        // 判断是否有更新
        if (appInfoMap.containsKey(packageName)) {
            if (appInfoMap.get(packageName).version != newInfo.version) {
                appInfoMap.put(packageName, newInfo);
                messageHandler.sendEmptyMessage(4);
            }
        } else {
            appInfoMap.put(packageName, newInfo);
            messageHandler.sendEmptyMessage(4);
        }
    }

    // Only a package already in the map triggers a reload; clearing an unknown package does
    // nothing.
    @Override
    public void onNoticeCleared(String packageName) {
        if (appInfoMap.containsKey(packageName)) {
            appInfoMap.remove(packageName);
            messageHandler.sendEmptyMessage(4);
        }
    }

    // Any app change is deferred to message 4, so the rebuild runs on the handler's thread.
    @Override
    public void onAppsChanged() {
        messageHandler.sendEmptyMessage(4);
    }

    // A forced reload or a missing sync time goes straight to the server. Otherwise a sync time
    // more than 1000 ms old also fetches, so the stored banners are used only for a sync within
    // the last second: synced 500 ms ago gives interval 500, not above 1000, and the cache is
    // shown; synced 2 s ago gives 2000 and a fetch.
    public void loadBannerCache(boolean reload) {
        Date lastSyncDate = null;

        if (reload) {
            loadBannerFromServer();
            return;
        }

        String syncTime = statsReporter.getBannerSyncTime();

        if (StringUtils2.isEmpty(syncTime)) {
            loadBannerFromServer();
        } else if (!StringUtils2.isEmpty(syncTime)) {
            // Sync times are kept in the pattern yyyy-MM-dd HH:mm:ss and parsed in the device's
            // default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                lastSyncDate = sdf.parse(syncTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long interval = System.currentTimeMillis() - lastSyncDate.getTime();

            if (interval > 1 * 1000) {
                loadBannerFromServer();
            } else {
                bannerList.clear();
                bannerList.addAll(statsReporter.loadBanners());
                refreshBanner();
            }
        }
    }

    // Set and cleared under the fragment's lock so that only one banner fetch runs at a time; a
    // request made while one is running returns at once.
    private boolean loadingBanner = false;

    // Runs on a new thread. Status "0" with a non-empty list replaces bannerList on the main
    // thread and rewrites the stored banners; status "0" then sends message 2 whatever happens
    // inside, and any other status sends 3. Both codes make PackageEventHandler call
    // refreshBanner, so the carousel is redrawn even after an empty or failed fetch.
    private void loadBannerFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AppCenterFragment.this) {
                    if (loadingBanner) return;
                    loadingBanner = true;
                }
                try {

                    ApiResult appsResult = new ApiEndpoints(host).fetchApps(MyApplication.getInstance().preferences.getCompanyId(), "100");

                    if ("0".equals(appsResult.getStatus())) {
                        try {
                            if (appsResult.getValue() != null && ((ArrayList<BannerItem>) appsResult.getValue()).size() > 0) {

                                final ArrayList<BannerItem> banners = (ArrayList<BannerItem>) appsResult.getValue();
                                // The swap is posted through runOnUiThread before message 2 is
                                // sent, so when the handler runs on the main looper refreshBanner
                                // sees the new items.
                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bannerList.clear();
                                        bannerList.addAll(banners);
                                    }
                                });

                                // Stored banners are cleared first, so the cache holds only this
                                // response.
                                statsReporter.clearBanners();

                                for (BannerItem item : banners) {
                                    statsReporter.saveBanner(item);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                        } finally {
                            if (packageHandler != null) {
                                packageHandler.obtainMessage(2).sendToTarget();
                            }
                        }
                    } else {
                        if (packageHandler != null) {
                            packageHandler.obtainMessage(3).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                } finally {
                    // Cleared in finally so that an exception or a non-zero status still lets a
                    // later fetch run.
                    synchronized (AppCenterFragment.this) {
                        loadingBanner = false;
                    }
                }
            }
        }).start();
    }

    // A forced reload syncs with the wait dialog. Without a sync time for this company, the
    // default id 9999 is skipped unless allowed, and any other company syncs with the dialog.
    private void loadAppList(boolean reload) {
        Date lastSyncDate = null;

        if (reload) {
            showWaitAndReload(true);
            return;
        }

        String syncTime = MyApplication.getInstance().preferences.getLastSyncTime(companyId);

        if (StringUtils2.isEmpty(syncTime)) {
            if ("9999".equals(companyId) && !AppConstants.allowDefaultCompanyStore) {
                return;
            }
            showWaitAndReload(true);
        } else if (!StringUtils2.isEmpty(syncTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                lastSyncDate = sdf.parse(syncTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long interval = System.currentTimeMillis() - lastSyncDate.getTime();

            // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. An older list is first shown from
            // local data through message 4 while a sync runs without the wait dialog; a fresher
            // one only checks permission and redraws from local data.
            if (interval > 24 * 60 * 60 * 1000) {
                messageHandler.sendEmptyMessage(4);
                loadInstalledPackages();
                resumed = false;
                showWaitAndReload(false);
            } else {
                checkPermission();
                messageHandler.sendEmptyMessage(4);
                loadInstalledPackages();
            }
        }
    }

    // The wait dialog shown here is hidden in finishNoti when the ONCON_MYAPP_CHANGEED notice
    // arrives; AppSyncHelper starts the sync, and the category area's permission is rechecked each
    // time.
    private synchronized void showWaitAndReload(boolean showWait) {
        if (showWait) showLoading(R.string.wait, true);
        AppSyncHelper.sync();
        checkPermission();
    }

    // Same choice as the banner cache but with a one-day limit: a missing sync time or one older
    // than 86,400,000 ms fetches, and a fresher one reads the stored classes.
    public void loadClassCache(boolean reload) {
        Date lastSyncDate = null;

        if (reload) {
            loadClassesFromServer();
            return;
        }

        String syncTime = statsReporter.getClassSyncTime();

        if (StringUtils2.isEmpty(syncTime)) {
            loadClassesFromServer();
        } else if (!StringUtils2.isEmpty(syncTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                lastSyncDate = sdf.parse(syncTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long interval = System.currentTimeMillis() - lastSyncDate.getTime();

            if (interval > 24 * 60 * 60 * 1000) {
                loadClassesFromServer();
            } else {
                classList.clear();
                classList.addAll(statsReporter.getClasses());
                refreshClasses();
            }
        }
    }

    // Guards class fetches the same way loadingBanner guards banner fetches.
    private boolean loadingClasses = false;

    // Unlike the banner fetch, only status "0" sends a message (code 1), and classes are saved one
    // by one without clearing the stored ones first.
    private void loadClassesFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AppCenterFragment.this) {
                    if (loadingClasses) return;
                    loadingClasses = true;
                }
                try {

                    ApiResult appsResult = new ApiEndpoints(host).fetchClasses();

                    if ("0".equals(appsResult.getStatus())) {
                        try {
                            if (appsResult.getValue() != null && ((ArrayList<ClassItem>) appsResult.getValue()).size() > 0) {

                                final ArrayList<ClassItem> classes = (ArrayList<ClassItem>) appsResult.getValue();
                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        classList.clear();
                                        classList.addAll(classes);
                                    }
                                });

                                for (ClassItem item : classes) {
                                    statsReporter.saveClass(item);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                        } finally {
                            if (packageHandler != null) {
                                packageHandler.obtainMessage(1).sendToTarget();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                } finally {
                    synchronized (AppCenterFragment.this) {
                        loadingClasses = false;
                    }
                }
            }
        }).start();
    }

    // Starts a scan only when no earlier scan thread exists or the last one has terminated; a
    // request made during a running scan is dropped and that scan's result is used. The list is
    // copied into installedPackages on the main thread, then message 9 redraws the grid.
    private void loadInstalledPackages() {
        if (installThread == null || installThread.getState() == Thread.State.TERMINATED) {
            installThread = new Thread() {
                @Override
                public void run() {
                    try {
                        System.out.println(AppCenterFragment.class.getName() + ":getInstallPackage==============1");
                        final List<PackageInfo> packages = appManager.getInstalledPackages();
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                installedPackages.clear();
                                installedPackages.addAll(packages);
                            }
                        });
                        System.out.println(AppCenterFragment.class.getName() + ":getInstallPackage==============2");
                        messageHandler.sendEmptyMessage(9);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            installThread.start();
        }
    }

    // The category area is hidden first and shown again only when the server answers status "0"
    // with a permissioned value equal to the string "true"; a missing field, any other value or an
    // exception leaves it hidden. The request runs on a new thread and the view change goes
    // through runOnUiThread.
    private void checkPermission() {
        if (rootView != null && rootView.findViewById(R.id.app_class_layout) != null) {
            rootView.findViewById(R.id.app_class_layout).setVisibility(View.GONE);
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    PermissionApi permissionApi = new PermissionApi(getActivity());
                    final ApiResult result = permissionApi.queryPermission(getActivity().getPackageName(), MyApplication.getInstance().preferences.getCompanyId());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String status = result.getStatus();
                                if ("0".equals(status)) {
                                    JSONObject jsonObject = (JSONObject) result.getValue();
                                    if (jsonObject.has("permissioned") && !jsonObject.isNull("permissioned")) {
                                        if ("true".equals(jsonObject.getString("permissioned"))) {
                                            rootView.findViewById(R.id.app_class_layout).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                    });
                } catch (Throwable e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage());
                }
            }
        }.start();
    }

    // 1: 分类加载完成; 2/3: banner加载完成; 6/7: 应用安装/卸载
    class PackageEventHandler extends Handler {

        /**
         * Codes not listed are ignored; message 1 from the class fetch ends in refreshClasses.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 7:
                case 6: {
                    loadInstalledPackages();
                    break;
                }
                case 2:
                case 3: {
                    refreshBanner();
                    break;
                }
                case 1: {
                    refreshClasses();
                    break;
                }
            }
        }
    }

    // 9: 刷新应用列表; 4: 重新加载应用; 7: 结束下拉刷新; 8: 重新加载全部; 3: 企业不存在
    class MessageHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the fragment alive; ref.get() returns null
         * once the fragment has been collected.
         */
        WeakReference<AppCenterFragment> ref;

        MessageHandler(AppCenterFragment fragment) {
            ref = new WeakReference<AppCenterFragment>(fragment);

        }

        @Override
        public void handleMessage(Message msg) {
            // Cases 4, 1 and 3 reach the fragment through this reference, while 9, 7 and 8 use the
            // enclosing instance directly.
            AppCenterFragment fragment = ref.get();
            switch (msg.what) {
                case 9: {
                    refreshAppGrid();
                    break;
                }
                case 4: {
                    fragment.refreshApps();
                    break;
                }
                case 7: {
                    refreshLayout.onRefreshComplete();
                    break;
                }
                case 1: {
                    // Message 1 expects an ApiResult in msg.obj. With status "0", audit "2" and a
                    // flag present, flag "1" stores the admin flag, while flag "0" with isadmin
                    // "1" opens the enterprise opening screen; anything else does nothing, and
                    // errors are logged.
                    ApiResult result = (ApiResult) msg.obj;
                    try {
                        String status = result.getStatus();
                        if ("0".equals(status)) {
                            JSONObject jsonObject = (JSONObject) result.getValue();
                            if (jsonObject != null && jsonObject.has("audit") && "2".equals(jsonObject.getString("audit"))
                                    && jsonObject.has("flag")) {
                                if ("1".equals(jsonObject.getString("flag"))) {
                                    MyApplication.getInstance().preferences.setAdminFlag(true);
                                } else if ("0".equals(jsonObject.getString("flag")) && jsonObject.has("isadmin") && "1".equals(jsonObject.getString("isadmin"))) {
                                    // 创建企业
                                    fragment.host.startActivity(new Intent(fragment.host, EnterpriseBusiOpenActivity.class));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                }
                // Sent by onServerResponse for a non-empty list; forces every loader to fetch from
                // the server again.
                case 8: {
                    refreshData(true);
                    break;
                }
                // Last case, so it needs no break; it shows the company-does-not-exist toast for
                // the empty-list branch of onServerResponse.
                case 3: {
                    fragment.host.showToast(R.string.inexistent_company);
                }
            }
        }
    }
}
