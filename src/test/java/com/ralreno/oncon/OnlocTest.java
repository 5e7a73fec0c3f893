package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import backend.OnlocArea;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.loc.GoogleFetchAddressIntentService;
import com.ralreno.oncon.loc.GoogleLocation;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.ability.InfoCollectAbility;
import com.ralreno.oncon.activity.MyCollectionsActivity;
import com.ralreno.onloc.activity.InfoOfCollAddUpdateActivity;
import com.ralreno.onloc.activity.InfoOfCollListActivity;
import com.ralreno.onloc.adapter.InfoOfCollAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.activity.LocationManActivity;
import com.ralreno.onloc.activity.LocationPermissionsActivity;
import com.ralreno.onloc.activity.LocationRuleActivity;
import com.ralreno.onloc.activity.SearchActivity;
import com.ralreno.onloc.adapter.DetailAdapter;
import com.ralreno.onloc.adapter.JobPlanListAdapter;
import com.ralreno.onloc.entry.CustomerChooserData;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.entry.JobPlanInfo;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.locqry.ContactChooserData;
import com.ralreno.onloc.locqry.ContactListActivity;
import com.ralreno.onloc.locqry.SelectedContactListActivity;
import com.ralreno.onloc.locqry.LocQryActivity;
import com.ralreno.onloc.locqry.LocTypeActivity;
import com.ralreno.onloc.locqry.TraceListActivity;
import com.ralreno.onloc.locqry.TraceQryActivity;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.net.http.HttpPostCoreJava;
import com.ralreno.onloc.preferences.PreferencesMan;
import com.ralreno.onloc.receiver.LocFGService;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.onloc.receiver.OnLocReceiver;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;
import com.ralreno.onloc.receiver.ScheduledScanService;
import com.ralreno.onloc.receiver.Wgs2Mars;
import com.ralreno.onloc.widget.InfoCollImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import unnamed.AccountManager;
import unnamed.AppLifecycleManager;
import unnamed.DriveRoute;
import unnamed.WalkingRoute;
import unnamed.MapConfig;

