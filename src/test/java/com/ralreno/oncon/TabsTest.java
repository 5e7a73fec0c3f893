package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ralreno.oncon.activity.DepartmentActivity;
import com.ralreno.oncon.activity.EnterpriseBusiOpenActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.MemberActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.SettingSkinActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.widget.ElasticScrollView;
import com.ralreno.oncon.widget.webview.MyWebView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountManager;
import unnamed.AesCipher;
import unnamed.ApiEndpoints;
import unnamed.ApiResult;
import unnamed.CacheStore;
import unnamed.AppConstants;
import unnamed.AppInfo;
import unnamed.CategoryFragment;
import unnamed.MoreAppAdapter;
import unnamed.MoreAppManager;
import unnamed.MoreFuncDao;
import unnamed.OrgRecord;
import unnamed.MoreFragment;
import unnamed.PopMenuAdapter;
import unnamed.PopMenuItem;
import unnamed.ServerAddressStore;
import unnamed.SharePanel;
import unnamed.SkinButtonBean;
import unnamed.SkinConfig;
import unnamed.SkinFileManager;
import unnamed.SkinTab;
import unnamed.SkinTabFragment;
import unnamed.StatisticsManager;
import unnamed.TabTypes;

/** The main screen's tabs, reached from the program's start: login, then the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends FlowTest {

    /** Logs in as zhangsan, runs the contact sync the login starts, and returns the main screen. */
    FragmentMainActivity start() throws Exception {
        saveAddresses();
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        Intent sync = waitFor(() -> shadowOf(app).getNextStartedService());
        while (sync != null && !SynService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(SynService.class, sync).create().startCommand(0, 1);
        assertNotNull(waitFor(() -> "1".equals(AccountManager.getInstance().getSyncState())));
        return Robolectric.buildActivity(FragmentMainActivity.class, main).setup().get();
    }

    static void tapTab(FragmentMainActivity main, String title) {
        assertTrue(tap(main.findViewById(R.id.main_tab_bar), title));
    }

    static Fragment shown(FragmentMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The built-in tabs; a tap on Contacts shows the company from the local contacts, Me the "me" tab. */
    @Test
    public void tabsSwitchByTapAndContactsShowTheCompany() throws Exception {
        FragmentMainActivity main = start();
        LinearLayout bar = main.findViewById(R.id.main_tab_bar);
        assertEquals(4, bar.getChildCount());
        tapTab(main, main.getString(R.string.tab_contacts));
        assertTrue(shown(main) instanceof CategoryFragment);
        View contacts = shown(main).getView();
        assertNotNull(waitFor(() -> shows(contacts, main.getString(R.string.personal_title))));
        assertTrue(shows(contacts, main.getString(R.string.friend)) && shows(contacts, main.getString(R.string.top_contact)));
        ListView list = contacts.findViewById(R.id.org_listview);
        // the departments' section comes after the personal one, below the fold
        assertNotNull(waitFor(() -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            return shows(contacts, main.getString(R.string.category_title)) && shows(contacts, "Ralreno Tech");
        }));
        int org = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            org = list.getAdapter().getItem(i) instanceof OrgRecord ? i : org;
        }
        list.performItemClick(list.getAdapter().getView(org, null, list), org, org);
        assertEquals("E100", started(DepartmentActivity.class).getStringExtra("org_enter_code"));
        contacts.findViewById(R.id.yxTitle_Left_LL_RL).performLongClick();
        assertEquals("0", AccountManager.getInstance().getSyncState());
        assertNotNull(waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (SynService.class.getName().equals(i.getComponent().getClassName())) {
                    return i;
                }
            }
            return null;
        }));
        tapTab(main, main.getString(R.string.tab_me));
        assertTrue(shown(main) instanceof MoreFragment);
    }

    /** The main screen recreated (e.g. turned) shows one tab, not the restored one under a new one; the contacts screen of a skin button survives it too. */
    @Test
    public void recreatedScreensShowTheirTabOnce() throws Exception {
        start();
        org.robolectric.android.controller.ActivityController<FragmentMainActivity> controller =
                Robolectric.buildActivity(FragmentMainActivity.class).setup();
        tapTab(controller.get(), controller.get().getString(R.string.tab_contacts));
        controller.recreate();
        FragmentMainActivity main = controller.get();
        int shownCount = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shownCount += f.isHidden() ? 0 : 1;
        }
        assertEquals(1, shownCount);

        org.robolectric.android.controller.ActivityController<com.ralreno.oncon.activity.OrganizationFragmentActivity> contacts =
                Robolectric.buildActivity(com.ralreno.oncon.activity.OrganizationFragmentActivity.class).setup();
        contacts.recreate();
        assertEquals(1, contacts.get().getSupportFragmentManager().getFragments().size());
    }

    /** The tile of the app centre's grid that shows name. */
    static View tile(View grid, String name) {
        for (int r = 0; r < ((ViewGroup) grid).getChildCount(); r++) {
            View row = ((ViewGroup) grid).getChildAt(r);
            for (int i = 0; row instanceof LinearLayout && i < ((ViewGroup) row).getChildCount(); i++) {
                if (shows(((ViewGroup) row).getChildAt(i), name)) {
                    return ((ViewGroup) row).getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * With no company yet the Apps tab shows the web app centre; the app sync brings
     * the company's store (banner, the grid by section); pull to refresh ends; a long press deletes
     * an app on the server after confirming.
     */
    @Test
    public void appCentreShowsTheCompanysAppsAndDeletesOne() throws Exception {
        AppConstants.appCenterUrl = server.url() + "/web/appcenter.html";
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View root = shown(main).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.appcenter_webLayout).getVisibility());
        MyWebView web = root.findViewById(R.id.webview);
        assertNotNull(waitFor(() -> AppConstants.appCenterUrl.equals(shadowOf((WebView) web.webView.getChildAt(0)).getLastLoadedUrl())));
        assertNotNull(waitFor(() -> shows(root, "Approvals") && shows(root, "Welcome to the app centre")));
        assertTrue(shows(root, "Office"));
        assertEquals(View.GONE, root.findViewById(R.id.appcenter_webLayout).getVisibility());

        PullToRefreshScrollView pull = root.findViewById(R.id.pull_refresh_scrollview);
        pull.setRefreshing();
        assertNotNull(waitFor(() -> !pull.isRefreshing()));
        assertEquals(1, server.count("get_companies"));

        // let the app sync that the login and the refresh started finish, so its answer can't bring the app back
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idleFor(1);
        }
        tile(root.findViewById(R.id.myapp), "Notices").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitFor(() -> !shows(root, "Notices")));
        assertEquals(main.getString(R.string.delete_app_seccess), ShadowToast.getTextOfLatestToast());
        assertEquals(9, ((List<?>) new ApiEndpoints(app).fetchMyApps(AccountManager.getInstance().getUserId(), "E100").getValue()).size());
    }

    /** The banners' request names its action in the envelope's type and sends the banner slot beside it. */
    @Test
    public void bannerRequestKeepsItsActionInTheEnvelopesType() throws Exception {
        String[] sent = new String[1];
        server.context("/get_banners/", ex -> {
            sent[0] = new java.util.Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] out = "{\"status\":\"0\",\"list\":[]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        assertEquals("0", new ApiEndpoints(app).fetchApps("E100", "100").getStatus());
        org.json.JSONObject body = new org.json.JSONObject(sent[0]);
        assertEquals("get_banners", body.getString("type"));
        assertEquals("100", body.getString("banner_type"));
    }

    /** The web app centre's title text takes its history back to the first page, also when that page was opened again and again. */
    @Test
    public void titleTextTakesTheWebAppCentreBackToItsFirstPage() throws Exception {
        AppConstants.appCenterUrl = server.url() + "/web/appcenter.html";
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View root = shown(main).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.appcenter_webLayout).getVisibility());
        WebView web = (WebView) ((MyWebView) root.findViewById(R.id.webview)).webView.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            shadowOf(web).pushEntryToHistory(AppConstants.appCenterUrl);
        }
        // on a thread of its own, so that a tap that never returns fails the case instead of stopping the run
        Thread tap = new Thread(() -> root.findViewById(R.id.yxTitle_Left_LL_TV).performClick());
        tap.setDaemon(true);
        tap.start();
        tap.join(5000);
        assertFalse(tap.isAlive());
        assertEquals(0, web.copyBackForwardList().getCurrentIndex());
    }

    /** Each app-notice push for an app adds one to the badge on its tile. */
    @Test
    public void appNoticePushesCountOnTheAppsBadge() throws Exception {
        AppConstants.appCenterUrl = server.url() + "/web/appcenter.html";
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View root = shown(main).getView();
        assertNotNull(waitFor(() -> shows(root, "Approvals")));
        for (String count : new String[] {"1", "2"}) {
            app.sendBroadcast(new Intent(com.ralreno.onloc.receiver.OnLocReceiver.BROAD_ONCON_APP_MSG)
                    .putExtra("msg", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||codeid=0003|||text=22220002a2"));
            assertNotNull(waitFor(() -> shows(tile(root.findViewById(R.id.myapp), "Approvals"), count)));
        }
    }

    /** A tap on a web app downloads and unpacks it, then opens its page in the web container; the next tap opens it without a download. */
    @Test
    public void tapOnAWebAppOpensItsPageAndTheNextTapNeedsNoDownload() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View root = shown(main).getView();
        assertNotNull(waitFor(() -> tile(root.findViewById(R.id.myapp), "Approvals")));
        tile(root.findViewById(R.id.myapp), "Approvals").performClick();
        String page = "file://" + MoreAppManager.appDir + "approvals/index.html";
        assertEquals(page, started(WebViewActivity.class).getStringExtra("url"));
        assertTrue(new File(MoreAppManager.appDir, "approvals/webprofile.json").exists());

        tile(root.findViewById(R.id.myapp), "Approvals").performClick();
        // opened at once from the unpacked package
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(page, again.getStringExtra("url"));
    }

    /**
     * A tap on a native app that isn't installed, or whose installed version is older
     * than the server's, confirmed, leads to its details, whose button downloads the .apk and hands
     * it to the installer, which the app may ask for.
     */
    @Test
    public void nativeAppMissingOrOlderIsDownloadedAndInstalledFromItsDetails() throws Exception {
        // MoreAppManager.appDir was fixed when the class loaded, in an earlier test's files: FileProvider is to find them there
        providerFilesIn(new File(MoreAppManager.appDir).getParentFile());
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View grid = shown(main).getView().findViewById(R.id.myapp);
        assertNotNull(waitFor(() -> tile(grid, "Scanner")));
        for (String installed : new String[] {null, "1.0"}) {
            if (installed != null) {
                install("com.example.scanner", installed);
            }
            confirmAndTapDetails(grid, "Scanner");
            Intent install = waitFor(() -> {
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                    if (Intent.ACTION_VIEW.equals(i.getAction())) {
                        return i;
                    }
                }
                return null;
            });
            assertTrue(install.getData().getPath().endsWith("/app/scanner.apk"));
            File apk = new File(MoreAppManager.appDir, "scanner.apk");
            assertEquals("2.0", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionName);
        }
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains("android.permission.REQUEST_INSTALL_PACKAGES"));
    }

    /** The tile of an installed native app as new as the server's starts its activity with the app's and the company's values. */
    @Test
    public void installedNativeAppOpensFromItsTile() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View grid = shown(main).getView().findViewById(R.id.myapp);
        assertNotNull(waitFor(() -> tile(grid, "Scanner")));
        install("com.example.scanner", "2.0");
        tile(grid, "Scanner").performClick();
        Intent open = started("com.example.scanner.MainActivity");
        assertEquals("com.example.scanner", open.getComponent().getPackageName());
        assertEquals("a3", open.getStringExtra("appid"));
        assertEquals("k_a3", open.getStringExtra("key"));
        assertEquals("E100", open.getStringExtra("enter_code"));
    }

    /**
     * A plugin app that isn't downloaded yet, and then one whose downloaded package is
     * older than the server's, confirmed, leads to its details, whose button downloads the package
     * and opens the plugin's activity.
     */
    @Test
    public void pluginAppMissingOrOlderIsDownloadedAndOpenedFromItsDetails() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View grid = shown(main).getView().findViewById(R.id.myapp);
        assertNotNull(waitFor(() -> tile(grid, "Expenses")));
        File apk = new File(MoreAppManager.appDir, "expenses.apk");
        apk.delete();
        for (int i = 0; i < 2; i++) {
            confirmAndTapDetails(grid, "Expenses");
            Intent open = started("com.example.expenses.MainActivity");
            assertEquals("a4", open.getStringExtra("appid"));
            // an older package in its place
            try (java.io.InputStream in = new java.net.URL(server.url() + "/apps/expenses.apk?version=1.0").openStream()) {
                java.nio.file.Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** FileProvider keeps the roots that it first read for the whole run: here it reads them anew, with the app's files in dir. */
    void providerFilesIn(File dir) {
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache",
                new java.util.HashMap<Object, Object>());
        android.support.v4.content.FileProvider.getUriForFile(new android.content.ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return dir;
            }
        }, app.getPackageName() + ".provider", new File(android.os.Environment.getExternalStorageDirectory(), "any"));
    }

    /** The store's list (MoreAppAdapter) of n bought native apps whose packages the stand-in serves, on a screen of its own, after the start, with storage mounted and the app's files as FileProvider's root. */
    ListView storeList(int n) throws Exception {
        start();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        providerFilesIn(app.getFilesDir());
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (int i = 0; i < n; i++) {
            AppInfo a = new AppInfo();
            a.appId = "t" + i;
            a.name = "Tool " + i;
            a.status = "1";
            a.type = "native";
            a.apkUrl = server.url() + "/apps/tool" + i + ".apk";
            a.iconUrl = server.url() + "/apps/icon/t" + i + ".png";
            a.downloadCount = "0";
            apps.add(a);
        }
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        screen.setContentView(list);
        list.setAdapter(new MoreAppAdapter(screen, apps));
        return list;
    }

    /** Taps the row's button as it reads once its app is bought: download. */
    static void tapDownload(View row) throws InterruptedException {
        Thread.sleep(500); // a tap of its own, not the second of a double tap (ClickGuard)
        Button button = row.findViewById(R.id.moreapp_status_btn);
        button.setText(R.string.download);
        button.performClick();
    }

    /** The next request to the package installer, waiting for it. */
    Intent installRequest() throws Exception {
        return waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    return i;
                }
            }
            return null;
        });
    }

    /** A bought native app's download from the store's list is kept in the app's own files and handed from there to the installer. */
    @Test
    public void storeDownloadIsKeptInTheAppsOwnFiles() throws Exception {
        ListView list = storeList(1);
        tapDownload(list.getAdapter().getView(0, null, list));
        assertTrue(installRequest().getData().getPath().endsWith("/downloadApp/tool0.apk"));
        assertTrue(new File(app.getFilesDir(), "downloadApp/tool0.apk").exists());
    }

    /** While an app downloads, the row whose view is its row's, recycled by a scroll, shows no progress of its own. */
    @Test
    public void storeDownloadShowsOnItsOwnAppsRowOnly() throws Exception {
        ListView list = storeList(10);
        layOut(list);
        tapDownload(list.getChildAt(0));
        list.scrollListBy(list.getChildAt(0).getHeight() + 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.downloadPB).getVisibility());
        }
        assertTrue(installRequest().getData().getPath().endsWith("/downloadApp/tool0.apk"));
    }

    /** Lays the view out at 480 x 200 pixels. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 200);
    }

    /** Installs a package at the version on the device, with one activity (<package>.MainActivity). */
    void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ActivityInfo activity = new ActivityInfo();
        activity.name = packageName + ".MainActivity";
        activity.packageName = packageName;
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Taps the app's tile, confirms the dialog that it shows, and taps the details screen's button. */
    void confirmAndTapDetails(View grid, String name) throws Exception {
        tile(grid, name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity detail = Robolectric.buildActivity(MoreAppDetailActivity.class, started(MoreAppDetailActivity.class)).setup().get();
        assertTrue(tap(detail.getWindow().getDecorView(), detail.getString(R.string.moreapp_open)));
    }

    /** The company's apps in several groups show as the grid's sections, each under its group's title. */
    @Test
    public void appsInSeveralGroupsShowUnderTheirGroupTitles() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        ViewGroup grid = shown(main).getView().findViewById(R.id.myapp);
        assertNotNull(waitFor(() -> tile(grid, "Info collection")));
        // the grid's children, top to bottom: titles and rows of tiles
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (String text : new String[] {"Office", "Approvals", "Field work", "Info collection", ""}) {
                if (text.isEmpty() || shows(grid.getChildAt(i), text)) {
                    shown.add(text);
                    break;
                }
            }
        }
        assertTrue(shown.indexOf("Office") < shown.indexOf("Approvals"));
        assertTrue(shown.indexOf("Approvals") < shown.indexOf("Field work"));
        assertTrue(shown.indexOf("Field work") < shown.indexOf("Info collection"));
    }

    /** The app centre's plugin tiles open the app's own screens (meetings, location, friend circle). */
    @Test
    public void pluginTilesOpenTheAppsOwnScreens() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View grid = shown(main).getView().findViewById(R.id.myapp);
        assertNotNull(waitFor(() -> tile(grid, "Friend circle")));
        String[][] tiles = {
                {"Instant meetings", "com.ralreno.oncon.app.cnf.ui.InstantMeetingNewActivity"},
                {"Colleagues on the map", "com.ralreno.onloc.locqry.LocQryActivity"},
                {"Places and routes", "com.ralreno.onloc.activity.LocationQueryActivity"},
                {"Location permissions", "com.ralreno.onloc.activity.LocationPermissionsActivity"},
                {"Info collection", "com.ralreno.onloc.activity.InfoOfCollListActivity"},
                {"Friend circle", "com.ralreno.oncon.activity.friendcircle.FriendCircleActivity"}};
        for (String[] t : tiles) {
            tile(grid, t[0]).performClick();
            Intent open = started(Class.forName(t[1]));
            assertNotNull(t[0], open);
            Robolectric.buildActivity(Class.forName(t[1]).asSubclass(Activity.class), open).setup();
        }
    }

    /** The next started activity of the class (skipping others), waiting for it. */
    Intent started(Class<?> cls) throws Exception {
        return started(cls.getName());
    }

    Intent started(String className) throws Exception {
        return waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                    return i;
                }
            }
            return null;
        });
    }

    /**
     * The app centre's store opens with the
     * class tabs; a page of 10, load more, pull to refresh; a free app's button is inactive, a
     * bought one's opens the app's page; a tap opens the details, whose result comes back.
     */
    @Test
    public void appStoreByClassPagesBuysAndOpensDetails() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        View root = shown(main).getView();
        assertNotNull(waitFor(() -> shows(root, "App store")));
        assertTrue(tap(root, "App store"));
        MoreAppByClassActivity store = Robolectric.buildActivity(MoreAppByClassActivity.class, started(MoreAppByClassActivity.class)).setup().get();
        assertTrue(shows(store.findViewById(R.id.indicator), "Tools"));
        ViewPager pager = store.findViewById(R.id.pager);
        ElasticScrollView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            page = "c1".equals(pager.getChildAt(i).getTag(R.id.tag_code)) ? (ElasticScrollView) pager.getChildAt(i) : page;
        }
        ElasticScrollView office = page;
        ListView list = page.listView;
        assertNotNull(waitFor(() -> list.getAdapter().getCount() == 10));
        assertEquals("Office app 1", ((AppInfo) list.getAdapter().getItem(0)).name);

        assertTrue(tap(page, store.getString(R.string.load_more)));
        assertNotNull(waitFor(() -> list.getAdapter().getCount() == 12));
        page.setRefreshing();
        assertNotNull(waitFor(() -> list.getAdapter().getCount() == 10 && !office.isRefreshing()));

        Button free = list.getAdapter().getView(0, null, list).findViewById(R.id.moreapp_status_btn);
        assertFalse(free.isEnabled());
        assertEquals(store.getString(R.string.appcenter_more_app_free), free.getText().toString());
        Button bought = list.getAdapter().getView(1, null, list).findViewById(R.id.moreapp_status_btn);
        assertEquals(store.getString(R.string.app_set), bought.getText().toString());
        bought.performClick();
        assertTrue(started(WebViewActivity.class).getStringExtra("url").startsWith(server.url() + "/web/c1_2.html"));

        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent detail = started(MoreAppDetailActivity.class);
        assertEquals("c1_1", ((AppInfo) detail.getSerializableExtra("data")).appId);
        Activity shown = Robolectric.buildActivity(MoreAppDetailActivity.class, detail).setup().get();
        shown.finish();
        shadowOf(store).receiveResult(detail, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertEquals("0", ((AppInfo) list.getAdapter().getItem(0)).status);
    }

    /**
     * The "me" tab shows the nickname from the server, the phone, and the server's menu
     * (its web entry's apps checked with check_apps); an item opens its screen.
     */
    @Test
    public void meTabShowsTheUserAndTheServerMenu() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_me));
        View root = shown(main).getView();
        assertNotNull(waitFor(() -> shows(root, "San") && shows(root, "Work")));
        assertTrue(shows(root, "13800000001"));
        assertTrue(server.count("check_apps") > 0);
        ListView menu = root.findViewById(R.id.more_listview);
        int settings = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            settings = item instanceof AppInfo && "oncon/me/settings".equals(((AppInfo) item).appId) ? i : settings;
        }
        menu.performItemClick(menu.getAdapter().getView(settings, null, menu), settings, settings);
        assertNotNull(started(SettingActivity.class));
    }

    /** The position of the "me" menu's item appId. */
    static int menuItem(ListView menu, String appId) {
        for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof AppInfo && appId.equals(((AppInfo) item).appId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "tell friends" opens the share grid (WeChat hidden while it
     * is not installed, the last item left out); a channel fetches the share template and shares
     * it through UMeng, whose stand-in answers cancelled, so no share is reported.
     */
    @Test
    public void tellFriendsSharesTheTemplateThroughUmeng() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_me));
        ListView menu = shown(main).getView().findViewById(R.id.more_listview);
        assertNotNull(waitFor(() -> menuItem(menu, "oncon/me/tellfriends") >= 0));
        int tell = menuItem(menu, "oncon/me/tellfriends");
        menu.performItemClick(menu.getAdapter().getView(tell, null, menu), tell, tell);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = popup.getContentView().findViewById(R.id.share_grid);
        assertTrue(gridHas(grid, main.getString(R.string.share_sms)));
        assertTrue(!gridHas(grid, main.getString(R.string.share_weixin)) && !gridHas(grid, main.getString(R.string.report)));
        int sms = gridIndex(grid, main.getString(R.string.share_sms));
        grid.performItemClick(grid.getAdapter().getView(sms, null, grid), sms, sms);
        assertNotNull(waitFor(() -> server.count("get_share_template") == 1));
        idleFor(500);
        assertEquals(0, server.count("report_share"));
    }

    static int gridIndex(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (shows(grid.getAdapter().getView(i, null, grid), name) || name.equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    static boolean gridHas(GridView grid, String name) {
        return gridIndex(grid, name) >= 0;
    }

    /** An invitation fetches the template and opens the SMS composer with its title and link. */
    @Test
    public void smsInviteOpensTheComposerWithTheTemplate() throws Exception {
        FragmentMainActivity main = start();
        SharePanel.clearInstance(); // the panel of an earlier test's screen
        SharePanel.getInstance(main).sendSms("13800000002");
        Intent sms = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
        assertEquals("Join me on Oncon " + server.url() + "/web/invite.html ", sms.getStringExtra("sms_body"));
    }

    static SkinButtonBean button(String type, String function, String titleKey) {
        SkinButtonBean b = new SkinButtonBean();
        b.type = type;
        b.function = function;
        b.titleKey = titleKey;
        return b;
    }

    /**
     * With a downloaded skin the tab bar is the skin's menus (titles
     * looked up by name); its link tab loads its page, its title button carries the unread count
     * and opens the message list; the skin setting goes back to the default tabs.
     */
    @Test
    public void skinTabsLoadTheirPageAndTitleButtons() throws Exception {
        SkinConfig skin = new SkinConfig();
        SkinTab home = new SkinTab();
        home.menu = button(TabTypes.TYPE_LINK, null, "tab_apps");
        home.menu.link = "home";
        home.menu.entryUrl = server.url() + "/web/home.html";
        SkinButtonBean messages = button(null, TabTypes.FUNC_MESSAGES, "tab_messages");
        messages.rightSlot = TabTypes.SLOT_RIGHT;
        home.buttons.put("messages", messages);
        skin.tabs.put("home", home);
        SkinTab me = new SkinTab();
        me.menu = button(null, TabTypes.FUNC_SETTINGS, "tab_me");
        skin.tabs.put("me", me);
        CacheStore.put(skin, SkinFileManager.CONFIG_KEY, app);
        StatisticsManager.getInstance().refresh();
        StatisticsManager.getInstance().send("hello", "", null, null, null);

        FragmentMainActivity main = start();
        LinearLayout bar = main.findViewById(R.id.main_tab_bar);
        assertEquals(2, bar.getChildCount());
        assertEquals(main.getString(R.string.tab_apps), ((TextView) bar.getChildAt(0)).getText().toString());
        SkinTabFragment tab = (SkinTabFragment) shown(main);
        assertNotNull(waitFor(() -> home.menu.entryUrl.equals(shadowOf((WebView) tab.webView.webView.getChildAt(0)).getLastLoadedUrl())));
        assertEquals(main.getString(R.string.tab_apps), tab.titleView.titleTextView.getText().toString());
        assertTrue(shows(tab.titleView, "1"));
        tab.getView().findViewById(R.id.yxTitle_Right_LL_RLRight).performClick();
        assertNotNull(started(IMListFragmentActivity.class));
        tapTab(main, main.getString(R.string.tab_me));
        assertTrue(shown(main) instanceof MoreFragment);

        Activity setting = Robolectric.buildActivity(SettingSkinActivity.class).setup().get();
        assertTrue(shows(setting.getWindow().getDecorView(), main.getString(R.string.tab_apps) + " | " + main.getString(R.string.tab_me)));
        assertTrue(tap(setting.getWindow().getDecorView(), main.getString(R.string.skin_restore_default)));
        assertEquals(null, CacheStore.get(SkinFileManager.CONFIG_KEY, app));
    }

    static AppInfo moreFunc(String appId, String sort, String bizCode) {
        AppInfo a = new AppInfo();
        a.appId = appId;
        a.sort = sort;
        a.bizCode = bizCode;
        return a;
    }

    /** The chat's "more functions" apps are kept per biz code, in sort order, until cleared. */
    @Test
    public void moreFunctionsAreStoredByBizCodeInSortOrder() throws Exception {
        MoreFuncDao dao = new MoreFuncDao("u1001");
        dao.saveApps(new ArrayList<AppInfo>(Arrays.asList(moreFunc("f2", "2", "chat"), moreFunc("f1", "1", "chat"), moreFunc("g1", "1", "group"))));
        ArrayList<AppInfo> chat = dao.queryAppsByBizCode("chat");
        assertEquals(Arrays.asList("f1", "f2"), Arrays.asList(chat.get(0).appId, chat.get(1).appId));
        assertTrue(dao.getLatestUpdateTime().length() > 0);
        dao.clear();
        assertEquals(0, dao.queryAppsByBizCode("chat").size());
    }

    /** A tap on a popup menu row closes the popup and runs the row's action. */
    @Test
    public void popMenuRowClosesThePopupAndRunsItsAction() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] ran = new boolean[1];
        ListView list = new ListView(screen);
        PopupWindow popup = new PopupWindow(list, 300, 300);
        list.setAdapter(new PopMenuAdapter(screen, Arrays.asList(new PopMenuItem("Copy", v -> ran[0] = true)), popup));
        popup.showAtLocation(screen.getWindow().getDecorView(), 0, 0, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Copy", ((TextView) row.findViewById(R.id.pop_menu_item_txt)).getText().toString());
        row.performClick();
        assertTrue(ran[0] && !popup.isShowing());
    }

    /** Choosing the company: the user's companies from the server; a tap makes it the app centre's company. */
    @Test
    public void choosingTheCompanyKeepsItForTheAppCentre() throws Exception {
        start();
        MyApplication.getInstance().preferences.setCompany("", "");
        com.ralreno.oncon.activity.ChooseOrganizationActivity choose =
                Robolectric.buildActivity(com.ralreno.oncon.activity.ChooseOrganizationActivity.class).setup().get();
        ListView rows = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(waitFor(() -> rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        assertEquals("E100", MyApplication.getInstance().preferences.getCompanyId());
        assertTrue(choose.isFinishing());
    }

    /** The Apps tab's scan button: the scanner app's contact code opens the contact's chat; a cancelled scan only closes the screen. */
    @Test
    public void scanButtonOpensTheScannedContactsChat() throws Exception {
        FragmentMainActivity main = start();
        tapTab(main, main.getString(R.string.tab_apps));
        shown(main).getView().findViewById(R.id.yxTitle_Right_LL_RLRight).performClick();
        Intent open = started(CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        Intent scan = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(capture).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", AesCipher.encrypt("13800000002,Li Si", AppConstants.QRCODE_KEY)));
        assertEquals("13800000002", started(IMMessageListActivity.class).getStringExtra("data"));
        assertTrue(capture.isFinishing());

        CaptureActivity cancelled = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertEquals(null, i.getComponent()); // only the hand-off to the scanner app
        }
    }

    /** The app centre's message 1, the server's answer for the company: an admin of a company with no business yet gets the create-team page; a member doesn't. */
    @Test
    public void adminOfACompanyWithoutBusinessGetsTheCreateTeamPage() throws Exception {
        FragmentMainActivity main = start();
        new ServerAddressStore(app, null).requestServerAddresses(false); // as the start does
        assertNotNull(waitFor(() -> !AppConstants.createTeamUrl.isEmpty()));
        tapTab(main, main.getString(R.string.tab_apps));
        android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(shown(main), "messageHandler");
        ApiResult member = new ApiResult();
        member.setStatus("0");
        member.setValues(new org.json.JSONObject("{\"audit\":\"2\",\"flag\":\"0\",\"isadmin\":\"0\"}"));
        handler.obtainMessage(1, member).sendToTarget();
        ApiResult admin = new ApiResult();
        admin.setStatus("0");
        admin.setValues(new org.json.JSONObject("{\"audit\":\"2\",\"flag\":\"0\",\"isadmin\":\"1\"}"));
        handler.obtainMessage(1, admin).sendToTarget();
        Intent open = started(EnterpriseBusiOpenActivity.class);
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertFalse(EnterpriseBusiOpenActivity.class.getName().equals(i.getComponent().getClassName())); // once, for the admin only
        }
        EnterpriseBusiOpenActivity page = Robolectric.buildActivity(EnterpriseBusiOpenActivity.class, open).setup().get();
        WebView web = (WebView) ((MyWebView) page.findViewById(R.id.web_content)).webView.getChildAt(0);
        assertNotNull(waitFor(() -> (server.url() + "/web/create_team.html").equals(shadowOf(web).getLastLoadedUrl())));
    }

    /** Addresses from the server-address config: the Apps tab's add button opens the add-app page, a top department's title button the management page. */
    @Test
    public void addAppAndManagementPagesComeFromTheServerConfig() throws Exception {
        FragmentMainActivity main = start();
        new ServerAddressStore(app, null).requestServerAddresses(false); // as the start does
        assertNotNull(waitFor(() -> (server.url() + "/web/add_app.html").equals(AppConstants.addAppUrl)
                && (server.url() + "/web/manage.html").equals(AppConstants.MANAGE_URL)));
        tapTab(main, main.getString(R.string.tab_apps));
        shown(main).getView().findViewById(R.id.app_add).performClick();
        assertEquals(server.url() + "/web/add_app.html", started(WebViewActivity.class).getStringExtra("url"));
        Activity departments = Robolectric.buildActivity(DepartmentActivity.class, new Intent().putExtra("org_enter_code", "E100")).setup().get();
        ((ListView) departments.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity top = Robolectric.buildActivity(MemberActivity.class, started(MemberActivity.class)).setup().get();
        top.findViewById(R.id.common_title_TV_right).performClick();
        Intent manage = started(WebViewActivity.class);
        assertEquals(server.url() + "/web/manage.html", manage.getStringExtra("url"));
        assertEquals("E100", manage.getStringExtra("manageentercode"));
    }
}
