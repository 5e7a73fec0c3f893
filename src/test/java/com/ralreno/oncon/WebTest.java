package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import com.ralreno.core.util.js.GetNFC;
import com.ralreno.core.util.js.JSApi;
import com.ralreno.oncon.activity.BridgeWebViewActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.CacheDataUploadService;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import unnamed.AccountManager;
import unnamed.AppFormBgDao;
import unnamed.AesCipher;
import unnamed.AppConstants;
import unnamed.WebCacheCleaner;
import unnamed.WebUrlLauncher;

/** The web container and its two JS bridges, driven as the pages' yxjs.js / yxbridge.js would. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends FlowTest {
    static final String MOBILE = "13800000001";
    Activity page;
    WebViewUI ui;
    WebView web;
    int ids;

    @Before
    public void user() {
        AccountManager.getInstance().setUserId("u1");
        AccountManager.getInstance().setMobile(MOBILE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    String url(String path) {
        return server.url() + "/web/" + path;
    }

    /** WebViewActivity opened on a backend page (extra "url"), the page loaded. */
    void open(String path, String appId) throws Exception {
        Intent i = new Intent(app, WebViewActivity.class).putExtra("url", url(path)).putExtra("app_id", appId);
        page = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        ui = ((MyWebView) page.findViewById(R.id.web_content)).webView;
        web = (WebView) ui.getChildAt(0);
        loaded(url(path));
    }

    /** The web view has loaded url: it tells its client as the host's WebView would. */
    void loaded(String url) throws Exception {
        assertNotNull(waitFor(() -> url.equals(sw().getLastLoadedUrl())));
        sw().getWebViewClient().onPageStarted(web, url, null);
        sw().getWebViewClient().onPageFinished(web, url);
    }

    ShadowWebView sw() {
        return shadowOf(web);
    }

    /** What yxjs.js's YixinJSBridge.invoke sends to JSApi.deal; returns the answer's err_msg. */
    String call(String func, Object params) throws Exception {
        return answer(ask(func, params, "cb_" + (++ids)));
    }

    /** The call sent on a thread of its own, as the web view's JavaScript thread sends it. */
    String ask(String func, Object params, String id) throws Exception {
        String message = p("__msg_type", "call", "__callback_id", id, "func", func, "params", params).toString();
        Thread js = new Thread(() -> ((JSApi) sw().getJavascriptInterface("JSApi")).deal(message));
        js.start();
        js.join();
        return id;
    }

    /** The app's answer to a call, as _handleMessageFromYixin gets it. */
    String answer(String id) throws Exception {
        String js = waitFor(() -> {
            for (String s : new String[] {sw().getLastLoadedUrl(), sw().getLastEvaluatedJavascript()}) {
                if (s != null && s.startsWith("javascript:YixinJSBridge._handleMessageFromYixin(") && s.contains("\"" + id + "\"")) {
                    return s;
                }
            }
            return null;
        });
        assertNotNull("no answer to " + id, js);
        JSONObject msg = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("callback", msg.getString("__msg_type"));
        return msg.getJSONObject("__params").getString("err_msg");
    }

    /** What the page does with an escaped (StringUtils2.escape) value. */
    static String unescape(String text) throws Exception {
        return new JSONArray("[\"" + text + "\"]").getString(0);
    }

    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    static JSONObject p(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static File file(String name, String text) throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String s = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return s;
    }

    /** The started activity that the app waits a result from, answered. */
    void result(Activity host, String action, int code, Intent data) throws Exception {
        Intent asked = waitFor(() -> shadowOf(host).getNextStartedActivityForResult()).intent;
        assertEquals(action, asked.getAction());
        shadowOf(host).receiveResult(asked, code, data);
    }

    <T extends Activity> T startedScreen(Class<T> type) throws Exception {
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    // ---- web container ----

    /** The page loads with the JSApi bridge, its page side and the title bar set up; the stand-in serves it. */
    @Test
    public void pageLoadsWithTheBridge() throws Exception {
        open("home.html", "app1");
        assertEquals(url("home.html"), sw().getLastLoadedUrl());
        assertEquals(url("home.html"), ui.lastLoadedUrl);
        assertTrue(sw().getJavascriptInterface("JSApi") instanceof JSApi);
        assertTrue(get(url("home.html")).contains("YixinJSBridge.invoke"));
        assertTrue(sw().getLastEvaluatedJavascript().contains("navigator.languages"));
        assertTrue(new String(app.getAssets().open("js/yxjs.js").readAllBytes(), "UTF-8").contains("_handleMessageFromYixin"));
    }

    /** A load error shows a toast and the error image; a tap on it reloads the page. */
    @Test
    public void loadErrorToastsAndTapReloads() throws Exception {
        open("gone", null);
        sw().getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", url("gone"));
        idleFor(10);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("net::ERR_FAILED"));
        View error = page.findViewById(R.id.errorConnection_web_iv);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(1, sw().getReloadInvocations());
        assertEquals(View.GONE, error.getVisibility());
        ShadowToast.reset();
        sw().getWebViewClient().onReceivedHttpError(web, request("yixin://ready"), new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null));
        idleFor(10);
        assertEquals(0, ShadowToast.shownToastCount());
        sw().getWebViewClient().onReceivedHttpError(web, request(url("gone")), new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null));
        idleFor(10);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404 Not Found"));
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    /** mailto:, tel: and sms: links open the system's screens; a download lands in the app's folder. */
    @Test
    public void linksOpenIntentsAndDownloadsLand() throws Exception {
        open("home.html", null);
        for (String link : new String[] {"mailto:a@b.c", "tel:10086", "sms:10086"}) {
            assertTrue(sw().getWebViewClient().shouldOverrideUrlLoading(web, link));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(link, next.getDataString());
        }
        sw().getDownloadListener().onDownloadStart(url("download/report.txt"), "", "attachment; filename=\"report.txt\"", "text/plain", 11);
        tap(ShadowDialog.getLatestDialog(), page.getString(R.string.confirm));
        File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/oncon/Downloads/report.txt");
        assertTrue(waitFor(() -> saved.length() > 0));
        assertEquals("file report.txt", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    /** Back goes through the page history first, then closes the screen. */
    @Test
    public void backWalksHistoryThenCloses() throws Exception {
        open("home.html", null);
        sw().pushEntryToHistory(url("home.html"));
        sw().pushEntryToHistory(url("home_next.html"));
        page.onBackPressed();
        assertEquals(1, sw().getGoBackInvocations());
        assertFalse(page.isFinishing());
        sw().setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** Back over a page that stands twice in the history lands on the page before it, and the title is that page's. */
    @Test
    public void backOverARepeatedPageShowsItsTitle() throws Exception {
        open("home.html", null);
        sw().pushEntryToHistory(url("home.html"));
        sw().pushEntryToHistory(url("list.html"));
        sw().pushEntryToHistory(url("list.html"));
        page.onBackPressed();
        assertEquals(0, web.copyBackForwardList().getCurrentIndex());
        assertEquals(url("home.html"), ((CustomWebTitleView) page.findViewById(R.id.web_title)).titleTextView.getText().toString());
    }

    // ---- JSApi calls ----

    @Test
    public void networkInfo() throws Exception {
        open("home.html", null);
        assertFalse(call("getNetworkType", p()).isEmpty());
        assertFalse(call("getNetworkInfo", p()).isEmpty());
        assertTrue(json(call("getWifiStatus", p())).getString("wifi_status").matches("on|off"));
    }

    /** The first fix answers with its coordinates. */
    @Test
    public void currentPosition() throws Exception {
        locate(LocationManager.GPS_PROVIDER, false);
        open("home.html", null);
        String id = ask("getCurrentPosition", p(), "cb_pos");
        locate(LocationManager.GPS_PROVIDER, true);
        JSONObject pos = json(answer(id));
        assertEquals("1", pos.getString("status"));
        assertEquals(39.9, pos.getDouble("latitude"), 1e-6);
    }

    /** The location provider on (and allowed), or its fix at 39.9, 116.4. */
    void locate(String provider, boolean fix) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (!fix) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(lm).setProviderEnabled(provider, true);
            return;
        }
        idleFor(10);
        Location at = new Location(provider);
        at.setLatitude(39.9);
        at.setLongitude(116.4);
        at.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(at);
    }

    /** The user's mobile and the page's app id. */
    @Test
    public void userInfoAndAppId() throws Exception {
        open("home.html", "app7");
        assertEquals(MOBILE, json(call("getUserInfo", p())).getString("mobile"));
        assertEquals("app7", json(call("getAppId", p())).getString("appid"));
        assertNotNull(call("getbaseappid", p()));
    }

    /** The page hears the fields of the card on the reader. */
    @Test
    public void idCard() throws Exception {
        open("home.html", null);
        java.util.Map<String, String> card = new java.util.HashMap<String, String>();
        card.put("name", "Wang Wu");
        card.put("idNumber", "110101199001011234");
        unnamed.IdCardReader.getDefault().lay(card);
        try {
            JSONObject read = json(call("getIdCard", p()));
            assertEquals("1", read.getString("status"));
            assertEquals("Wang Wu", read.getString("name"));
            assertEquals("110101199001011234", read.getString("idNumber"));
        } finally {
            unnamed.IdCardReader.getDefault().lay(null);
        }
    }

    /** The call opens ScanNFCByJSActivity, whose reading comes back to the page. */
    @Test
    public void nfcReadingComesBack() throws Exception {
        open("home.html", null);
        ask("readNFCCard", p(), "cb_nfc");
        assertEquals("com.ralreno.oncon.activity.ScanNFCByJSActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        GetNFC.getInstance(null, null).returnNFCContent("0102", "tag");
        assertEquals("0102", json(answer("cb_nfc")).getString("mainData"));
    }

    /** A picked photo is uploaded to FastDFS (the page gets its address) or kept in the app's photos. */
    @Test
    public void photoUploadedAndSaved() throws Exception {
        open("home.html", null);
        com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp.UPLOAD_URL = server.url() + "/fdfs/upload";
        com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp.DOWNLOAD_URL = server.url() + "/fdfs/";
        ask("getPhotoFile", p("source", "1"), "cb_p");
        result(page, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("a.jpg", "JPEGDATA"))));
        JSONObject up = json(unescape(answer("cb_p")));
        assertEquals("JPEGDATA", get(unescape(up.getString("imagePath"))));
        ask("saveLPhotoFile", p("source", "1"), "cb_s");
        result(page, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("b.jpg", "B"))));
        String name = json(answer("cb_s")).getString("filepath");
        assertTrue(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/oncon/photos/" + name).isFile());
    }

    /** The camera screen records, the page gets the video's path. */
    @Test
    public void videoRecorded() throws Exception {
        open("home.html", null);
        ask("recordVideo_v2", p("pattern", 2), "cb_v");
        Activity camera = startedScreen(com.ralreno.camera.CameraIMActivity.class);
        result(camera, android.provider.MediaStore.ACTION_VIDEO_CAPTURE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("v.mp4", "MP4"))));
        JSONObject video = json(answer("cb_v"));
        assertEquals("mp4", video.getString("videoType"));
        assertTrue(new File(video.getString("videoPath")).isFile());
    }

    /** The record screen records (the test writes what the microphone gives), the page gets it in Base64. */
    @Test
    public void soundRecorded() throws Exception {
        open("home.html", null);
        ask("recordSound", p(), "cb_r");
        assertEquals("#!AMR\n", new String(Base64.getDecoder().decode(json(answer(record("cb_r"))).getString("content")), "UTF-8"));
    }

    String record(String id) throws Exception {
        Activity rec = startedScreen(com.ralreno.oncon.activity.RecordByJSActivity.class);
        rec.findViewById(R.id.record_button).performClick();
        String path = ReflectionHelpers.getField(rec, "filePath");
        FileOutputStream mic = new FileOutputStream(path);
        mic.write("#!AMR\n".getBytes("UTF-8"));
        mic.close();
        rec.findViewById(R.id.record_button).performClick();
        assertTrue(rec.isFinishing());
        return id;
    }

    /** A local file goes to the page-given address; an empty path answers 0. */
    @Test
    public void fileUpload() throws Exception {
        open("home.html", null);
        JSONObject up = json(call("fileUpload", p("file_path", file("f.txt", "hello").getPath(), "url", server.url() + "/fdfs/upload")));
        assertEquals("1", up.getString("status"));
        assertEquals("hello", get(server.url() + "/fdfs/" + up.getString("response").substring(11)));
        assertEquals("0", json(call("fileUpload", p("file_path", ""))).getString("status"));
    }

    /** The scanner's text comes back to the page. */
    @Test
    public void scan() throws Exception {
        open("home.html", null);
        ask("openScan", p(), "cb_q");
        result(page, "com.google.zxing.client.android.SCAN", Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-1"));
        assertEquals("QR-1", json(answer("cb_q")).getString("result"));
    }

    /** The share panel opens over the page. */
    @Test
    public void share() throws Exception {
        open("home.html", null);
        assertEquals("1", json(call("shareToFriend", p("title", "t", "desc", "d", "source", "s", "link", url("home.html"), "img_url", ""))).getString("status"));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The contact editor's result comes back. */
    @Test
    public void editContacts() throws Exception {
        open("home.html", null);
        ask("editContacts", p("enterNum", "10086"), "cb_c");
        result(page, Intent.ACTION_INSERT_OR_EDIT, Activity.RESULT_OK, null);
        assertEquals("1", json(answer("cb_c")).getString("status"));
    }

    /** Per-app stores keep what a page sets. */
    @Test
    public void sessionAndLocalStores() throws Exception {
        open("home.html", null);
        call("setSessItem", p("appid", "a", "key", "k", "value", "v1"));
        assertTrue(call("getSessItem", p("appid", "a", "key", "k")).contains("v1"));
        assertTrue(call("getSessItem", p("appid", "b", "key", "k")).indexOf("v1") < 0);
        call("setLocalItem", p("appid", "a", "key", "k", "value", "v2"));
        assertTrue(call("getLocalItem", p("appid", "a", "key", "k")).contains("v2"));
        call("removeLocalItem", p("appid", "a", "key", "k"));
        assertFalse(call("getLocalItem", p("appid", "a", "key", "k")).contains("v2"));
    }

    /** A page's own database, values bound as parameters. */
    @Test
    public void sqlWithParameters() throws Exception {
        open("home.html", null);
        call("executeSql", p("appid", "a", "sql", "create table t (name text)"));
        call("executeSql", p("appid", "a", "sql", "insert into t values (?)", "parameter", new JSONArray().put("O'Neil")));
        assertTrue(call("executeQuerySql", p("appid", "a", "sql", "select name from t where name = ?", "parameter", new JSONArray().put("O'Neil"))).contains("O'Neil"));
    }

    /** A number among the parameters is bound like a string, and the page gets its answer. */
    @Test
    public void sqlWithANumberParameter() throws Exception {
        open("home.html", null);
        call("executeSql", p("appid", "n", "sql", "create table t (name text, age integer)"));
        call("executeSql", p("appid", "n", "sql", "insert into t values (?, ?)", "parameter", new JSONArray().put("Li").put(30)));
        assertTrue(call("executeQuerySql", p("appid", "n", "sql", "select name from t where age = ?", "parameter", new JSONArray().put(30))).contains("Li"));
    }

    @Test
    public void saveText() throws Exception {
        open("home.html", null);
        assertTrue(call("saveText", p("text", "note", "title", "t", "type", "1")).contains("1"));
        assertTrue(app.getSharedPreferences("coll_text", Context.MODE_PRIVATE).getString("items", "").contains("note"));
    }

    /** Saved items are listed, paged and read back; deleting with status 0 clears only this form. */
    @Test
    public void formCache() throws Exception {
        open("home.html", "forms");
        call("saveLCacheitem", p("fncode", "f1", "itemid", "i1", "content", "c1", "attachment", ""));
        call("saveLCacheitem", p("fncode", "f1", "itemid", "i2", "content", "c2", "attachment", ""));
        call("saveLCacheitem", p("fncode", "f2", "itemid", "i3", "content", "c3", "attachment", ""));
        assertEquals(2, json(call("selectLCacheList", p("fncode", "f1", "itemstatus", "1", "itemseq", 1, "itemnum", 10))).getInt("itemnum"));
        assertEquals(1, json(call("selectLCacheList", p("fncode", "f1", "itemstatus", "0", "itemseq", 2, "itemnum", 10))).getInt("itemnum"));
        assertEquals(2, json(call("selectLCacheindex", p("fncode", "f1", "itemstatus", "0"))).getJSONArray("itemlist").length());
        JSONObject item = json(call("selectLCachedef", p("fncode", "f1", "itemidlist", new JSONArray().put("i2")))).getJSONArray("itemlist").getJSONObject(0);
        assertEquals("c2", item.getString("content"));
        call("deleteLCache", p("fncode", "f1", "itemstatus", "0", "itemid", ""));
        assertEquals(0, json(call("selectLCacheindex", p("fncode", "f1", "itemstatus", "0"))).getJSONArray("itemlist").length());
        assertEquals(1, json(call("selectLCacheindex", p("fncode", "f2", "itemstatus", "0"))).getJSONArray("itemlist").length());
    }

    /** Title text, hide/show (no Title key needed), help and home buttons. */
    @Test
    public void titleBar() throws Exception {
        open("home.html", null);
        CustomWebTitleView title = (CustomWebTitleView) page.findViewById(R.id.web_title);
        call("setWebTitle", p("title", "Orders"));
        assertEquals("Orders", title.titleTextView.getText().toString());
        assertEquals("1", json(call("hideTitle", p())).getString("status"));
        assertEquals(View.GONE, title.getVisibility());
        call("showTitle", p());
        assertEquals(View.VISIBLE, title.getVisibility());
        call("browseHelp", p("help_url", url("help.html")));
        call("showMenu", p("menus", new JSONArray().put(p("url", url("start.html")))));
        title.rightImg.performClick();
        loaded(url("start.html"));
        assertEquals("1", json(call("hideBrowseMenu", p("browseMenu", "hide"))).getString("status"));
    }

    /** A new web screen, settings, then closing the page. */
    @Test
    public void navigate() throws Exception {
        open("home.html", null);
        call("startNewWebView", p("url", url("next.html")));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(url("next.html"), next.getStringExtra("url"));
        call("startSettingPage", p());
        assertEquals(com.ralreno.oncon.activity.SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", json(call("closePage", p())).getString("status"));
        assertTrue(page.isFinishing());
    }

    /** The custom menu's confirm logs out and tells the app to exit. */
    @Test
    public void logoutFromPage() throws Exception {
        MyApplication.getInstance().preferences.setLoginState("1");
        open("home.html", null);
        assertEquals("1", json(call("showLogoutMenu", p("type", "custom"))).getString("status"));
        tap(ShadowDialog.getLatestDialog(), page.getString(R.string.confirm));
        assertNotNull(waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.exit.app".equals(i.getAction()))));
        assertEquals("0", MyApplication.getInstance().preferences.getLoginState());
    }

    /** The print and picture screens get the page's data. */
    @Test
    public void printAndViewPictures() throws Exception {
        open("home.html", null);
        assertEquals("1", json(call("bluetoothPrint", p("list", "[\"line\"]"))).getString("status"));
        assertEquals("[\"line\"]", shadowOf(app).getNextStartedActivity().getStringExtra("printdata"));
        JSONArray pics = new JSONArray().put(p("picurl", url("1.png"))).put(p("picurl", url("2.png")));
        assertEquals("1", json(call("viewIPicFile", p("index", "2", "piclist", pics))).getString("status"));
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(1, show.getIntExtra("position", -1));
        assertEquals("0", json(call("viewIPicFile", p("index", "x"))).getString("status"));
    }

    /** The video screen opens with the page's values and tells the page. */
    @Test
    public void vehicleVideo() throws Exception {
        open("home.html", null);
        JSONObject v = p("corpNo", "c", "ip", "10.0.0.1", "regPort", "1", "transPort", "2", "account", "a", "password", "pw", "linkType", "1",
                "deviceID", "d", "deviceName", "Truck 9", "vehicleSelectionUrl", "", "monitoringOptionUrl", "", "monitorHomeUrl", "", "mobile", MOBILE);
        ask("videoSurveillance", v, "cb_x");
        startedScreen(com.ralreno.cwtvideo.CwtXHVideoActivity.class);
        assertEquals("1", json(answer("cb_x")).getString("status"));
    }

    /** Only the location web app may set the notification text. */
    @Test
    public void notifyInfo() throws Exception {
        open("home.html", "other");
        assertEquals("0", json(call("notifyInfo", p("info", "x"))).getString("status"));
        open("home.html", com.ralreno.onloc.receiver.LocFGService.WEBAPPID);
        assertEquals("1", json(call("notifyInfo", p("info", "x"))).getString("status"));
    }

    /** pay_alipay with an empty payInfo: a toast, and the page hears status 0. */
    @Test
    public void emptyPayInfoAnswers() throws Exception {
        open("home.html", null);
        assertEquals("0", json(call("pay_alipay", p("payInfo", ""))).getString("status"));
        assertEquals("payInfo is empty", ShadowToast.getTextOfLatestToast());
    }

    // ---- BridgeWebView ----

    /** BridgeWebViewActivity on a page: the page side is injected once loaded. */
    void openBridge() throws Exception {
        Intent i = new Intent(app, BridgeWebViewActivity.class).putExtra("url", url("bridge.html"));
        page = Robolectric.buildActivity(BridgeWebViewActivity.class, i).setup().get();
        web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.bridge_webview)).getChildAt(0);
        loaded(url("bridge.html"));
        assertTrue(sw().getLastEvaluatedJavascript().contains("_fetchQueue"));
    }

    /** What yxbridge.js does for YixinJSBridge.invoke(handler, data, cb): signal, hand over the queue. */
    void send(String handler, JSONObject data, String id) throws Exception {
        assertTrue(sw().getWebViewClient().shouldOverrideUrlLoading(web, "yixin://__QUEUE_MESSAGE__/"));
        assertEquals("YixinJSBridge._fetchQueue();", sw().getLastEvaluatedJavascript());
        JSONArray queue = new JSONArray().put(p("handlerName", handler, "data", data.toString(), "callbackId", id));
        assertTrue(sw().getWebViewClient().shouldOverrideUrlLoading(web, "yixin://return/_fetchQueue/" + Uri.encode(queue.toString())));
    }

    /** The answer the app sends to _handleMessageFromNative for callback id (its callbackId); its err_msg. */
    String bridgeAnswer(String id) throws Exception {
        String js = waitFor(() -> {
            String s = sw().getLastEvaluatedJavascript();
            return s != null && s.startsWith("YixinJSBridge._handleMessageFromNative('") && s.contains(id) ? s : null;
        });
        assertNotNull("no answer to " + id, js);
        String lit = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lit.length(); i++) {
            char c = lit.charAt(i);
            if (c == '\\') {
                c = lit.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(lit.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                }
            }
            text.append(c);
        }
        JSONObject msg = new JSONObject(text.toString());
        assertEquals(id, msg.getString("callbackId"));
        return json(msg.getString("responseData")).getString("err_msg");
    }

    String bridge(String handler, JSONObject data) throws Exception {
        String id = "jsb_" + (++ids);
        send(handler, data, id);
        return bridgeAnswer(id);
    }

    @Test
    public void bridgeInfoCallsAndTitle() throws Exception {
        openBridge();
        assertFalse(bridge("getNetworkType", p()).isEmpty());
        assertEquals(MOBILE, json(bridge("getUserInfo", p())).getString("mobile"));
        assertEquals("0", json(bridge("getIdCard", p())).getString("status")); // no card on the reader
        assertEquals("1", json(bridge("setWebTitle", p("title", "Fleet"))).getString("status"));
        assertEquals("Fleet", ((android.widget.TextView) ((android.view.ViewGroup) page.findViewById(R.id.bridge_title)).getChildAt(2)).getText().toString());
    }

    /** A getPhoto call without its source is answered with status 0; the next call still gets its photo. */
    @Test
    public void bridgePhotoWithoutSourceIsAnswered() throws Exception {
        openBridge();
        assertEquals("0", json(bridge("getPhoto", p())).getString("status"));
        send("getPhoto", p("source", "1"), "jsb_ph2");
        result(page, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("e.jpg", "E"))));
        assertEquals("1", json(bridgeAnswer("jsb_ph2")).getString("status"));
    }

    @Test
    public void bridgePosition() throws Exception {
        locate(LocationManager.NETWORK_PROVIDER, false);
        openBridge();
        send("getCurrentPosition", p(), "jsb_pos");
        locate(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(116.4, json(bridgeAnswer("jsb_pos")).getDouble("lontitude"), 1e-6);
    }

    @Test
    public void bridgePhotoAndUpload() throws Exception {
        com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp.UPLOAD_URL = server.url() + "/fdfs/upload";
        com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp.DOWNLOAD_URL = server.url() + "/fdfs/";
        openBridge();
        send("getPhoto", p("source", "1"), "jsb_ph");
        result(page, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("c.jpg", "C"))));
        assertEquals("jpg", json(bridgeAnswer("jsb_ph")).getString("imageType"));
        send("getPhotoFile", p("source", "1"), "jsb_up");
        result(page, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("d.jpg", "DDD"))));
        assertEquals("DDD", get(json(bridgeAnswer("jsb_up")).getString("imagePath")));
    }

    @Test
    public void bridgeVideoAndSound() throws Exception {
        openBridge();
        send("recordVideo", p(), "jsb_v");
        Activity album = startedScreen(com.ralreno.camera.AlbumAty.class);
        result(album, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("w.mp4", "W"))));
        assertEquals("1", json(bridgeAnswer("jsb_v")).getString("status"));
        send("recordSound", p(), "jsb_s");
        assertEquals("amr", json(bridgeAnswer(record("jsb_s"))).getString("fileType"));
    }

    // ---- launcher, cache cleaner, form upload ----

    /** The placeholders are filled (AES with the app key) and the page loads with the login cookie. */
    @Test
    public void openUrlFillsPlaceholders() throws Exception {
        open("home.html", null);
        AccountManager.getInstance().setAccount(MOBILE);
        AppConstants.castgc = "TGT-1";
        unnamed.WebSession.cookieUrl = server.url();
        new WebUrlLauncher(page).openUrl("app2", url("app.html?m=${mobileno}&e=${e_mobileno}"), "App", true, "k2k2k2k2k2k2k2k2", "n", ui);
        loaded(url("app.html?m=" + MOBILE + "&e=" + AesCipher.encrypt(MOBILE, "k2k2k2k2k2k2k2k2")));
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(server.url()).contains("CASTGC=TGT-1"));
        assertEquals("app2", ui.jsapi.mAppId);
    }

    /** The page gets the login blob in its query; the log shows the page without it. */
    @Test
    public void loginBlobKeptOutOfTheLog() throws Exception {
        open("home.html", null);
        AccountManager.getInstance().setAccount(MOBILE);
        AccountManager.getInstance().setPassword("secret1");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        String filled;
        try {
            new WebUrlLauncher(page).openUrl("app2", url("app.html?d=abcaf40ec8441ce3"), "App", true, "k2k2k2k2k2k2k2k2", "n", ui);
            filled = waitFor(() -> sw().getLastLoadedUrl().startsWith(url("app.html?d=")) ? sw().getLastLoadedUrl() : null);
            loaded(filled);
        } finally {
            System.setOut(out);
        }
        String blob = filled.substring(url("app.html?d=").length());
        assertFalse(blob.isEmpty() || blob.equals("abcaf40ec8441ce3"));
        assertTrue(log.toString(), log.toString().contains("WebView loadurl:" + url("app.html")));
        assertFalse(log.toString(), log.toString().contains(blob));
    }

    /** The app's cache and the web view's folders are emptied, the cookies gone. */
    @Test
    public void webCacheCleared() throws Exception {
        File cached = new File(app.getCacheDir(), "x.tmp");
        cached.createNewFile();
        File web = new File(app.getDir("webview", Context.MODE_PRIVATE), "y");
        web.createNewFile();
        android.webkit.CookieManager.getInstance().setCookie("http://127.0.0.1", "a=b");
        WebCacheCleaner.clearWebCache(app);
        WebCacheCleaner.clearCookies();
        assertFalse(cached.exists());
        assertFalse(web.exists());
        assertFalse(android.webkit.CookieManager.getInstance().hasCookies());
    }

    /** Each cached form is zipped with its readme and photo, posted to the stand-in, and then leaves the cache store. */
    @Test
    public void cachedFormsAreUploaded() throws Exception {
        open("home.html", "app1");
        File photos = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/oncon/photos");
        photos.mkdirs();
        new FileOutputStream(new File(photos, "camera_1.jpg")).close();
        String attachment = new JSONArray().put(p("filepath", "camera_1.jpg", "filetype", "1")).toString();
        call("saveLCacheitem", p("fncode", "f1", "itemid", "i9", "content", "form text", "attachment", attachment));
        AppConstants.cacheUploadUrl = server.url() + "/cache_upload";
        Robolectric.buildService(CacheDataUploadService.class).create().startCommand(0, 1);
        JSONObject upload = waitFor(() -> {
            JSONArray a = new JSONArray(get(server.url() + "/cache_upload"));
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).getString("query").contains("&itemid=i9")) {
                    return a.getJSONObject(i);
                }
            }
            return null;
        });
        assertNotNull(upload);
        assertTrue(upload.getString("query").contains("mobile=" + MOBILE + "&appid=" + AppConstants.APP_ID + "&fncode=f1&itemid=i9"));
        String entries = upload.getJSONArray("entries").toString();
        assertTrue(entries, entries.contains("app1_f1_readme.txt") && entries.contains("camera_1.jpg"));
        assertNotNull(waitFor(() -> new AppFormBgDao(AccountManager.getInstance().getUserId()).getAll().isEmpty()));
    }
}
