/*
 * Turns a configured web link into a loaded page. Placeholders such as ${mobileno} and the
 * ${e_...} fields are filled with account, device and session values, most of them AES-encrypted
 * with a caller-given key. The page then opens either in an existing web view or in
 * WebViewActivity, started with url, title and app_id extras. The openUrl overloads all funnel
 * into one nine-argument method that picks a branch from markers in the url and the encrypt flag,
 * and fillUrlTemplate repeats the encrypted substitution as a plain string function. Loading runs
 * on a background thread that refreshes the web session and writes the CASTGC cookie before
 * posting loadUrl to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUrlLauncher extends BaseManager {

	public WebUrlLauncher(Context context) {
		super(context);
	}

	/**
	 * Field initializers run after super(context) returns, so the bridge receives the context the
	 * base constructor was given.
	 */
	public WebJsBridge jsBridge = new WebJsBridge(context);

	/**
	 * The lifecycle hooks are empty; this manager holds no state that needs pausing or resuming.
	 */
	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	/**
	 * Shortest overload: app id, room id and notes id become empty strings and no target view is
	 * given, so the branches that load a page start a new WebViewActivity.
	 */
	public void openUrl(String url, String title, boolean encrypt, String urlParam, String name) throws JSONException{

		openUrl("", url, title, encrypt, urlParam, name, null);

	}

	public void openUrl(String appId, String url, String title, boolean encrypt, String urlParam, String name, WebViewUI webViewUI) throws JSONException{
		openUrl(appId, url, title, encrypt, urlParam, name, "", webViewUI);
	}

	public void openUrl(String appId, String url, String title, boolean encrypt, String urlParam, String name, String roomid, WebViewUI webViewUI) throws JSONException{

		openUrl(appId, url, title, encrypt, urlParam, name, roomid, "", webViewUI);

	}

	public void openUrl(String appId, String url, String title, boolean encrypt, String urlParam, String name, String roomid, String notesid, WebViewUI webViewUI) throws JSONException{
		// A null or empty url does nothing. The markers are tested in order, so a url carrying
		// several of them is handled only by the first that matches.
		if (!TextUtils.isEmpty(url)) {
			if (url.indexOf("d1ea3d6dce37eaf0=") >= 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(url.substring(0, url.indexOf("d1ea3d6dce37eaf0=")));
				buffer.append("param=");
				String string = url.substring(url.indexOf("d1ea3d6dce37eaf0=")
						+ "d1ea3d6dce37eaf0=".length());
				// The text after the first marker, prefixed with "gz_", goes to the JS bridge's
				// handleParam. This branch opens no page.
				jsBridge.handleParam("gz_" + string);
			} else if (url.indexOf("ukoow300hgoe5umc=") >= 0) {
				StringBuffer buffer = new StringBuffer();

                String templateUrl = UrlTemplates.getParamTemplate();
                templateUrl = templateUrl.replace("${mobileno}", StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount()));
                String param = AesCipher.encrypt(templateUrl, "lur8apa4zu484pvj");
                buffer.append(url.substring(0, url.indexOf("ukoow300hgoe5umc=")));
				buffer.append("param=");
				buffer.append(param);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", buffer.toString());
                intent.putExtra("title", title);
                intent.putExtra("app_id", appId);
                context.startActivity(intent);
			} else if (url.indexOf("yixin=1") >= 0) {
				Intent intent = new Intent(context, WebViewActivity.class);
				url = url.replace("${mobileno}", StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount()));
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("app_id", appId);
				context.startActivity(intent);
			} else if (encrypt) {
				// With encryption on but no key, only the clear ${mobileno} is filled. A passed
				// view is reused; otherwise a new activity starts.
				if (TextUtils.isEmpty(urlParam)) {
					if (webViewUI != null) {
						loadUrlWithAppId(webViewUI, url.replace("${mobileno}", StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount())), appId);
					} else {
						Intent intent = new Intent(context, WebViewActivity.class);
						url = url.replace("${mobileno}", StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount()));
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						intent.putExtra("app_id", appId);
						context.startActivity(intent);
					}
				} else {

					// Each ${e_...} placeholder is replaced by its value encrypted with urlParam
					// as the AES key. String.replace swaps every occurrence, and placeholders
					// absent from the url leave it unchanged.
					String mobileno = StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount());
                    String url1 = url.replace("${mobileno}", mobileno).replace("${e_mobileno}",
                            AesCipher.encrypt(mobileno, urlParam));
                    String imei = "";

                    // If the device id lookup throws, imei stays empty, so ${e_imei} receives the
                    // encryption of an empty string.
                    try {
                        imei = DeviceInfo.getDeviceId(MyApplication.getInstance());
                    } catch (Exception e) {

                    }

                    String url2 = url1.replace("${e_imei}",
                            AesCipher.encrypt(imei, urlParam));

                    url1 = url2.replace("${e_enter_code}",
                            AesCipher.encrypt(MyApplication.getInstance().preferences.getEnterCode(), urlParam));

                    // An empty notes id still replaces ${e_notesid}, with an encrypted empty
                    // string, so that placeholder never survives this branch.
                    if (!TextUtils.isEmpty(notesid)) {
                        url1 = url1.replace("${e_notesid}",
                                AesCipher.encrypt(notesid, urlParam));
                    }else {
                        url1 = url1.replace("${e_notesid}",
                                AesCipher.encrypt("", urlParam));
                    }
                    url1 = url1.replace("${e_name}",
                            AesCipher.encrypt(name, urlParam));
                    url1 = url1.replace("${e_yyyyMMddHHmmssSSS}",
                            AesCipher.encrypt(DateParser
                                            .getTimestamp(),
                                    urlParam));
                    url1 = url1.replace("${e_username}",
                            AesCipher.encrypt(AccountManager.getInstance().getAccount(),
                                    urlParam));

                    // ${e_roomid} is filled only when a room id was given; otherwise the literal
                    // placeholder stays in the url.
                    if(!TextUtils.isEmpty(roomid)){
                        url1 = url1.replace("${e_roomid}",
                                AesCipher.encrypt(roomid,
                                        urlParam));
                    }
                    url1 = url1.replace("${language}", BaseActivity.getLang());


                    String key = "HRNR5h3Th0Trhn2B";
                    // The login marker is replaced by a JSON object of normalized mobile, password
                    // and stored enter code. It is encrypted with a separate fixed key, not with
                    // urlParam.
                    if (url1.indexOf("abcaf40ec8441ce3") >= 0) {

                        url1 = url1.replace("abcaf40ec8441ce3",
                                AesCipher.encrypt(buildLoginJson(mobileno,AccountManager.getInstance().getPassword(),MyApplication.getInstance().preferences.getEnterCode()), key));
                    }

                    // Same dispatch as the keyless path: load into the given view with its app id,
                    // or start WebViewActivity with the finished url.
                    if (webViewUI != null) {
                        loadUrlWithAppId(webViewUI, url1, appId);
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", url1);
                        intent.putExtra("title", title);
                        intent.putExtra("app_id", appId);
                        context.startActivity(intent);
                    }
				}
			} else {
				// Encryption off: only the clear mobile number is substituted, and a new activity
				// is always started.
				Intent intent = new Intent(context, WebViewActivity.class);
				url = url.replace("${mobileno}", StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount()));
				intent.putExtra("url", url);
				intent.putExtra("title", title);
                intent.putExtra("app_id", appId);
				context.startActivity(intent);
			}
		}


	}

    /**
     * Returns a JSON object with the keys mobile, password and entercode. JSONObject.put drops a
     * key whose value is null. On a JSONException the object built so far is still returned after
     * logging.
     */
    public static String buildLoginJson(String mobile,String oncon_password,String enter_code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("password", oncon_password);
            jsonObject.put("entercode", enter_code);
        } catch (JSONException e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * Performs the same encrypted substitution as openUrl but only returns the filled url, which
     * is "" when the input is null or empty. Unlike openUrl, it always replaces ${e_roomid}-free
     * fields and reads the display name from ContactNameCache instead of taking it as an argument.
     */
    public static String fillUrlTemplate(String url, String urlParam, Context context, String entercode, String notesId){
        String result = "";

        // With no key given, a fixed default key is used for every ${e_...} field.
        if (TextUtils.isEmpty(urlParam)) {
            urlParam = "lur8apa4zu484pvj";
        }
        if (!TextUtils.isEmpty(url)) {

            String mobile = StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount());
            String name = new ContactNameCache(context).getDisplayName(AccountManager.getInstance().getAccount(), true, false);

            String url1 = url.replace("${mobileno}", mobile).replace("${e_mobileno}",
                    AesCipher.encrypt(mobile, urlParam));
            String imei = DeviceInfo.getDeviceId(MyApplication.getInstance());
            String url2 = url1.replace("${e_imei}",
                    AesCipher.encrypt(imei, urlParam));

            // An explicit enter code wins; otherwise the stored one is encrypted.
            if(StringUtils2.isEmpty(entercode)){
                url1 = url2.replace("${e_enter_code}",
                        AesCipher.encrypt(MyApplication.getInstance().preferences.getEnterCode(), urlParam));
            }else{
                url1 = url2.replace("${e_enter_code}",
                        AesCipher.encrypt(entercode, urlParam));
            }

            url1 = url1.replace("${e_notesid}",
                    AesCipher.encrypt(notesId, urlParam));
            url1 = url1.replace("${e_name}",
                    AesCipher.encrypt(name, urlParam));
            url1 = url1.replace("${e_yyyyMMddHHmmssSSS}",
                    AesCipher.encrypt(DateParser
                                    .getTimestamp(),
                            urlParam));
            url1 = url1.replace("${e_username}",
                    AesCipher.encrypt(AccountManager.getInstance().getAccount(),
                            urlParam));

            url1 = url1.replace("${language}", BaseActivity.getLang());


            String key = "HRNR5h3Th0Trhn2B";
            if (url1.indexOf("abcaf40ec8441ce3") >= 0) {

                String entercode4 = MyApplication.getInstance().preferences.getEnterCode();
                // A stored enter code of "9999" puts an empty entercode into the login JSON. Here
                // the raw account is used as mobile, not the normalized form that openUrl uses.
                if(entercode4.equals("9999")){
                    url1 = url1.replace("abcaf40ec8441ce3",
                            AesCipher.encrypt(buildLoginJson(AccountManager.getInstance().getAccount(),AccountManager.getInstance().getPassword(),""), key));
                }else {
                    url1 = url1.replace("abcaf40ec8441ce3",
                            AesCipher.encrypt(buildLoginJson(AccountManager.getInstance().getAccount(),AccountManager.getInstance().getPassword(),entercode4), key));
                }
            }

            result = url1;


        }
        return result;
    }

    /**
     * Only the clear ${mobileno} placeholder counts; a null or empty url returns false.
     */
    public static boolean hasMobilePlaceholder(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        return url.contains("${mobileno}");
    }

    /**
     * Sets the app id on the page's JS API, then loads the url.
     */
    public static void loadUrlWithAppId(WebViewUI webView, String url, String appId) {
		// The app id is assigned synchronously, before the loading thread starts.
		webView.getJsapi().mAppId = appId;
        loadUrlWithCookies(webView, url);
    }

    /**
     * load MyWebView
     */
    public static void loadUrlWithCookies(final MyWebView webView, final String url) {

        // Cookie work runs off the UI thread. The view's context must be an Activity, since the
        // cast below happens on this thread and would throw there otherwise.
        new Thread(new Runnable() {

            @Override
            public void run() {
                WebSession.refresh();

                final HashMap<String, String> extraHeaders = new HashMap<String, String>();

                extraHeaders.put("Accept-Language", BaseActivity.getLang());

                // 添加cookies
                if (!TextUtils.isEmpty(AppConstants.castgc)) {

                    CookieManager cookieManager = CookieManager.getInstance();

                    // The CASTGC cookie and a Domain entry are set only when a ticket value is
                    // present; otherwise the page loads without them.
                    cookieManager.setCookie(WebSession.cookieUrl, "CASTGC=" + AppConstants.castgc);
                    cookieManager.setCookie(WebSession.cookieUrl, "Domain=" + WebSession.cookieDomain);

                    // From API 21 CookieManager.flush persists cookies. Older versions need
                    // CookieSyncManager created and synced instead.
                    if (Build.VERSION.SDK_INT >= 21) {

                        cookieManager.flush();

                    } else {
                        CookieSyncManager.createInstance(MyApplication.getInstance());
                        CookieSyncManager.getInstance().sync();
                    }


                }


                ((Activity) webView.getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        System.out.println("WebView loadurl:" + String.valueOf(url).split("[?#]")[0]);
                        webView.webView.loadUrl(url, extraHeaders);
                    }
                });

            }
        }).start();
    }

    /**
     * Same sequence as the MyWebView overload, but it loads the given WebView directly instead of
     * the wrapper's inner webView field.
     */
    public static void loadUrlWithCookies(final WebView webView, final String url) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                WebSession.refresh();

                final HashMap<String, String> extraHeaders = new HashMap<String, String>();

                extraHeaders.put("Accept-Language", BaseActivity.getLang());

                // 添加cookies
                if (!TextUtils.isEmpty(AppConstants.castgc)) {
                    CookieManager cookieManager = CookieManager.getInstance();

                    cookieManager.setCookie(WebSession.cookieUrl, "CASTGC=" + AppConstants.castgc);
                    cookieManager.setCookie(WebSession.cookieUrl, "Domain=" + WebSession.cookieDomain);

                    if (Build.VERSION.SDK_INT >= 21) {

                        cookieManager.flush();

                    } else {
                        CookieSyncManager.createInstance(MyApplication.getInstance());
                        CookieSyncManager.getInstance().sync();
                    }
                }


                ((Activity) webView.getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        System.out.println("WebView loadurl:" + String.valueOf(url).split("[?#]")[0]);
                        webView.loadUrl(url, extraHeaders);
                    }
                });

            }
        }).start();
    }

    /**
     * Counts how many history entries, going back from the given index,
     * repeat the url of the entry before them.
     */
    public static int getBackSteps(int steps, WebBackForwardList list) {
        // Walks back from index steps while each entry repeats the one before it, and returns
        // steps minus the first index whose predecessor differs. For urls [A, B, B, B] and steps
        // 3: indices 3 and 2 repeat, 1 differs from A, so the result is 3 - 1 = 2. If every entry
        // down to 0 repeats, the result is steps. A negative steps skips the loop and is returned
        // as is.
        int k = steps;
        for (int i = steps; i >= 0; i--) {

            if (i >= 1) {
                String current = list.getItemAtIndex(i).getUrl();
                String last = list.getItemAtIndex(i - 1).getUrl();
                if (current.equals(last)) {
                    continue;
                } else {
                    k = steps - i;
                    break;
                }
            } else {
                k = steps - i;
                break;
            }
        }
        return k;
    }

}