/** The location jobs (onloc) against the onloc part of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlocTest extends FlowTest {
    static final String NEW_PHONE = "13800000001";
    static final String OPENED_PHONE = "13800000002";
    OnlocArea onloc;
    ServiceController<OnLocService> service;

    @Before
    public void joinOnloc() {
        onloc = server.area(OnlocArea.class);
        NetConnectMan.HTTP_ADDRESS = server.url() + "/onloc";
        NetConnectMan.UDP_HOST = "127.0.0.1";
        NetConnectMan.UDP_PORT = onloc.udpPort();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MyApplication.getInstance().preferences.setLocationRule(null);
        MapConfig.getInstance().release();
    }

    @After
    public void leaveOnloc() {
        if (service != null) {
            service.destroy();
        }
        NetConnectMan.UDP_HOST = "";
    }

    /** Starts the location service as the app does (AppLifecycleManager.startOnLocService) for the phone. */
    void startService(String mobile) throws Exception {
        AccountManager.getInstance().setAccount(mobile);
        AccountManager.getInstance().setMobile(mobile);
        AppLifecycleManager.startOnLocService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OnLocService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(OnLocService.class, started).create().startCommand(0, 1);
    }

    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        idleFor(6000);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idleFor(10);
    }

    /** A phone without a location account opens one, loads the rule, locates in the foreground and joins the push. */
    @Test
    public void serviceOpensTheAccountAndLoadsTheRule() throws Exception {
        startService(NEW_PHONE);
        assertNotNull(waitFor(() -> MyApplication.getInstance().preferences.getLocationRule()));
        assertTrue(onloc.isOpened(NEW_PHONE));
        assertEquals(300000, MyApplication.getInstance().preferences.getLocationRule().getInterval());
        Intent fg = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(LocFGService.class.getName(), fg.getComponent().getClassName());
        assertTrue(waitFor(() -> onloc.isOnline(NEW_PHONE)));
    }

    /** After a login by account name: the location calls carry the user's mobile. */
    @Test
    public void serviceUsesTheMobileAfterALoginByName() throws Exception {
        saveAddresses();
        new StartLoginTest.Login(null).as("wangwu", "ww@pass");
        assertNotNull(waitFor(() -> "1".equals(MyApplication.getInstance().preferences.getLoginState())));
        AppLifecycleManager.startOnLocService(app);
        Intent started;
        while (!OnLocService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) ;
        service = Robolectric.buildService(OnLocService.class, started).create().startCommand(0, 1);
        assertTrue(waitFor(() -> onloc.isOpened("13800000003")));
        assertNotNull(waitFor(() -> MyApplication.getInstance().preferences.getLocationRule()));
    }

    /** The first fix after a request is dropped, the next is uploaded; a due rule makes one more request. */
    @Test
    public void fixesAreUploadedOncePerRequest() throws Exception {
        startService(OPENED_PHONE);
        assertNotNull(waitFor(() -> OnLocService.mDemoService.mLocationMan.mLocaClient.isStart()));
        fix(39.9, 116.4);
        fix(39.91, 116.41);
        assertTrue(waitFor(() -> onloc.fixes(OPENED_PHONE).size() == 1));
        assertEquals("GPS", onloc.fixes(OPENED_PHONE).get(0).optString("locationType"));
        assertEquals(39.91, onloc.fixes(OPENED_PHONE).get(0).optDouble("latitude"), 1e-9);
        fix(39.92, 116.42);
        Thread.sleep(300);
        assertEquals(1, onloc.fixes(OPENED_PHONE).size());

        MyApplication.getInstance().preferences.setBdLocTime("2020-01-01 00:00:00");
        Robolectric.buildService(ScheduledLocService.class).create().startCommand(0, 1);
        fix(39.93, 116.43);
        fix(39.94, 116.44);
        assertTrue(waitFor(() -> onloc.fixes(OPENED_PHONE).size() == 2));
    }

    /** A network fix is uploaded with the network type. */
    @Test
    public void networkFixIsUploadedAsLbs() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        startService(OPENED_PHONE);
        assertNotNull(waitFor(() -> OnLocService.mDemoService.mLocationMan.mLocaClient.isStart()));
        for (double lat : new double[] {39.9, 39.91}) {
            Location l = new Location(LocationManager.NETWORK_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(116.4);
            l.setAccuracy(200);
            l.setTime(System.currentTimeMillis());
            idleFor(6000);
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            idleFor(10);
        }
        assertTrue(waitFor(() -> onloc.fixes(OPENED_PHONE).size() == 1));
        assertEquals("LBS", onloc.fixes(OPENED_PHONE).get(0).optString("locationType"));
    }

    /** The alarm starts the scheduled fix and re-arms itself two minutes ahead. */
    @Test
    public void alarmStartsTheScheduledFixAndRearms() {
        new OnLocReceiver().onReceive(app, new Intent(OnLocReceiver.LOC_ACTION_ALARM));
        assertEquals(ScheduledLocService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long at = shadowOf(am).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(at > 100000 && at <= 120000);
    }

    /** The scan keeps locating running and reports the phone's state. */
    @Test
    public void scanReportsThePhoneState() throws Exception {
        AccountManager.getInstance().setAccount(OPENED_PHONE);
        AccountManager.getInstance().setMobile(OPENED_PHONE);
        MyApplication.getInstance().preferences.setLocationRule(new LocationRule("0000", "2400", 300000));
        new OnLocReceiver().onReceive(app, new Intent(OnLocReceiver.SCHEDULED_SCANNING_ACTION));
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(ScheduledScanService.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildService(ScheduledScanService.class, scan).create();
        assertNotNull(waitFor(() -> onloc.report(OPENED_PHONE, "mobileStatusUpload")));
        assertEquals("1", onloc.report(OPENED_PHONE, "mobileStatusUpload").optString("gps"));
        assertEquals(OnLocService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A new-rule push over UDP loads the rule and notifies with the location screen. */
    @Test
    public void pushedRuleIsLoadedAndNotified() throws Exception {
        startService(OPENED_PHONE);
        assertTrue(waitFor(() -> onloc.isOnline(OPENED_PHONE)));
        MyApplication.getInstance().preferences.setLocationRule(null);
        assertTrue(onloc.push(OPENED_PHONE, "100100001000000"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = waitFor(() -> shadowOf(nm).getAllNotifications().stream()
                .filter(x -> "收到新的定位规则".equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().orElse(null));
        assertNotNull(n);
        assertNotNull(MyApplication.getInstance().preferences.getLocationRule());
        assertEquals(LocationManActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The GBK body reaches the server and each reply line comes back after a newline. */
    @Test
    public void postSendsGbkAndReadsTheReply() throws Exception {
        String reply = new HttpPostCoreJava().sendPost(server.url() + "/onloc",
                ("{\"type\":\"mobileLocAuthUpload\",\"mobile\":\"" + OPENED_PHONE + "\",\"auth\":\"2\",\"note\":\"同意\"}").getBytes("GBK"));
        assertTrue(reply.startsWith("\n{"));
        assertTrue(reply.contains("\"status\":\"1\""));
    }

    /** WGS-84 to GCJ-02 as the reference transform gives, and the string form. */
    @Test
    public void wgsConvertsToGcj() {
        double[] gcj = Wgs2Mars.convert(121.5272106, 31.1774276);
        assertEquals(121.531541859215, gcj[0], 1e-5);
        assertEquals(31.17530398364597, gcj[1], 1e-5);
        assertEquals("121.53154,31.17530;", Wgs2Mars.latlon84To02("121.5272106,31.1774276"));
    }

    /** The refresh fetches the rule, and the rule row shows it. */
    @Test
    public void locationManagementRefreshesAndShowsTheRule() throws Exception {
        AccountManager.getInstance().setAccount(OPENED_PHONE);
        AccountManager.getInstance().setMobile(OPENED_PHONE);
        Activity man = Robolectric.buildActivity(LocationManActivity.class).setup().get();
        ((ViewGroup) man.findViewById(R.id.att_titlev)).getChildAt(0).performClick();
        assertNotNull(waitFor(() -> MyApplication.getInstance().preferences.getLocationRule()));
        man.findViewById(R.id.lm_location_rule_rl).performClick();
        Intent rule = shadowOf(app).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(LocationRuleActivity.class, rule).setup().get();
        assertTrue(texts(shown.getWindow().getDecorView()).contains("0000"));
    }

    /** The choice is submitted and kept; the title fetch shows the server's choice. */
    @Test
    public void consentIsSubmittedAndFetched() throws Exception {
        AccountManager.getInstance().setAccount(OPENED_PHONE);
        AccountManager.getInstance().setMobile(OPENED_PHONE);
        Activity screen = Robolectric.buildActivity(LocationPermissionsActivity.class).setup().get();
        screen.findViewById(R.id.w_location_permissions_radio_refuse).performClick();
        screen.findViewById(R.id.w_location_permissions_button).performClick();
        assertTrue(waitFor(() -> PreferencesMan.getInstance(app).getLocationPermissions() == 2));
        new HttpPostCoreJava().sendPost(server.url() + "/onloc",
                ("{\"type\":\"mobileLocAuthUpload\",\"mobile\":\"" + OPENED_PHONE + "\",\"auth\":\"1\"}").getBytes("GBK"));
        ((ViewGroup) screen.findViewById(R.id.w_location_permissions_title_titlev)).getChildAt(0).performClick();
        RadioButton accept = screen.findViewById(R.id.w_location_permissions_radio_accept);
        assertTrue(waitFor(accept::isChecked));
    }

    /** A colleague's phone opens its account and uploads a fix, as its own app would. */
    void colleagueAt(String mobile, double lat, double lng, String time) throws Exception {
        for (String body : new String[] {"{\"type\":\"mobileOpenAccount\"}",
                "{\"type\":\"locationUpload\",\"locationStatus\":\"0\",\"locType\":\"GPS\",\"latitude\":\"" + lat
                        + "\",\"longitude\":\"" + lng + "\",\"accuracy\":\"20\",\"submitTime\":\"" + time + "\"}"}) {
            new HttpPostCoreJava().sendPost(server.url() + "/onloc",
                    body.replace("{", "{\"mobile\":\"" + mobile + "\",").getBytes("GBK"));
        }
    }

    void loginAs(String mobile, String userId) {
        AccountManager.getInstance().setAccount(mobile);
        AccountManager.getInstance().setMobile(mobile);
        AccountManager.getInstance().setUserId(userId);
        AccountManager.getInstance().setEnterpriseCode("E100");
    }

    /** Opens the chooser from the screen's edit-person button, ticks the Sales department and confirms. */
    Activity pickSales(Activity host) throws Exception {
        Activity chooser = tickSales(host);
        chooser.findViewById(R.id.selected_Button_ok).performClick();
        return chooser;
    }

    /** Opens the chooser from the screen's edit-person button and ticks the Sales department. */
    Activity tickSales(Activity host) throws Exception {
        host.findViewById(R.id.edit_person).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ContactListActivity.class.getName(), pick.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        ListView list = chooser.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("SAL")) {
                row.performClick();
            }
        }
        return chooser;
    }

    /** The company tree comes from the server; choosing a department returns its members' mobiles. */
    @Test
    public void chooserReturnsTheChosenDepartmentsMobiles() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        Activity chooser = pickSales(Robolectric.buildActivity(LocQryActivity.class).setup().get());
        assertTrue(chooser.isFinishing());
        assertEquals(10001, shadowOf(chooser).getResultCode());
        assertEquals(Arrays.asList("13800000003"), shadowOf(chooser).getResultIntent().getSerializableExtra("contacts"));
    }

    /** The chosen people are listed for review, and clearing there empties the choice. */
    @Test
    public void reviewListsTheChoiceAndClearsIt() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        Activity chooser = tickSales(Robolectric.buildActivity(LocQryActivity.class).setup().get());
        chooser.findViewById(R.id.selectedlist).performClick();
        Intent open = shadowOf(chooser).getNextStartedActivity();
        Activity review = Robolectric.buildActivity(SelectedContactListActivity.class, open).setup().get();
        ListView rows = review.findViewById(R.id.contact_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Wang Wu"));
        review.findViewById(R.id.common_title_TV_right).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, ContactChooserData.getInstance().getMemberCount());
    }

    /** The question mark by the location type opens its explanation. */
    @Test
    public void locationTypeHelpOpensFromTheMenu() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        Activity screen = Robolectric.buildActivity(LocQryActivity.class).setup().get();
        screen.findViewById(R.id.loctype_q).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity help = Robolectric.buildActivity(LocTypeActivity.class, open).setup().get();
        assertTrue(texts(help.getWindow().getDecorView()).contains(help.getString(R.string.w_locqry_loctype_text)));
        help.findViewById(R.id.common_title_TV_left).performClick();
        assertTrue(help.isFinishing());
    }

    /** The people chosen show on the map where they last were. */
    @Test
    public void chosenColleaguesShowOnTheMap() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        colleagueAt("13800000003", 31.23, 121.47, "2026-05-01 10:00:00");
        LocQryActivity screen = Robolectric.buildActivity(LocQryActivity.class).setup().get();
        Activity chooser = pickSales(screen);
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivity(), 10001, shadowOf(chooser).getResultIntent());
        CustomMapView map = screen.findViewById(R.id.bmapView);
        assertTrue(waitFor(() -> map.googleDelegate.markers.size() == 1));
        assertEquals("Wang Wu", map.googleDelegate.markers.get(0).empName);
        assertEquals(31.23, map.googleDelegate.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertTrue(texts(screen.findViewById(R.id.loc_menu)).contains("Wang Wu"));
    }

    /** The chosen colleague's points of the day show as a trace; the previous day has its own. */
    @Test
    public void traceShowsTheDaysPointsAndTheDayBefore() throws Exception {
        CustomMapView map = openTrace();
        assertTrue(waitFor(() -> map.googleDelegate.trace.size() == 2));
        assertEquals(31.24, map.googleDelegate.trace.get(1).latitude, 1e-6);
        assertEquals(31.235, map.googleDelegate.googleMap.getCameraPosition().target.latitude, 1e-6);
        Thread.sleep(200);
        ((Activity) map.getContext()).findViewById(R.id.last_day).performClick();
        assertTrue(waitFor(() -> map.googleDelegate.trace.size() == 1));
        assertEquals(30.0, map.googleDelegate.trace.get(0).latitude, 1e-6);
    }

    /** When the day's query fails, the menu no longer shows the point of the day before. */
    @Test
    public void failedTraceQueryDropsTheShownPoint() throws Exception {
        CustomMapView map = openTrace();
        assertTrue(waitFor(() -> map.googleDelegate.trace.size() == 2));
        Activity trace = (Activity) map.getContext();
        TextView desc = trace.findViewById(R.id.loc_menu).findViewById(R.id.loc_info_c);
        assertTrue(!app.getString(R.string.just_no_datac).equals(desc.getText().toString()));
        Thread.sleep(200);
        NetConnectMan.HTTP_ADDRESS = "http://127.0.0.1:1/onloc";
        trace.findViewById(R.id.last_day).performClick();
        assertTrue(waitFor(() -> app.getString(R.string.just_no_datac).equals(desc.getText().toString())));
    }

    /** The day's points are listed; a tapped row brings the panned-away map back to that point. */
    @Test
    public void traceListRowMovesTheMapToItsPoint() throws Exception {
        CustomMapView map = openTrace();
        assertTrue(waitFor(() -> map.googleDelegate.trace.size() == 2));
        Activity trace = (Activity) map.getContext();
        trace.findViewById(R.id.go2list).performClick();
        Intent open = shadowOf(trace).getNextStartedActivityForResult().intent;
        Activity listScreen = Robolectric.buildActivity(TraceListActivity.class, open).setup().get();
        ListView rows = listScreen.findViewById(R.id.trace_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("08:00"));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(listScreen.isFinishing());
        map.googleDelegate.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 15));
        shadowOf(trace).receiveResult(open, shadowOf(listScreen).getResultCode(), shadowOf(listScreen).getResultIntent());
        assertEquals(31.23, map.googleDelegate.googleMap.getCameraPosition().target.latitude, 1e-6);
    }

    /** Wang Wu's day (two points today, one yesterday) on the trace screen, opened from the colleague screen. */
    CustomMapView openTrace() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        String today = day.format(new java.util.Date());
        String yesterday = day.format(new java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        colleagueAt("13800000003", 30.0, 120.0, yesterday + " 18:00:00");
        colleagueAt("13800000003", 31.23, 121.47, today + " 08:00:00");
        colleagueAt("13800000003", 31.24, 121.48, today + " 09:00:00");
        LocQryActivity screen = Robolectric.buildActivity(LocQryActivity.class).setup().get();
        Activity chooser = pickSales(screen);
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivity(), 10001, shadowOf(chooser).getResultIntent());
        CustomMapView map = screen.findViewById(R.id.bmapView);
        assertTrue(waitFor(() -> map.googleDelegate.markers.size() == 1));
        screen.findViewById(R.id.common_title_TV_right).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TraceQryActivity.class.getName(), open.getComponent().getClassName());
        TraceQryActivity trace = Robolectric.buildActivity(TraceQryActivity.class, open).setup().get();
        return trace.findViewById(R.id.bmapView);
    }

    /** The screen opens the location account, finds hotels near the fix and plans the walk and drive to one. */
    @Test
    public void nearbyPlacesAreFoundAndRoutesPlanned() throws Exception {
        loginAs(NEW_PHONE, "u1001");
        com.ralreno.onloc.activity.LocationQueryActivity screen =
                Robolectric.buildActivity(com.ralreno.onloc.activity.LocationQueryActivity.class).setup().get();
        Intent service = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(OnLocService.class.getName(), service.getComponent().getClassName());
        assertTrue(onloc.isOpened(NEW_PHONE));
        fix(31.23, 121.47);
        screen.findViewById(R.id.searchET).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity search = Robolectric.buildActivity(SearchActivity.class, ask).setup().get();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("Hotel");
        search.findViewById(R.id.search_go).performClick();
        shadowOf(screen).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        CustomMapView map = screen.findViewById(R.id.bmapView);
        assertTrue(waitFor(() -> map.googleDelegate.poiMarkers.size() == 2));
        ListView rows = screen.findViewById(R.id.searchdetailLV);
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("People's Square Hotel"));
        map.googleDelegate.clickPoi(((DetailAdapter) rows.getAdapter()).getItem(1));
        map.googleDelegate.routeView.findViewById(R.id.map_route_walk).performClick();
        assertTrue(waitFor(() -> map.googleDelegate.route instanceof WalkingRoute));
        map.googleDelegate.routeView.findViewById(R.id.map_route_drive).performClick();
        assertTrue(waitFor(() -> map.googleDelegate.route instanceof DriveRoute));
        assertEquals(31.24, ((DriveRoute) map.googleDelegate.route).points.get(1).latitude, 1e-6);
    }

    /** Each fused fix goes through the address service and is handed over (the host's geocoder knows no address). */
    @Test
    public void googleFixIsHandedOverAfterGeocoding() throws Exception {
        Object[] got = new Object[2];
        GoogleLocation.getInstance().startLocating(0, (loc, addr) -> {
            got[0] = loc;
            got[1] = addr;
        });
        idleFor(10);
        fix(31.23, 121.47);
        Intent geocode = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(GoogleFetchAddressIntentService.class.getName(), geocode.getComponent().getClassName());
        Robolectric.buildIntentService(GoogleFetchAddressIntentService.class, geocode).handleIntent();
        idleFor(10);
        assertEquals(31.23, ((Location) got[0]).getLatitude(), 1e-9);
        assertEquals(null, got[1]);
        GoogleLocation.getInstance().stopLocating();
    }

    /** Tapping a customer row asks the host to select it (3009), and once chosen, to unselect it (3010). */
    @Test
    public void jobPlanRowsAskToSelectAndUnselect() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<android.os.Message> got = new ArrayList<android.os.Message>();
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.add(android.os.Message.obtain(msg));
            }
        };
        JobPlanListAdapter adapter = new JobPlanListAdapter(host, handler);
        JobPlanInfo shop = new JobPlanInfo("Wang", "Corner Shop", "02155550001", R.drawable.icon_gcoding);
        adapter.setList(new ArrayList<JobPlanInfo>(Arrays.asList(shop)));
        View row = adapter.getView(0, null, null);
        assertTrue(texts(row).contains("Corner Shop"));
        row.performClick();
        idleFor(10);
        assertEquals(3009, got.get(0).what);
        assertEquals(shop, got.get(0).obj);
        CustomerChooserData.getInstance().add(shop.getCustomer_tel());
        row.performClick();
        idleFor(10);
        assertEquals(3010, got.get(1).what);
        assertEquals("02155550001", got.get(1).obj);
        CustomerChooserData.getInstance().remove(shop.getCustomer_tel());
    }

    /** The form's row whose title is given (its entry view), from the form list. */
    static View formRow(ListView form, String title) {
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            View row = form.getAdapter().getView(i, null, form);
            TextView t = row.findViewById(R.id.entry_title);
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A record of the pushed template is filled in, located, photographed and saved. */
    @Test
    public void collectedRecordIsSavedWithPlacePhotoAndFields() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        assertEquals("1", new BusiDealService(app).dealInfoCollTemplate().getStatus());
        InfoOfCollAddUpdateActivity form = Robolectric.buildActivity(InfoOfCollAddUpdateActivity.class,
                new Intent(app, InfoOfCollAddUpdateActivity.class).putExtra("modelID", "m1")).setup().get();
        ListView rows = form.findViewById(R.id.info_coll_form);
        ((EditText) formRow(rows, form.getString(R.string.info_title)).findViewById(R.id.entry_value)).setText("Visit");
        ((EditText) formRow(rows, form.getString(R.string.info_content)).findViewById(R.id.entry_value)).setText("Shelves full");
        ((EditText) formRow(rows, "Shop name").findViewById(R.id.entry_value)).setText("Corner Shop");
        fix(31.23, 121.47);
        ((InfoCollImageView) formRow(rows, form.getString(R.string.info_pic)).findViewById(R.id.iv1)).iv.performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("pic1IV", camera.getStringExtra("fromViewName"));
        java.io.File photo = new java.io.File(app.getCacheDir(), "shelf.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()).putExtra("fromViewName", "pic1IV"));
        form.findViewById(R.id.common_title_TV_right).performClick();
        assertTrue(form.isFinishing());
        InfoCollect saved = ((InfoCollectAbility) form.mAbility).getAllData().get(0);
        assertEquals("Visit", saved.getTitle());
        assertEquals("31.23", saved.getLatitude());
        assertEquals(photo.getPath(), saved.getPic1());
        assertEquals("1", saved.getStates());
        assertEquals("Corner Shop", saved.getInfoTemplateList().getInfoTemplateList().get(0).getValue());
    }

    /** The information-template push notifies with the form of the template it fetched. */
    @Test
    public void templatePushOpensTheFormOfTheFetchedTemplate() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        app.sendBroadcast(new Intent(OnLocReceiver.BROAD_ONCON_APP_MSG)
                .putExtra("msg", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||codeid=0003|||text=10250000"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = waitFor(() -> shadowOf(nm).getAllNotifications().stream()
                .filter(x -> "收到新的信息采集模版".equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().orElse(null));
        InfoOfCollAddUpdateActivity form = Robolectric.buildActivity(InfoOfCollAddUpdateActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertNotNull(formRow(form.findViewById(R.id.info_coll_form), "Shop name"));
    }

    /** An unsent record lists with its fields; edit opens it in the form, delete removes it. */
    @Test
    public void recordsListWithEditAndDelete() throws Exception {
        loginAs(OPENED_PHONE, "u1002");
        new BusiDealService(app).dealInfoCollTemplate();
        InfoOfCollListActivity list = Robolectric.buildActivity(InfoOfCollListActivity.class).setup().get();
        InfoCollectAbility ability = (InfoCollectAbility) list.mAbility;
        for (InfoCollect old : ability.getAllData()) {
            ability.deleteData(Long.parseLong(old.getNid()));
        }
        InfoCollect record = new InfoCollect();
        record.setTitle("Visit");
        record.setContent("Shelves full");
        record.setGetTime("2026-05-01 10:00:00");
        record.setStates("1");
        assertTrue(ability.save(record, "m1"));
        ExtInfoCollect shop = new ExtInfoCollect();
        shop.setId("1");
        shop.setValue("Corner Shop");
        assertTrue(ability.saveCustomInfo(record.getId(), shop));
        list.onRefresh();
        ExpandableListView rows = list.findViewById(R.id.info_coll_list);
        InfoOfCollAdapter adapter = (InfoOfCollAdapter) rows.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertTrue(texts(adapter.getGroupView(0, false, null, rows)).contains(list.getString(R.string.w_submit_fail)));
        View detail = adapter.getChildView(0, 0, true, null, rows);
        ListView fields = detail.findViewById(R.id.info_lv);
        assertTrue(texts(fields.getAdapter().getView(0, null, fields)).contains("Corner Shop"));
        detail.findViewById(R.id.ic_iv_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(InfoOfCollAddUpdateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(record.getNid(), edit.getStringExtra("NID"));
        assertEquals("m1", edit.getStringExtra("modelID"));
        detail.findViewById(R.id.ic_iv_del).performClick();
        assertEquals(0, adapter.getGroupCount());
        assertEquals(0, ability.getAllData().size());
    }

    /** The texts shown under a view, joined. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A shared place (a feed's location tap) shows on the map with its address in the popup. */
    @Test
    public void sharedPlaceShowsWithItsAddress() throws Exception {
        Intent intent = new Intent(app, com.ralreno.oncon.activity.LocationQueryActivity.class)
                .putExtra("LONGITUDE", "116.3975").putExtra("LATITUDE", "39.9087").putExtra("ADDRESS", "Research building");
        Activity screen = Robolectric.buildActivity(com.ralreno.oncon.activity.LocationQueryActivity.class, intent).setup().get();
        idleFor(100);
        TextView popup = screen.findViewById(R.id.detailloc);
        assertEquals("Research building", popup.getText().toString());
    }

    /** With COLL the screen locates the device, and the collect tap stores the place as a favourite. */
    @Test
    public void collectedPlaceIsStoredAsAFavourite() throws Exception {
        AccountManager.getInstance().setUserId("u1001");
        Intent intent = new Intent(app, com.ralreno.oncon.activity.LocationQueryActivity.class).putExtra("COLL", "1");
        Activity screen = Robolectric.buildActivity(com.ralreno.oncon.activity.LocationQueryActivity.class, intent).setup().get();
        fix(39.9087, 116.3975);
        fix(39.9087, 116.3975);
        screen.findViewById(R.id.coll_loc).performClick();
        assertEquals(app.getString(R.string.coll_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MyCollectionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        unnamed.CollectedMessage saved = new unnamed.CollectionDao("u1001").getAllMessages().get(0);
        assertTrue(saved.textDetail + saved.textTitle, (saved.textDetail + saved.textTitle).contains("lat=39.9087"));
    }

    /** A collect tap before any fix has come tells the user the place could not be collected. */
    @Test
    public void collectBeforeAnyFixFails() throws Exception {
        AccountManager.getInstance().setUserId("u1001");
        Intent intent = new Intent(app, com.ralreno.oncon.activity.LocationQueryActivity.class).putExtra("COLL", "1");
        Activity screen = Robolectric.buildActivity(com.ralreno.oncon.activity.LocationQueryActivity.class, intent).setup().get();
        screen.findViewById(R.id.coll_loc).performClick();
        assertEquals(app.getString(R.string.coll_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
