/*
 * Shows apps grouped by category in a swipeable pager, with one ElasticScrollView page per
 * category read from moreAppDao.getClasses(). Each page's list, adapter and view sit at the same
 * index in appLists, adapters and pageViews, and that index is the page position used in every
 * message. Pages load on first selection; refresh and load-more fetch from the server on worker
 * threads or through a dialog-backed request and hand results to MessageHandler, which updates the
 * lists on the main thread. pageIndexes holds the next page number per category code. A package
 * add/remove receiver, registered in onCreate and unregistered in onDestroy, and results from the
 * detail screen keep each item's installed flag and status current.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ElasticScrollView;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ApiEndpoints;
import unnamed.ApiResult;
import unnamed.AppConstants;
import unnamed.AppInfo;
import unnamed.AppStatsReporter;
import unnamed.ClassItem;
import unnamed.ClassPagerAdapter;
import unnamed.DialogRequestHandler;
import unnamed.ListViewUtil;
import unnamed.LoginManager;
import unnamed.MoreAppAdapter;
import unnamed.MoreAppManager;
import unnamed.StringUtils2;

public class MoreAppByClassActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ElasticScrollView.RefreshListener
{
    /**
     * Items requested per call; a response of exactly this many items is taken as a sign that
     * another page may exist.
     */
    private int                 pageSize       = 10;
    /**
     * Selects the query style: 0 uses the class query and caches results through moreAppDao, any
     * other value uses the code query with no caching. The class only reads it; it stays 0 unless
     * changed here.
     */
    private int                 loadMode       = 0;

    private ClassPagerAdapter   pagerAdapter;
    private ViewPager           viewPager;

    /**
     * Keyed by category code. A missing key means the category has never been loaded, which
     * loadPage uses as its guard; the value is the page number sent to the server.
     */
    private HashMap<String, Integer> pageIndexes    = new HashMap<String, Integer>();

    /**
     * Category order fixes the page position of each category in the pager and in the three
     * parallel lists below.
     */
    private ArrayList<ClassItem>    categories     = new ArrayList<ClassItem>();
    private ArrayList<View>     pageViews      = new ArrayList<View>();
    private ArrayList<MoreAppAdapter> adapters       = new ArrayList<MoreAppAdapter>();
    /**
     * Each inner list is the same object handed to that page's MoreAppAdapter, so it must be
     * changed in place, never replaced.
     */
    private ArrayList<ArrayList<AppInfo>> appLists       = new ArrayList<ArrayList<AppInfo>>();

    /**
     * Hold the most recently started refresh and load-more workers.
     */
    private Thread              refreshThread;
    private Thread              loadMoreThread;

    /**
     * Created while the activity is being built, so it posts to the main thread's looper; worker
     * threads use it to get results back onto the UI thread.
     */
    private MessageHandler      messageHandler = new MessageHandler();

    LoginManager             appHelper;
    MoreAppManager           packageHelper;
    AppStatsReporter            moreAppDao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The helpers must exist before initPager, which reads categories from moreAppDao and
        // wires adapters that later use packageHelper.
        appHelper = new LoginManager(this);
        packageHelper = new MoreAppManager(this);
        moreAppDao = new AppStatsReporter(AccountManager.getInstance().getUserId());

        initLayout();
        initPager();

        // Registered before the first load so install changes that arrive while page 0 is loading
        // are not missed.
        registerPackageReceiver();  // 注册程序是否安装的广播
        // Loads the first category, since page 0 is shown first and no page-change event fires for
        // it.
        selectPage(0);
    }

    private void initLayout()
    {
        setContentView(R.layout.activity_test_view_pager_byclass);
    }

    private void initPager()
    {
        // Categories are added once here; nothing else adds to or removes from this list.
        categories.addAll(moreAppDao.getClasses());
        View page;
        ArrayList<String> codes = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<AppInfo> appList;
        MoreAppAdapter adapter;
        for (ClassItem item : categories)
        {
            // One scrollable page per category, with this activity as its refresh, load-more and
            // item-click listener.
            page = new ElasticScrollView(this);
            ((ElasticScrollView) page).setonRefreshListener(this);
            ((ElasticScrollView) page).setOnItemClickListener(this);

            // The code is set on the page for onRefresh/onLoadMore and on the inner list view for
            // onItemClick, which receives that list as its parent; both are mapped back to a
            // position by indexOfCategory.
            page.setTag(R.id.tag_code, item.code);
            ((ElasticScrollView) page).listView.setTag(R.id.tag_code, item.code);
            appList = new ArrayList<AppInfo>();
            // The adapter keeps this list, so later clear/addAll calls on appLists show up in the
            // page after notifyDataSetChanged.
            adapter = new MoreAppAdapter(this, appList);
            ((ElasticScrollView) page).setAdapter(adapter);

            codes.add(item.code);
            names.add(item.name);

            appLists.add(appList);
            adapters.add(adapter);
            pageViews.add(page);
        }

        // Codes and names are passed in the same order as the page views, giving each tab its
        // category title.
        pagerAdapter = new ClassPagerAdapter(pageViews, codes, names);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one built, so nearby pages keep their
        // loaded lists and scroll state.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
        // The listener is set on the indicator, which forwards page changes from the pager it was
        // attached to just above.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            public void onPageSelected(int arg0) {
                // Every selection calls loadPage, which does nothing for a category that has
                // already been loaded.
                selectPage(arg0);
            }

            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as data, so the filter needs this scheme or it
        // never matches.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    public void selectPage(int position)
    {
        loadPage(position);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(packageReceiver);
    }

    public void onRefresh(View v) {
        // The page view's code tag identifies which category's refresh was pulled; a refresh from
        // the pull gesture runs without a dialog.
        int pos = indexOfCategory((String)v.getTag(R.id.tag_code));
        refreshPage(pos,false);
    }

    @Override
    public void onLoadMore(View v) {
        // Load-more for the category whose page was scrolled to its end.
        int pos = indexOfCategory((String)v.getTag(R.id.tag_code));
        loadMorePage(pos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row view's position tag indexes into its category's list, and the parent list
            // view's code tag selects the category; any missing tag or bad index is caught and
            // only printed.
            int pos = (Integer) view.getTag(R.id.tag_position);
            String code = (String)parent.getTag(R.id.tag_code);
            Intent intent = new Intent(this, MoreAppDetailActivity.class);
            intent.putExtra("data", appLists.get(indexOfCategory(code)).get(pos));
            // Request code 10001 is the one onActivityResult checks to read the edited app back.
            startActivityForResult(intent, 10001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            // The detail screen returns the app with its current status plus the status it had
            // before, so the lists change only when they differ.
            AppInfo appInfo = (AppInfo) data.getExtras().get("data");
            String oldInstallStatus = data.getStringExtra("oldInstallStatus");
            updateAppStatus(appInfo, oldInstallStatus);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                this.finish();
                break;
            case R.id.common_title_TV_right:
                // Posting rather than calling directly goes through the handler's REFRESH_PAGE
                // case, which refreshes the current pager item with a progress dialog.
                messageHandler.obtainMessage(MessageHandler.REFRESH_PAGE,true).sendToTarget();
                break;
        }
    }

    /**
     * Runs only for a category with no pageIndexes entry. The entry is set to 0 before the worker
     * starts, so selecting the page again while the load is still running does not start a second
     * load.
     */
    private void loadPage(final int page)
    {
        final String[] args = getCategoryArgs(page);
        if(args==null){
            messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
        }else if(pageIndexes.get(args[0])==null){
            pageIndexes.put(args[0], 0);
            ((ElasticScrollView) pageViews.get(page)).setState(4);
            new Thread(new Runnable() {
                public void run() {
                    // In mode 0 cached rows are shown first if any exist, then the server's first
                    // page replaces them through a second APPLY_PAGE_DATA. Server rows are
                    // inserted into the cache without deleting old rows first, unlike refreshPage.
                    if (loadMode == 0) {
                    /* 缓存中取app列表 */
                        ArrayList<AppInfo> localAppList = moreAppDao.queryApps(pageIndexes.get(args[0]), pageSize, args[1], args[2], args[3]);
                        if (localAppList != null && localAppList.size() > 0) {
                            messageHandler.obtainMessage(MessageHandler.APPLY_PAGE_DATA, page, 0, localAppList).sendToTarget();
                        }

                    /* 从服务器取最新的app列表 */
                        ApiEndpoints mh = new ApiEndpoints(MoreAppByClassActivity.this);
                        ApiResult resp = mh.queryAppsByClass(MyApplication.getInstance().preferences.getClientId(),
                                MyApplication.getInstance().preferences.getClientVersion(), AccountManager.getInstance().getAccount(), args[1], args[2], args[3], pageIndexes.get(args[0]),
                                pageSize);
                        // A status of "0" means success; any other status, a null list or an
                        // exception ends with TOAST_NO_DATA, which stops the refresh indicator.
                        if ("0".equals(resp.getStatus()))
                        {
                            try {
                                ArrayList<AppInfo> appList = (ArrayList<AppInfo>) resp.getValue();
                                if (appList != null) {
                                    for (AppInfo appInfo : appList) {
                                        moreAppDao.insertApp(args[1], args[2], args[3], appInfo);
                                    }
                                    messageHandler.obtainMessage(MessageHandler.APPLY_PAGE_DATA, page, 0, appList).sendToTarget();
                                }
                                else {
                                    messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                                }
                            } catch (Exception e) {
                                Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                                messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                            }
                        }
                        else
                        {
                            messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                        }
                    } else {
                        ApiEndpoints mh = new ApiEndpoints(MoreAppByClassActivity.this);
                        // Code query: results go straight to the page with no cache read or write.
                        ApiResult resp = mh.queryAppsByCode(MyApplication.getInstance().preferences.getClientId(), args[0], AccountManager.getInstance().getAccount(), pageIndexes.get(args[0]), pageSize);
                        if ("0".equals(resp.getStatus())) {
                            try {
                                ArrayList<AppInfo> appList = (ArrayList<AppInfo>) resp.getValue();
                                messageHandler.obtainMessage(MessageHandler.APPLY_PAGE_DATA, page, 0, appList).sendToTarget();
                            } catch (Exception e) {
                                Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                            }
                        } else {
                            messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Reloads the first page of a category. With useDiolog true the request goes through
     * DialogRequestHandler, whose callback handles the result and whose dialog closes when the
     * request finishes; otherwise a worker thread is used. Both paths report through
     * MessageHandler.
     */
    private void refreshPage(final int page,final boolean useDiolog)
    {
        final String[] args = getCategoryArgs(page);
        if(args==null){
            messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
        }else{
            // Resetting to 0 makes the query below ask for the first page again and lets
            // applyPageData start paging over.
            pageIndexes.put(args[0], 0);
            if(useDiolog){
                try {
                    if(loadMode==0){
                        DialogRequestHandler mh = new DialogRequestHandler(this,new DialogRequestHandler.ResultCallback2() {
                            @Override
                            public void onResult(ApiResult resp) {
                                if ("0".equals(resp.getStatus())) {
                                    try {
                                        List<AppInfo> list = (List<AppInfo>) resp.getValue();
                                        if (list != null) {
                                            // On a successful, non-null result the category's
                                            // cached rows are deleted and rewritten, so the cache
                                            // matches the newest first page.
                                            moreAppDao.deleteApps(args[1], args[2], args[3]);
                                            for (AppInfo item : list) {
                                                moreAppDao.insertApp(args[1], args[2], args[3], item);
                                            }
                                            messageHandler.obtainMessage(MessageHandler.APPLY_PAGE_DATA, page, 0, list).sendToTarget();
                                        } else {
                                            messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                                        messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                                    }
                                } else {
                                    messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                                }
                            }
                        });
                        // The dialog closes when the request finishes rather than staying open.
                        mh.setDismissOnFinish(true);
                        mh.queryAppsByClass(
                                MyApplication.getInstance().preferences.getClientId(),
                                MyApplication.getInstance().preferences.getClientVersion(),
                                AccountManager.getInstance().getAccount(), args[1], args[2], args[3],
                                pageIndexes.get(args[0]), pageSize);
                    }else{
                        DialogRequestHandler mh = new DialogRequestHandler(this,new DialogRequestHandler.ResultCallback2() {
                            @Override
                            public void onResult(ApiResult resp) {
                                if ("0".equals(resp.getStatus())) {
                                    try {
                                        ArrayList<AppInfo> appList = (ArrayList<AppInfo>) resp.getValue();
                                        messageHandler.obtainMessage(MessageHandler.APPLY_PAGE_DATA, page, 0, appList).sendToTarget();
                                    } catch (Exception e) {
                                        Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                                    }
                                } else {
                                    messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                                }
                            }
                        });
                        mh.setDismissOnFinish(true);
                        mh.queryAppsByCode(
                                MyApplication.getInstance().preferences.getClientId(), args[0],
                                AccountManager.getInstance().getAccount(),pageIndexes.get(args[0]), pageSize);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }else{
                // Pull-to-refresh path: same handling as the dialog path, but the request runs on
                // this worker.
                refreshThread = new Thread(new Runnable() {
                    public void run() {
                        if(loadMode==0){
                            ApiEndpoints mh = new ApiEndpoints(MoreAppByClassActivity.this);
                            ApiResult resp = mh.queryAppsByClass(
                                    MyApplication.getInstance().preferences.getClientId(),
                                    MyApplication.getInstance().preferences.getClientVersion(),
                                    AccountManager.getInstance().getAccount(), args[1], args[2], args[3],
                                    pageIndexes.get(args[0]), pageSize);
                            if ("0".equals(resp.getStatus())) {
                                try {
                                    List<AppInfo> appList = (List<AppInfo>) resp.getValue();
                                    if (appList != null) {
                                        moreAppDao.deleteApps(args[1], args[2], args[3]);
                                        for (AppInfo item : appList) {
                                            moreAppDao.insertApp(args[1], args[2], args[3], item);
                                        }
                                        messageHandler.obtainMessage(MessageHandler.APPLY_PAGE_DATA, page, 0, appList).sendToTarget();
                                    } else {
                                        messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                                    }
                                } catch (Exception e) {
                                    Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                                    messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                                }
                            } else {
                                messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                            }
                        }else{
                            ApiEndpoints mh = new ApiEndpoints(MoreAppByClassActivity.this);
                            ApiResult resp = mh.queryAppsByCode(MyApplication.getInstance().preferences.getClientId(), args[0], AccountManager.getInstance().getAccount(), pageIndexes.get(args[0]), pageSize);
                            if ("0".equals(resp.getStatus())) {
                                try {
                                    ArrayList<AppInfo> appList = (ArrayList<AppInfo>) resp.getValue();
                                    messageHandler.obtainMessage(MessageHandler.APPLY_PAGE_DATA, page, 0, appList).sendToTarget();
                                } catch (Exception e) {
                                    Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                                }
                            } else {
                                messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                            }
                        }
                    }
                });
                refreshThread.start();
            }
        }
    }

    /**
     * Fetches the next page and appends it. In mode 0 the request runs on a worker and the rows
     * are added to the cache; in the other mode the code query is made right here and its result
     * is posted as APPEND_PAGE_DATA.
     */
    private void loadMorePage(final int page)
    {
        final String[] args = getCategoryArgs(page);
        if(args==null)
        {
            messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
        }
        else if (loadMode == 0)
        {
            loadMoreThread = new Thread(new Runnable() {
                public void run() {
                    ApiEndpoints mh = new ApiEndpoints(MoreAppByClassActivity.this);
                    ApiResult resp = mh.queryAppsByClass(MyApplication.getInstance().preferences.getClientId(),
                            MyApplication.getInstance().preferences.getClientVersion(), AccountManager.getInstance().getAccount(), args[1], args[2], args[3],
                            pageIndexes.get(args[0])==0?pageIndexes.get(args[0])+1:pageIndexes.get(args[0]), pageSize);
                    if ("0".equals(resp.getStatus())){
                        try
                        {
                            List<AppInfo> mas = (List<AppInfo>) resp.getValue();
                            if (mas != null)
                            {
                                for (AppInfo item : mas) {
                                    moreAppDao.insertApp(args[1], args[2], args[3], item);
                                }
                            }
                            // Posted whether or not the list is null; appendPageData's catch
                            // absorbs a failure on a null list.
                            messageHandler.obtainMessage(MessageHandler.APPEND_PAGE_DATA, page, 0, mas).sendToTarget();
                        }
                        catch (Exception e)
                        {
                            Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                        }
                    }
                    else
                    {
                        messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
                    }
                }
            }); loadMoreThread.start();
        }
        else
        {
            ApiEndpoints mh = new ApiEndpoints(MoreAppByClassActivity.this);
            // Uses the category code as the query key and the stored page index unchanged.
            ApiResult resp = mh.queryAppsByCode(MyApplication.getInstance().preferences.getClientId(),
                    args[0], AccountManager.getInstance().getAccount(),pageIndexes.get(args[0]),pageSize);
            if ("0".equals(resp.getStatus()))
            {
                try
                {
                    ArrayList<AppInfo> appList = (ArrayList<AppInfo>) resp.getValue();
                    messageHandler.obtainMessage(MessageHandler.APPEND_PAGE_DATA, page, 0, appList).sendToTarget();
                }
                catch (Exception e)
                {
                    Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                }
            }
            else
            {
                messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {
        /**
         * Distinct what codes; only their difference matters to the switch below.
         */
        static final int APPLY_PAGE_DATA = 0x00000003;
        static final int APPEND_PAGE_DATA = 0x00000005;
        static final int TOAST_NO_DATA = 0x00000004;
        static final int PACKAGE_FIND = 0x00000006;
        static final int PACKAGE_REMOVED = 0x00000007;
        static final int REFRESH_PAGE = 0x00000008;

        private MessageHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case APPLY_PAGE_DATA:
                    // Replaces a page's list with a first page of results.
                    applyPageData(msg.arg1, (ArrayList<AppInfo>) msg.obj);
                    break;
                case APPEND_PAGE_DATA:
                    // Adds a further page of results to the end of a page's list.
                    appendPageData(msg.arg1, (ArrayList<AppInfo>) msg.obj);
                    break;
                // No toast is shown here: the page's refresh indicator stops and load-more stays
                // enabled. A position outside pageViews is caught and logged.
                case TOAST_NO_DATA:
                    try {
                    ((ElasticScrollView)pageViews.get(msg.arg1)).onRefreshComplete();
                    ((ElasticScrollView)pageViews.get(msg.arg1)).setNoMoreData(false);
                } catch (Exception e) {
                    Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                }
                    break;
                // Sent by packageReceiver; the name is matched against native apps' URLs and their
                // installed flags are changed.
                case PACKAGE_FIND:
                    try {
                        String packageName = (String) msg.obj;
                        setPackageInstalled(packageName,true);
                    } catch (Exception e) {
                        Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                    }
                    break;
                case PACKAGE_REMOVED:
                    try {
                        String packageName = (String)msg.obj;
                        setPackageInstalled(packageName,false);
                    } catch (Exception e) {
                        Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
                    }
                    break;
                case REFRESH_PAGE:
                    // Reads the current item when the message is handled, not when it was posted.
                    boolean useDiolog = (Boolean) msg.obj;
                    int pos = viewPager.getCurrentItem();
                    refreshPage(pos,useDiolog);
                    break;
                default:
                    break;
            }
        }
    }

    //================ 返回改变值===========================================
    public void updateAppStatus(AppInfo appInfo,String oldInstallStatus) {
        // Does nothing when the status is unchanged. Every category is searched, because the break
        // leaves only the inner loop, and the first item with the same appId in each category gets
        // the new status. newPos ends as the last category with a match, and only that page is
        // redrawn.
        if (!oldInstallStatus.equals(appInfo.status)) {
            int newPos = 0;
            boolean changed = false;
            AppInfo item = null;
            for (int i = 0; i < appLists.size(); i++) {
                for(int j=0;j<appLists.get(i).size();j++){
                    item = appLists.get(i).get(j);
                    if (item.appId.equals(appInfo.appId)) {
                        changed = true;
                        item.status = appInfo.status;
                        newPos = i;
                        break;
                    }
                }
            }
            if (changed) {
                adapters.get(newPos).notifyDataSetChanged();
                ListViewUtil.updateHeight(((ElasticScrollView) pageViews.get(newPos)).listView);
            }
        }
    }

    public void setPackageInstalled(String packageName, boolean isInstalled) {
        int newPos = 0;
        boolean changed = false;
        AppInfo item = null;
        for (int i = 0; i < appLists.size(); i++) {
            for(int j=0;j<appLists.get(i).size();j++){
                item = appLists.get(i).get(j);
                if("native".equalsIgnoreCase(item.appType)){
                    String url = item.url;
                    if (!StringUtils2.isEmpty(url)) {
                        String uri = url.split("//")[1];
                        if (!StringUtils2.isEmpty(uri)) {
                            if(packageName.equals(uri.split("/")[0])){
                                item.installed = isInstalled;
                                // Every matching item in every category is updated, and each
                                // category with a match has its adapter and height refreshed.
                                adapters.get(i).notifyDataSetChanged();
                                ListViewUtil.updateHeight(((ElasticScrollView) pageViews.get(i)).listView);
                                newPos = i;
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // Redraws the last matching category once more; the per-match refresh above has already
        // covered it.
        if (changed) {
            adapters.get(newPos).notifyDataSetChanged();
            ListViewUtil.updateHeight(((ElasticScrollView) pageViews.get(newPos)).listView);
        }
    }

    /**
     * Returns {code, code, "1", ""} for a valid position, or null when the position is outside the
     * category list. Index 0 keys pageIndexes and is the code query's key; indexes 1–3 are the
     * class query's arguments and the cache keys. For example, position 1 with code "X" gives
     * {"X", "X", "1", ""}.
     */
    private String[] getCategoryArgs(int pos){
        if(pos>-1&&pos<categories.size()){
            String code = categories.get(pos).code;
            return new String[]{code,code,"1",""};
        }
        return null;
    }

    /**
     * Falls back to 0 when no category has the code, so an unmatched tag acts on the first page.
     */
    private int indexOfCategory(String code){
        for(int i=0;i<categories.size();i++){
            if(code.equals(categories.get(i).code)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Installed packages are read once per call and looked up for each native app; installed is
     * only ever set to true here, never cleared. After the list is replaced, the page's paging
     * state is set from its size: 0 items means no more data, exactly pageSize items sets the next
     * index to 1, and any other count means no more data.
     */
    private void applyPageData(int page, ArrayList<AppInfo> appList) {
        try {
            List<PackageInfo> pis = packageHelper.getInstalledPackages();
            String[] args = getCategoryArgs(page);
            if(args==null){
                messageHandler.obtainMessage(MessageHandler.TOAST_NO_DATA, page, 0).sendToTarget();
            }else{
                // Cleared and refilled in place because the adapter holds this same list object.
                appLists.get(page).clear();
                appLists.get(page).addAll(appList);
                for (AppInfo item : appList) {
                    if("native".equals(item.appType)){
                        String url = item.url;
                        if (!StringUtils2.isEmpty(url)) {
                            String uri = url.split("//")[1];
                            if (!StringUtils2.isEmpty(uri)) {
                                // The package name is only checked for being non-empty;
                                // findPackageInfo does the match using the item and the installed
                                // list.
                                String packageName = uri.split("/")[0];
                                if(!StringUtils2.isEmpty(packageName)){
                                    PackageInfo pi = packageHelper.findPackageInfo(item, pis);
                                    if (pi != null) {
                                        item.installed = true;
                                    }
                                }
                            }
                        }
                    }
                }
                adapters.get(page).notifyDataSetChanged();
                // The list view's height is recalculated after each data change, since it sits
                // inside the ElasticScrollView.
                ListViewUtil.updateHeight(((ElasticScrollView) pageViews.get(page)).listView);
                if (appLists.get(page).size() == 0) {
                    ((ElasticScrollView)pageViews.get(page)).setNoMoreData(true);
                } else if (appLists.get(page).size() == pageSize) {
                    // For example, 10 items with pageSize 10 stores 1, so the next load-more asks
                    // for page 1; 7 items leaves the index alone and turns load-more off.
                    pageIndexes.put(args[0], 1);
                    ((ElasticScrollView)pageViews.get(page)).setNoMoreData(false);
                } else {
                    ((ElasticScrollView)pageViews.get(page)).setNoMoreData(true);
                }
                ((ElasticScrollView)pageViews.get(page)).onRefreshComplete();
            }
        } catch (Exception e) {
            Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
        }
    }

    /**
     * Adds to the page's existing list and marks installed apps the same way applyPageData does.
     * Paging moves on only after a full page, and this path does not call onRefreshComplete.
     */
    private void appendPageData(int page, ArrayList<AppInfo> appList) {
        try {
            List<PackageInfo> pis = packageHelper.getInstalledPackages();
            String[] args = getCategoryArgs(page);
            appLists.get(page).addAll(appList);
            for (AppInfo item : appList) {
                if("native".equals(item.appType)){
                    String url = item.url;
                    if (!StringUtils2.isEmpty(url)) {
                        String uri = url.split("//")[1];
                        if (!StringUtils2.isEmpty(uri)) {
                            String packageName = uri.split("/")[0];
                            if(!StringUtils2.isEmpty(packageName)){
                                PackageInfo pi = packageHelper.findPackageInfo(item, pis);
                                if (pi != null) {
                                    item.installed = true;
                                }
                            }
                        }
                    }
                }
            }
            adapters.get(page).notifyDataSetChanged();
            ListViewUtil.updateHeight(((ElasticScrollView) pageViews.get(page)).listView);
            // Decided by the size of this batch, not the total: an empty batch shows a no-data
            // toast and turns load-more off.
            if (appList.size() == 0) {
                toastToMessage(R.string.moreapp_no_data);
                ((ElasticScrollView)pageViews.get(page)).setNoMoreData(true);
            } else if (appList.size() == pageSize) {
                // For example, an index of 1 followed by a full batch of 10 becomes 2; a partial
                // batch leaves the index and turns load-more off.
                pageIndexes.put(args[0], pageIndexes.get(args[0])+1);
                ((ElasticScrollView)pageViews.get(page)).setNoMoreData(false);
            } else {
                ((ElasticScrollView)pageViews.get(page)).setNoMoreData(true);
            }
        } catch (Exception e) {
            Log.e(AppConstants.BASE_ACTIVITY, e.getMessage(), e);
        }
    }

    /**
     * Turns package install and removal broadcasts into handler messages, so the list updates run
     * on the main thread.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // strip the "package:" prefix
            String dataString = intent.getDataString().substring(8);
            // The two action checks are separate and both are tested for every broadcast; only one
            // can match.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                messageHandler.obtainMessage(
                        MessageHandler.PACKAGE_FIND, dataString)
                .sendToTarget();
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                messageHandler.obtainMessage(
                        MessageHandler.PACKAGE_REMOVED, dataString)
                .sendToTarget();
            }
        }
    };
}
