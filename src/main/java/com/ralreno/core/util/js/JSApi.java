/*
 * Connects JavaScript running in a WebViewUI to native features: the page passes a JSON request to
 * deal, and every answer returns to the page as a JSON reply that is run as script. deal reads the
 * request's func name and calls the matching feature, either directly or through a listener. The
 * reply reuses the request's callback id, carries the result under __params.err_msg, and is posted
 * to mHandler as a LOAD_URL message. Requests that change the title bar, open pages or show menus
 * are instead passed whole to the UIHandler, which does the work and builds a status reply with
 * dealRes. The logout menus chain dialogs to handler messages that run account teardown on a
 * background thread, sharing topActivity, the title views, mHomePage and helpUrl between calls.
 */
package com.ralreno.core.util.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ralreno.bluetooth.print.PrintActivity;
import com.ralreno.core.util.js.alipay.AliPay;
import com.ralreno.core.util.js.cmcc.SXTalteRex;
import com.ralreno.core.util.js.webchatpay.WebchatPay;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.onloc.receiver.LocFGService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventStatistics;
import unnamed.Constants2;
import unnamed.AppConstants;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.SharePanel;
import unnamed.StringUtils2;
import unnamed.WebCacheCleaner;
import unnamed.PhotoItem;
import unnamed.ChatDataCleaner;
import unnamed.ConnectionManager2;
import unnamed.AppLifecycleManager;
import unnamed.MoreAppManager;
import unnamed.AccountManager;
import unnamed.AppFormBg;
import unnamed.AppInfo;
import unnamed.AppFormBgDao;
import unnamed.NetworkChecker;
import unnamed.CustomDialog;

/**
 * The HandlerLeak suppression covers UIHandler, a non-static inner Handler that holds a reference
 * to the enclosing JSApi, and through it to mContext and mWebView, for as long as any of its
 * queued messages is alive.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class JSApi {
    /**
     * Context the bridge was built with. The payment, share, closePage and offline-app branches
     * cast it to Activity or WebViewActivity, so those branches need the hosting activity here; a
     * failed cast inside deal ends in its catch and a status 0 reply.
     */
    private Context mContext;
    /**
     * Either title view may be null, and both may be set at once; every handler branch null-checks
     * each one before updating it, so a page works with whichever header the host installed.
     */
    private TitleView mTitleView;
    private CustomWebTitleView mCustomWebTitleView;
    /**
     * WebView that receives every reply: the handler builds a script URL from the reply JSON and
     * loads it here, so this view is also where page calls end up.
     */
    private WebViewUI mWebView;
    /**
     * Home page URL. It is set by setHomePage or by a showMenu request with exactly one menu
     * entry, and whether it is empty decides between the home icon and the scan icon on the right
     * of the title.
     */
    private String mHomePage;
    /**
     * Set by the owner before page calls arrive. It is sent back by getAppId, scopes every
     * form-cache query and is compared in notifyInfo; if it is null, org.json drops the "appid"
     * key from the getAppId result instead of writing a null.
     */
    public String mAppId;
    /**
     * Help page URL stored from the last browseHelp request and read back through getHelpUrl; the
     * help icon is shown only when it is non-empty.
     */
    private String helpUrl;
    /**
     * True after a hideBrowseMenu request with "hide", false again after any other value; read by
     * owners through getHideShareTitle.
     */
    private boolean hidesharetitle = false;
    /**
     * When true, hideBrowseMenu requests leave the right side of the custom title view untouched;
     * the plain TitleView is still hidden or shown.
     */
    public boolean rightAlwaysShown = false;

    // WEBVIEW动作
    public static final String FUNC_EXECUTE_BROWSERHELP = "browseHelp";
    public static final String FUNC_EXECUTE_SHOWTITLE = "showTitle";
    public static final String FUNC_EXECUTE_HIDETITLE = "hideTitle";
    public static final String FUNC_EXECUTE_EDITCONTACTS = "editContacts";
    public static final String HIDE_BROESEMENU = "hideBrowseMenu";
    public static final String GET_NETWORK_INFO = "getNetworkInfo";
    /** 查询网络状态 **/
    public static final String GET_WIFISTATUS = "getWifiStatus";
    public static final String READNFCCARD = "readNFCCard";
    public static final String PRINT_BLUETOOTH = "bluetoothPrint";

    // JS API
    public static final String FUNC_GET_NETWORK_TYPE = "getNetworkType";
    public static final String FUNC_GET_CURRENT_POSITION = "getCurrentPosition";
    public static final String FUNC_GET_USER_INFO = "getUserInfo";
    public static final String FUNC_SET_WEB_TITLE = "setWebTitle";
    public static final String FUNC_GET_PHOTO = "getPhoto";
    public static final String FUNC_GET_PHOTO_FILE = "getPhotoFile";
    public static final String FUNC_GET_RECORD = "recordSound";
    public static final String FUNC_GET_RECORD_FILE = "recordFile";
    public static final String FUNC_FILE_UPLOAD = "fileUpload";
    public static final String FUNC_OPEN_SCAN = "openScan";
    public static final String FUNC_SET_SHOW_MENU = "showMenu";
    public static final String FUNC_SHARE_TO_FRIEND = "shareToFriend";
    public static final String FUNC_SHARE_TO_QUAN = "shareToQuan";
    public static final String FUNC_SELECT_CONTACTS = "selectContacts";
    public static final String FUNC_SET_SESSION_ITEM = "setSessItem";
    public static final String FUNC_GET_SESSION_ITEM = "getSessItem";
    public static final String FUNC_REMOVE_SESSION_ITEM = "removeSessItem";
    public static final String FUNC_CLEAR_SESSION_ITEM = "clearSessStore";
    public static final String FUNC_GET_SESSION_LENGTH = "getSessLength";
    public static final String FUNC_GET_SESSION_ALL_KEY = "getSessAllKeys";
    public static final String FUNC_SET_LOCAL_ITEM = "setLocalItem";
    public static final String FUNC_GET_LOCAL_ITEM = "getLocalItem";
    public static final String FUNC_REMOVE_LOCAL_ITEM = "removeLocalItem";
    public static final String FUNC_CLEAR_LOCAL_ITEM = "clearLocalStore";
    public static final String FUNC_GET_LOCAL_LENGTH = "getLocalLength";
    public static final String FUNC_GET_LOCAL_ALL_KEY = "getLocalAllKeys";
    public static final String FUNC_EXECUTE_SQL = "executeSql";
    public static final String FUNC_EXECUTE_QUERY_SQL = "executeQuerySql";
    public static final String FUNC_COLL_TEXT = "saveText";
    public static final String FUNC_GET_APP_ID = "getAppId";
    public static final String FUNC_GET_VIDEO = "recordVideo";
    public static final String FUNC_GET_VIDEO_V2 = "recordVideo_v2";
    public static final String FUNC_GET_BASE_APPID = "getbaseappid";
    public static final String FUNC_GET_ID_CARD = "getIdCard";
    public static final String FUNC_PAY_ALIPAY = "pay_alipay";
    public static final String FUNC_PAY_TALTEREX = "pay_talterex";
    public static final String FUNC_PAY_WEBCHATPAY = "pay_webchatpay";
    public static final String FUNC_SHOW_REG_PAGE = "showLoginPage";
    public static final String FUNC_START_NEW_WEBVIEW = "startNewWebView";
    public static final String FUNC_START_MESSAGE_PAGE = "startMessagePage";
    public static final String FUNC_START_SETTING_PAGE = "startSettingPage";
    public static final String FUNC_CLOSE_PAGE = "closePage";
    public static final String FUNC_RETURN_MAIN_PAGE = "returnMainPage";
    public static final String FUNC_SHOW_LOGOUT_MENU = "showLogoutMenu";
    public static final String FUNC_GET_PHOTO_FILE_LOCAL = "saveLPhotoFile";
    public static final String FUNC_GET_RECORD_FILE_LOCAL = "saveLRecordFile";
    public static final String FUNC_GET_VIDEO_FILE_LOCAL = "saveLVideofile";
    public static final String FUNC_INS_APP_FORM_CACHE = "saveLCacheitem";
    public static final String FUNC_QRY_APP_FORM_CACHE_LIST = "selectLCacheList";
    public static final String FUNC_QRY_APP_FORM_CACHE_IDX = "selectLCacheindex";
    public static final String FUNC_QRY_APP_FORM_CACHE = "selectLCachedef";
    public static final String FUNC_DEL_APP_FORM_CACHE = "deleteLCache";
    /**
     * Envelope keys: a request carries __msg_type, __callback_id, func and a payload under
     * "params", while a reply carries __msg_type, __callback_id and a payload under "__params"
     * whose single key is err_msg.
     */
    private static final String PARAMS_MESSAGE_TYPE = "__msg_type";
    private static final String PARAMS_CALLBACK_ID = "__callback_id";
    private static final String PARAMS_FUNC = "func";
    private static final String PARAMS_PARAMS = "__params";
    private static final String PARAMS_ERR_MSG = "err_msg";
    /**
     * A request whose __msg_type is "call" gets a reply typed "callback"; any other type is echoed
     * back unchanged.
     */
    private static final String VAL_CALLBACK = "callback";
    private static final String VAL_CALL = "call";
    public static final String FUNC_VIEW_PIC_FILE = "viewIPicFile"; //查看图片文件列表
    // 第三方视频系列
    public static final String FUNC_CWT_DISPLAY = "showLocalVideoOrScreenshot"; //显示本地视频或截图
    public static final String FUNC_CWT_XHVIDEO = "videoSurveillance"; //打开视频监控
    public static final String FUNC_INVOKE_OFFLINE_WEBAPP = "invokeOfflineWebApp"; //打开离线应用
    public static final String FUNC_NOTIFY_INFO = "notifyInfo"; //通知栏数据
    
    /**
     * Logout dialog state. It is rebuilt each time a menu is requested, and the dialogs are bound
     * to topActivity, which the handler captures from the activity stack just before building
     * them.
     */
    private String[] quitStr;
    private AlertDialog.Builder choiceExitDialog;
    private CustomDialog aChangeAccDialog;
    private CustomDialog aExitAppDialog;
    private CustomDialog aChangeAndExitDialog;
    private Activity topActivity;

    /**
     * Handler message codes. LOAD_URL carries a finished reply in msg.obj; the other codes up to
     * 15 carry the original request, and the handler writes the reply itself.
     */
    private final int LOAD_URL = 1;
    private final int SET_TITLE = 2;
    private final int SET_HOME_PAGE = 3;
    private final int SHARE = 4;
    private final int SHOW_TITLE = 5;
    private final int HIDE_TITLE = 6;
    private final int BROESERHELP = 7;
    private final int HIDE_SHARE_TITLE = 8;
    private final int SHOW_SHARE_TITLE = 9;
    private final int SHOW_REG_PAGE = 10;
    private final int SHOW_MESSAGE_PAGE = 11;
    private final int START_NEW_WEBVIEW = 12;
    private final int SHOW_SETTING_PAGE = 13;
    private final int SHOW_LOGOUT_MENU = 14;
    private final int SHOW_CUSTOM_MENU = 15;
    /**
     * Codes sent by dialog buttons rather than by page requests; their messages carry no obj, and
     * EXIT_APP passes the checkbox state in arg1.
     */
    private final int CHANGE_ACCOUNT = 10001;
    private final int EXIT_APP = 10002;
    private final int CHANGE_AND_EXIT_ACCOUNT = 10003;
    
    /**
     * Builds the two-item menu (change account, exit) on topActivity plus a confirm dialog for
     * each choice. Confirming a choice only sends a handler message; the teardown itself runs in
     * the handler. Without a top activity nothing is shown, yet the page's reply is still sent.
     */
    private void initAndShowDialog(){    	
		if(null != topActivity){
			// The order of this array fixes the indexes read by the item listener below: 0 is
			// change account, 1 is exit.
			quitStr = new String[] {MyApplication.getInstance().getString(R.string.changeaccount),MyApplication.getInstance().getString(R.string.exit )};
			aChangeAccDialog = new CustomDialog(topActivity);
			// The change-account confirm has no checkbox; the exit confirm below shows one, whose
			// state decides whether the saved account survives.
			aChangeAccDialog.setCheckBoxVisibility(View.GONE);
			aChangeAccDialog.setMessage(R.string.dialog_change_account_message);
			aChangeAccDialog.setPositiveButton(R.string.confirm, new OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
	
					// Confirming only sends CHANGE_ACCOUNT to mHandler, so the progress dialog and
					// the teardown thread start from the handler's thread.
					Message msgr = new Message();
					msgr.what = CHANGE_ACCOUNT;
					mHandler.sendMessage(msgr);
				}
			});
			aChangeAccDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	
			aExitAppDialog = new CustomDialog(topActivity);
			aExitAppDialog.setCheckBoxVisibility(View.VISIBLE);
			aExitAppDialog.setMessage(R.string.dialog_message);
			aExitAppDialog.setPositiveButton(R.string.confirm, new OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
	
					Message msgr = new Message();
					msgr.what = EXIT_APP;
					// Checkbox state travels as 1 or 0 in arg1; the EXIT_APP case skips clearing
					// the saved account when it is 1.
					msgr.arg1 = aExitAppDialog.isCheckBoxChecked() ? 1 : 0;
					mHandler.sendMessage(msgr);
				}
			});
			aExitAppDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			choiceExitDialog = new AlertDialog.Builder(topActivity);
			// The logout-menu event is recorded each time the menu is built, before the user picks
			// anything; the item choices record their own events below.
			EventStatistics.onEvent(MyApplication.getInstance(),Constants2.EVENT_LOGOUT_MENU,null,null);
			choiceExitDialog.setItems(quitStr, new OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 opens the change-account confirm; every other index, in practice
					// only 1, opens the exit confirm.
					if (which == 0) {
						EventStatistics.onEvent(MyApplication.getInstance(),Constants2.EVENT_CHANGE_ACCOUNT,null,null);
						// isShowing stops a second tap on the same item from stacking a duplicate
						// confirm dialog on top of the first.
						if (!aChangeAccDialog.isShowing()) {
							aChangeAccDialog.show();
						}
					} else {
						EventStatistics.onEvent(MyApplication.getInstance(),Constants2.EVENT_EXIT_APP,null,null);
						if (!aExitAppDialog.isShowing()) {
							aExitAppDialog.show();
						}
					}
				}
			});
			choiceExitDialog.show();
		}else{
			Log.d(AppConstants.LOG_TAG, "请在界面中调用此接口");
		}
    }
    /**
     * 自定义退出菜单
     * */
    private void initAndShowCustomDialog(){
		// Single confirm dialog whose positive button sends CHANGE_AND_EXIT_ACCOUNT: the same
		// teardown as change account, but it ends by broadcasting the exit action rather than
		// opening the login page.
		if(null != topActivity){
			aChangeAndExitDialog = new CustomDialog(topActivity);
			aChangeAndExitDialog.setCheckBoxVisibility(View.GONE);
			aChangeAndExitDialog.setMessage(R.string.dialog_message);
			aChangeAndExitDialog.setPositiveButton(R.string.confirm, new OnClickListener() {
	
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
	
					Message msgr = new Message();
					msgr.what = CHANGE_AND_EXIT_ACCOUNT;
					mHandler.sendMessage(msgr);
				}
			});
			aChangeAndExitDialog.setNegativeButton(R.string.cancel,
					new OnClickListener() {
		
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			aChangeAndExitDialog.show();
		}else{
			Log.d(AppConstants.LOG_TAG, "请在界面中调用此接口");
		}
    }
    
    /**
     * The title views and mAppId are not set here; owners add them with the setters. mHandler's
     * field initializer runs before this body, so the handler binds to the Looper of the thread
     * constructing this object, which must be the main thread for the view updates to work.
     */
    public JSApi(Context context, WebViewUI webView) {
        this.mContext = context;
        this.mWebView = webView;
    }
    
    public String getHomePage() {
        return mHomePage;
    }
    
    public String getHelpUrl() {
        return helpUrl;
    }
    
    /**
     * Returns the flag as a boxed Boolean, so callers comparing with == against another Boolean
     * compare objects rather than values.
     */
    public Boolean getHideShareTitle() {
        return hidesharetitle;
    }
    
    public void setHomePage(String homePage) {
        mHomePage = homePage;
    }
    
    public TitleView getmTitleView() {
        return mTitleView;
    }
    
    public void setmTitleView(TitleView mTitleView) {
        this.mTitleView = mTitleView;
    }
    
    public CustomWebTitleView getmCustomWebTitleView() {
        return mCustomWebTitleView;
    }
    
    public void setmCustomWebTitleView(CustomWebTitleView mCustomWebTitleView) {
        this.mCustomWebTitleView = mCustomWebTitleView;
    }

    /**
     * Entry point for page calls. It parses the request, seeds the reply with the message type and
     * callback id, and dispatches on func. A request whose func matches no branch gets no reply at
     * all. Results reach the page only through mHandler, because this method runs on a WebView
     * bridge thread rather than the UI thread.
     */
    @JavascriptInterface
    public void deal(String paraStr) {
        // The reply object lives outside the try so the catch block can still answer with status 0
        // once the callback id has been copied in.
        JSONObject jso = new JSONObject();
        try {
            JSONObject js1 = new JSONObject(paraStr);
            // 只记录调用的接口名，参数中可能含有密码等敏感信息
            Log.d(AppConstants.LOG_TAG, "JSApi.deal.req:" + js1.optString(PARAMS_FUNC));
            // Example: a request with __msg_type "call" and __callback_id "7" starts a reply with
            // __msg_type "callback" and __callback_id "7". A missing __msg_type throws here,
            // before the callback id is copied, so the catch sends nothing.
            jso.put(
                    PARAMS_MESSAGE_TYPE,
                    VAL_CALL.equals(js1.getString(PARAMS_MESSAGE_TYPE)) ? VAL_CALLBACK
                            : js1.getString(PARAMS_MESSAGE_TYPE));
            jso.put(PARAMS_CALLBACK_ID, js1.getString(PARAMS_CALLBACK_ID));
            
            // Synchronous branches like this one fill err_msg at once and post the finished reply
            // as LOAD_URL.
            if (FUNC_GET_NETWORK_TYPE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject p1 = new JSONObject();
                GetNetWorkType getNetWorkType = new GetNetWorkType();
                p1.put(PARAMS_ERR_MSG, getNetWorkType.getNetWorkType());
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_CURRENT_POSITION.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Asynchronous branch: the listener fills the captured jso later and posts it
                // itself. Each request has its own jso, so concurrent calls do not share reply
                // objects.
                GetPosition getPosition = new GetPosition(mContext, new GetPosition.PositionListener() {
                    @Override
                    public void getCurrentPosition(String currentPosition) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, currentPosition);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                    }
                });
                getPosition.getCurrentPosition();
            } else if (FUNC_GET_USER_INFO.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject p1 = new JSONObject();
                GetUserInfo getUserInfo = new GetUserInfo();
                p1.put(PARAMS_ERR_MSG, getUserInfo.getUserInfo());
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_BASE_APPID.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject p1 = new JSONObject();
                GetBaseAppId getAppId = new GetBaseAppId();
                p1.put(PARAMS_ERR_MSG, getAppId.getBaseAppId());
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_ID_CARD.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Device features obtained through getInstance with a listener call their clear
                // method after answering, so the next request gets an instance with a fresh
                // listener rather than this one.
                GetIDCard getIDCard = GetIDCard.getInstance(mContext, new GetIDCard.GetIDCardListener() {
                    @Override
                    public void getIdCard(String idCard) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, idCard);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        GetIDCard.clear();
                    }
                });
                getIDCard.getIdCardInfo();
            } else if (FUNC_SET_WEB_TITLE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // The whole request goes to the handler, which reads params.title, sets it on both
                // title views and answers status 1.
                mHandler.obtainMessage(SET_TITLE, js1).sendToTarget();
            } else if (FUNC_GET_PHOTO.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // "params" and its "source" field are required; if either is missing getJSONObject
                // or getString throws and the catch answers status 0.
                JSONObject params = js1.getJSONObject("params");
                String source = params.getString("source");
                GetPhoto getPhoto = GetPhoto.getInstance(mContext, new GetPhoto.GetPhotoListener() {
                    @Override
                    public void getPhoto(String res, String s) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, res);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        GetPhoto.clear();
                    }
                });
                getPhoto.getPhoto(source);
            } else if (FUNC_GET_PHOTO_FILE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                String source = params.getString("source");
                GetPhoto getPhotoFile = GetPhoto.getInstance(mContext,
                        new GetPhoto.GetPhotoListener() {
                            @Override
                            public void getPhoto(final String res, final String s) {
                                JSONObject p1 = new JSONObject();
                                // A non-empty local path s means a photo was taken or chosen; it
                                // is uploaded and the reply describes the uploaded file. With an
                                // empty path, the feature's own res string is passed through as
                                // the result.
                                if (!StringUtils2.isEmpty(s)) {
                                    String response = FastdfsFactory
                                            .create(mContext,
                                                    FastdfsFactory.NetworkType.HTTP)
                                            .uploadFile(s);
                                    String imagePath = "";
                                    if (!StringUtils2.isEmpty(response)) {
                                        imagePath = response.substring(11);
                                        if (!StringUtils2.isEmpty(imagePath)
                                                && imagePath.indexOf("http://") == -1) {
                                            imagePath = FastdfsHttp.DOWNLOAD_URL.concat(imagePath);
                                        }
                                    }
                                    try {
                                        JSONObject imageJSON = new JSONObject();
                                        imageJSON.put("status", "1");
                                        imageJSON.put("imagePath", StringUtils2.escape(imagePath));
                                        // imageType is "png" when the path is empty, otherwise the
                                        // text after the last dot: ".../a/b.jpg" gives "jpg", and
                                        // a path with no dot gives "".
                                        imageJSON
                                                .put(
                                                        "imageType",
                                                        StringUtils2
                                                                .isEmpty(imagePath) ? "png"
                                                                : (imagePath
                                                                        .lastIndexOf(".") != -1 ? imagePath
                                                                        .substring(imagePath
                                                                                .lastIndexOf(".")
                                                                                + ".".length())
                                                                        : ""));
                                        // The result JSON is serialised and escaped with
                                        // StringUtils2 before it goes into err_msg, so the page
                                        // receives a string that it must unescape and parse
                                        // itself.
                                        p1.put(PARAMS_ERR_MSG, StringUtils2.escape(imageJSON
                                                .toString()));
                                        jso.put(PARAMS_PARAMS, p1);
                                    } catch (JSONException e) {
                                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                    }
                                } else {
                                    try {
                                        p1.put(PARAMS_ERR_MSG, res);
                                        jso.put(PARAMS_PARAMS, p1);
                                    } catch (JSONException e) {
                                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                    }
                                }

                                Message msgr = Message.obtain();
                                msgr.what = LOAD_URL;
                                msgr.obj = jso;
                                mHandler.sendMessage(msgr);
                                GetPhoto.clear();
                            }
                        });
                getPhotoFile.getPhoto(source);
            } else if (FUNC_GET_VIDEO.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // recordVideo needs no params; the listener result s is returned verbatim, whether
                // it is a path or an empty value.
                GetVideo getVideo = GetVideo.getInstance(mContext, new GetVideo.GetVideoListener() {
                    @Override
                    public void getVideo(final String s) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, s);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        GetVideo.clear();
                    }
                });
                getVideo.getVideo();
            } else if (FUNC_GET_VIDEO_V2.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // recordVideo_v2 differs only in passing the required integer params.pattern to
                // getVideo; a missing or non-numeric pattern throws and the catch answers status
                // 0.
                JSONObject dealObject = js1.getJSONObject("params");
                int pattern = dealObject.getInt("pattern");
                
                GetVideo getVideo = GetVideo.getInstance(mContext, new GetVideo.GetVideoListener() {
                    @Override
                    public void getVideo(final String s) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, s);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        GetVideo.clear();
                    }
                });
                getVideo.getVideo(pattern);
            } else if (FUNC_GET_RECORD.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                GetRecord getRecord = GetRecord.getInstance(mContext, new GetRecord.GetRecordListener() {
                    @Override
                    public void getRecord(String res, String s) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, res);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        GetRecord.clear();
                    }
                });
                getRecord.getRecord();
            } else if (FUNC_GET_RECORD_FILE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Sound file flow: the listener starts its own thread, so the upload and the reply
                // assembly run off the thread that delivered the result.
                GetRecord.getInstance(mContext, new GetRecord.GetRecordListener() {
                    @Override
                    public void getRecord(final String res, final String s) {
                        new Thread(new Runnable() {    
                            public void run() {
                                JSONObject p1 = new JSONObject();
                                if (!StringUtils2.isEmpty(s)) {
                                    String response = FastdfsFactory.create(mContext,
                                            FastdfsFactory.NetworkType.HTTP).uploadFile(s);
                                    String recordPath = "";
                                    if (!StringUtils2.isEmpty(response)) {
                                        recordPath = response.substring(11);
                                        if (!StringUtils2.isEmpty(recordPath)
                                                && recordPath.indexOf("http://") == -1) {
                                            recordPath = FastdfsHttp.DOWNLOAD_URL.concat(recordPath);
                                        }
                                    }
                                    try {
                                        JSONObject recordJSON = new JSONObject();
                                        recordJSON.put("status", "1");
                                        recordJSON.put("recordPath", StringUtils2.escape(recordPath));
                                        // Unlike the photo branch, an empty recordPath gives
                                        // fileType "" rather than a default; otherwise it is the
                                        // text after the last dot, such as "amr" for ".../x.amr".
                                        recordJSON
                                                .put(
                                                        "fileType",
                                                        StringUtils2
                                                                .isEmpty(recordPath) ? ""
                                                                : (recordPath
                                                                        .lastIndexOf(".") != -1 ? recordPath
                                                                        .substring(recordPath
                                                                                .lastIndexOf(".")
                                                                                + ".".length())
                                                                        : ""));
                                        p1.put(PARAMS_ERR_MSG, StringUtils2.escape(recordJSON
                                                .toString()));
                                        jso.put(PARAMS_PARAMS, p1);
                                    } catch (JSONException e) {
                                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                    }
                                } else {
                                    try {
                                        p1.put(PARAMS_ERR_MSG, res);
                                        jso.put(PARAMS_PARAMS, p1);
                                    } catch (JSONException e) {
                                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                    }
                                }

                                Message msgr = Message.obtain();
                                msgr.what = LOAD_URL;
                                msgr.obj = jso;
                                mHandler.sendMessage(msgr);
                                GetRecord.clear();
                            }
                        }).start();
                    }
                }).getRecord();
            } else if (FUNC_FILE_UPLOAD.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // An empty file_path answers status 0 at once and returns from deal without
                // starting an upload.
                JSONObject params = js1.getJSONObject("params");
                String file_path = params.getString("file_path");
                if (TextUtils.isEmpty(file_path)) {
                    JSONObject uploadValue = new JSONObject();
                    uploadValue.put("status", "0");
                    JSONObject p1 = new JSONObject();
                    p1.put(PARAMS_ERR_MSG, uploadValue.toString());
                    jso.put(PARAMS_PARAMS, p1);
                    Message msgr = Message.obtain();
                    msgr.what = LOAD_URL;
                    msgr.obj = jso;
                    mHandler.sendMessage(msgr);
                    return ;
                }
                FileUpload fileUpload = new FileUpload();
                // Optional fields default to "" for url and "2" for type; file_path is required by
                // the getString above it.
                fileUpload.fileUpload(mContext, params.has("url")  ? params.getString("url") : "",  params.has("type")  ? params.getString("type") : "2",file_path, new FileUpload.OnFileUploadListener() {
                    @Override
                    public void onPostFileUpload(final String s) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, s);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }

                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                    }
                });
            } else if (FUNC_OPEN_SCAN.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                OpenScan openScan = OpenScan.getInstance(mContext, new OpenScan.OpenScanListener() {
                    @Override
                    public void openScan(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
    
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        OpenScan.clear();
                    }
                });
                openScan.openScan();
            } else if (FUNC_SET_SHOW_MENU.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // The request goes whole to the handler, which may update mHomePage and then swaps
                // the title's right icon.
                mHandler.obtainMessage(SET_HOME_PAGE, js1).sendToTarget();
            } else if (FUNC_SHARE_TO_FRIEND.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Both share functions take the same route: the handler opens the share panel
                // built from params.title, desc, source, link and img_url.
                Message msgr = Message.obtain();
                msgr.what = SHARE;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_SHARE_TO_QUAN.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                Message msgr = Message.obtain();
                msgr.what = SHARE;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_SELECT_CONTACTS.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                SelectContacts selectContacts = SelectContacts.getInstance(mContext, new SelectContacts.SelectContactsListener() {
                    @Override
                    public void selectContacts(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }

                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        SelectContacts.clear();
                    }
                });
                selectContacts.selectContacts();
            } else if (FUNC_GET_APP_ID.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Reply example with mAppId "a1": err_msg holds {"status":"1","appid":"a1"} as a
                // string.
                JSONObject p1 = new JSONObject();
                JSONObject resObj = new JSONObject();
                resObj.put("status", "1");
                resObj.put("appid", mAppId);
                p1.put(PARAMS_ERR_MSG, resObj.toString());
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_SET_SESSION_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Session storage: any of appid, key or value that is missing is sent as "", and
                // SessionUtil's return value becomes err_msg unchanged; the local-store branches
                // below follow the same pattern with LocalFileUtil.
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        SessionUtil
                                .getInstance()
                                .setSessionItem(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("key") ? params
                                                        .getString("key")
                                                        : "",
                                                        params.has("value") ? params
                                                                .getString("value")
                                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_SESSION_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        SessionUtil
                                .getInstance()
                                .getSessionItem(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("key") ? params
                                                        .getString("key")
                                                        : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_REMOVE_SESSION_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        SessionUtil
                                .getInstance()
                                .removeSessionItem(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("key") ? params
                                                        .getString("key")
                                                        : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_CLEAR_SESSION_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        SessionUtil
                                .getInstance()
                                .clearSessionStore(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_SESSION_LENGTH.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        SessionUtil
                                .getInstance()
                                .getSessionLength(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_SESSION_ALL_KEY.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        SessionUtil
                                .getInstance()
                                .getSessionAllKeys(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_SET_LOCAL_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Local storage mirrors the session branches one for one, but through
                // LocalFileUtil, so both stores take the same parameters and return shapes.
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        LocalFileUtil
                                .getInstance()
                                .setLocalItem(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("key") ? params
                                                        .getString("key")
                                                        : "",
                                                        params.has("value") ? params
                                                                .getString("value")
                                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_LOCAL_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        LocalFileUtil
                                .getInstance()
                                .getLocalItem(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("key") ? params
                                                        .getString("key")
                                                        : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_REMOVE_LOCAL_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        LocalFileUtil
                                .getInstance()
                                .removeLocalItem(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("key") ? params
                                                        .getString("key")
                                                        : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_CLEAR_LOCAL_ITEM.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        LocalFileUtil
                                .getInstance()
                                .clearLocalStore(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_LOCAL_LENGTH.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        LocalFileUtil
                                .getInstance()
                                .getLocalLength(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_LOCAL_ALL_KEY.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                p1.put(
                        PARAMS_ERR_MSG,
                        LocalFileUtil
                                .getInstance()
                                .getLocalAllKeys(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : ""));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_EXECUTE_SQL.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // SQL request: params.sql plus an optional "parameter" array whose items are read
                // as strings in order, for example ["a", 2] becomes ["a", "2"]. No array, or an
                // empty one, gives an empty list.
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                JSONArray paraJsonArray = null;
                // has() only checks presence; if "parameter" exists but is not an array,
                // getJSONArray throws and the catch answers status 0.
                if(params.has("parameter")){
                    paraJsonArray = params.getJSONArray("parameter");
                }
                List<String> paraList = new ArrayList<String>();
                if (paraJsonArray != null && paraJsonArray.length() > 0) {
                    for (int i = 0; i < paraJsonArray.length(); i++) {
                        paraList.add(paraJsonArray.getString(i));
                    }
                }
                p1.put(
                        PARAMS_ERR_MSG,
                        DbUtil
                                .getInstance()
                                .execSQL(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("sql") ? params
                                                        .getString("sql")
                                                        : "",
                                                        paraList));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_EXECUTE_QUERY_SQL.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Same input handling as executeSql, but DbUtil.query's result, not execSQL's, is
                // returned as err_msg.
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                JSONArray paraJsonArray = null;
                if(params.has("parameter")){
                    paraJsonArray = params.getJSONArray("parameter");
                }
                List<String> paraList = new ArrayList<String>();
                if (paraJsonArray != null && paraJsonArray.length() > 0) {
                    for (int i = 0; i < paraJsonArray.length(); i++) {
                        paraList.add(paraJsonArray.getString(i));
                    }
                }
                p1.put(
                        PARAMS_ERR_MSG,
                        DbUtil
                                .getInstance()
                                .query(
                                        mContext,
                                        params.has("appid") ? params
                                                .getString("appid")
                                                : "",
                                                params.has("sql") ? params
                                                        .getString("sql")
                                                        : "",
                                                        paraList));
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_COLL_TEXT.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // saveText: text, title and type each default to "" when absent, and CollText
                // reports its own result string.
                JSONObject params = js1.getJSONObject("params");
                String text = params.has("text") ? params.getString("text") : "";
                String title = params.has("title") ? params.getString("title") : "";
                String type = params.has("type") ? params.getString("type") : "";
                CollText collText = CollText.getInstance(mContext, new CollText.CollTextListener() {
                    @Override
                    public void collText(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
    
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        CollText.clear();
                    }
                });
                collText.collText(text, title, type);
            } else if (FUNC_PAY_ALIPAY.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                // payInfo must be present, non-null and non-empty. Otherwise a toast is shown and
                // status 0 is returned without starting a payment.
                if (!params.has("payInfo") || params.isNull("payInfo") || TextUtils.isEmpty(params.getString("payInfo"))) {
                    // The toast is posted to mHandler because deal runs on a bridge thread, where
                    // a toast cannot be shown directly.
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, "payInfo is empty", Toast.LENGTH_SHORT).show();
                        }
                    });
                    
                    JSONObject alipayValue = new JSONObject();
                    alipayValue.put("status", "0");
                    JSONObject p1 = new JSONObject();
                    p1.put(PARAMS_ERR_MSG, alipayValue.toString());
                    jso.put(PARAMS_PARAMS, p1);
                    Message msgr = Message.obtain();
                    msgr.what = LOAD_URL;
                    msgr.obj = jso;
                    mHandler.sendMessage(msgr);
                    
                    return;
                }
                String original = params.getString("payInfo");
                // AliPay gets mContext cast to Activity; its listener's three values go back as
                // status 1 with result, resultStatus and memo.
                AliPay.alipay((Activity) mContext, original, new AliPay.GetPayResultListener() {
                    @Override
                    public void getResult(String result, String resultStatus, String memo) {
                        try {
                            JSONObject alipayValue = new JSONObject();
                            alipayValue.put("status", "1");
                            alipayValue.put("result", result);
                            alipayValue.put("resultStatus", resultStatus);
                            alipayValue.put("memo", memo);
                            JSONObject p1 = new JSONObject();
                            p1.put(PARAMS_ERR_MSG, alipayValue.toString());
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (Throwable e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
    
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                    }
                });
            } else if (FUNC_PAY_WEBCHATPAY.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");

                // The whole params object goes to WebchatPay unread, so the page and that class
                // alone agree on its fields.
                WebchatPay webchatPay = WebchatPay.getInstance(mContext, new WebchatPay.WebchatPayListener() {
                    @Override
                    public void webchatPay(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
    
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        WebchatPay.clear();
                    }
                });
                webchatPay.webchatpay(params);
            } else if (FUNC_PAY_TALTEREX.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                SXTalteRex sxTalterex = SXTalteRex.getInstance(mContext, new SXTalteRex.SXTalteRexListener() {
                    @Override
                    public void sxcmccpay(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
    
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        SXTalteRex.clear();
                    }
                });
                sxTalterex.sxcmccpay(params);
            } else if (FUNC_EXECUTE_BROWSERHELP.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // browseHelp goes to the handler, which stores help_url and shows the help icon
                // when that URL is non-empty.
                mHandler.obtainMessage(BROESERHELP, js1).sendToTarget();
            } else if (FUNC_EXECUTE_SHOWTITLE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                Message msgr = Message.obtain();
                msgr.what = SHOW_TITLE;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_EXECUTE_HIDETITLE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                Message msgr = Message.obtain();
                msgr.what = HIDE_TITLE;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_EXECUTE_EDITCONTACTS.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");

                // enterNum is required and passed to the contacts editor; its result string
                // returns unchanged.
                String enterNum = params.getString("enterNum");
                EditContacts editContacts = EditContacts.getInstance(mContext, new EditContacts.EditContactsListener() {
                    @Override
                    public void editcontacts(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }

                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        EditContacts.clear();
                    }
                });
                editContacts.openEditContacts(enterNum);
            } else if (HIDE_BROESEMENU.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                String browseMenu = params.getString("browseMenu");
                // Only the exact lowercase "hide" hides the share button; any other value, "Hide"
                // included, shows it.
                if ("hide".equals(browseMenu)) {
                    Message msgr = Message.obtain();
                    msgr.what = HIDE_SHARE_TITLE;
                    msgr.obj = js1;
                    mHandler.sendMessage(msgr);
                } else {
                    Message msgr = Message.obtain();
                    msgr.what = SHOW_SHARE_TITLE;
                    msgr.obj = js1;
                    mHandler.sendMessage(msgr);
                }
            } else if (PRINT_BLUETOOTH.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // params.list is passed as the "printdata" extra, and status 1 is sent as soon as
                // the print screen is started, not after printing.
                JSONObject p1 = js1.getJSONObject("params");
                Intent intent = new Intent(mContext, PrintActivity.class);
                intent.putExtra("printdata", p1.getString("list"));
                mContext.startActivity(intent);
                JSONObject p2 = new JSONObject();
                p2.put(PARAMS_ERR_MSG, "{\"status\":\"1\"}");
                jso.put(PARAMS_PARAMS, p2);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (GET_WIFISTATUS.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject p2 = new JSONObject();
                // Answers wifi_status "on" or "off", based only on whether Wi-Fi is enabled, not
                // on whether it is connected.
                if (NetworkChecker.isWifiEnabled()) {
                    p2.put(PARAMS_ERR_MSG, "{\"wifi_status\":\"on\"}");
                } else {
                    p2.put(PARAMS_ERR_MSG, "{\"wifi_status\":\"off\"}");
                }
                jso.put(PARAMS_PARAMS, p2);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (READNFCCARD.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                GetNFC getNFC = GetNFC.getInstance(mContext, new GetNFC.GetNFCListener() {
                    @Override
                    public void getScan(final String s) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, s);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        GetNFC.clear();
                    }
                });
                getNFC.getNFCScan();
            } else if (GET_NETWORK_INFO.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject p1 = new JSONObject();
                GetNetWorkInfo getNetWorkInfo = new GetNetWorkInfo();
                p1.put(PARAMS_ERR_MSG, getNetWorkInfo.getNetWorkInfo());
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_SHOW_REG_PAGE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                Message msgr = Message.obtain();
                msgr.what = SHOW_REG_PAGE;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_START_NEW_WEBVIEW.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                Message msgr = Message.obtain();
                msgr.what = START_NEW_WEBVIEW;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_START_MESSAGE_PAGE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                Message msgr = Message.obtain();
                msgr.what = SHOW_MESSAGE_PAGE;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_START_SETTING_PAGE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                Message msgr = Message.obtain();
                msgr.what = SHOW_SETTING_PAGE;
                msgr.obj = js1;
                mHandler.sendMessage(msgr);
            } else if (FUNC_CLOSE_PAGE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                ((WebViewActivity) mContext).finish();
                // The host is told to finish before the reply is built; finish only requests
                // closing, so the reply is still posted to this WebView.
                JSONObject p1 = new JSONObject();
                p1.put(PARAMS_ERR_MSG, "{\"status\":\"1\"}");
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_RETURN_MAIN_PAGE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // Closes every WebViewActivity on the app's activity stack, then answers status 1.
                MyApplication.getInstance().activityStack.finishActivities(WebViewActivity.class);
                JSONObject p1 = new JSONObject();
                p1.put(PARAMS_ERR_MSG, "{\"status\":\"1\"}");
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } else if (FUNC_SHOW_LOGOUT_MENU.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                // params.type is required; "custom" shows the single change-and-exit confirm, and
                // any other value shows the two-item logout menu.
                String menuType = js1.getJSONObject("params").getString("type");
                Message msgr = Message.obtain();
                if ("custom".equals(menuType)) {
                    msgr.what = SHOW_CUSTOM_MENU;
                    msgr.obj = js1;
                } else {
                    msgr.what = SHOW_LOGOUT_MENU;
                    msgr.obj = js1;
                }
                mHandler.sendMessage(msgr);
            } else if (FUNC_GET_RECORD_FILE_LOCAL.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                // Each helper below sends its own reply, so this method posts nothing further for
                // these functions.
                getRecordFileLocal(params, jso);
            } else if (FUNC_GET_VIDEO_FILE_LOCAL.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                getVideoFileLocal(params, jso);
            } else if (FUNC_GET_PHOTO_FILE_LOCAL.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                getPhotoFileLocal(params, jso);
            } else if (FUNC_INS_APP_FORM_CACHE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                insAppFormCache(params, jso);
            } else if (FUNC_QRY_APP_FORM_CACHE_LIST.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                qryAppFormCacheList(params, jso);
            } else if (FUNC_QRY_APP_FORM_CACHE_IDX.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                qryAppFormCacheIdx(params, jso);
            } else if (FUNC_QRY_APP_FORM_CACHE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                qryAppFormCache(params, jso);
            } else if (FUNC_DEL_APP_FORM_CACHE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                delAppFormCache(params, jso);
            } else if (FUNC_VIEW_PIC_FILE.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                viewPicFile(params, jso);
            } else if (FUNC_INVOKE_OFFLINE_WEBAPP.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                invokeOfflineWebApp(params, jso);
            } else if (FUNC_CWT_XHVIDEO.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                // Every field through mobile is required by getString; if any is missing the catch
                // answers status 0 before the video screen is opened.
                final String corpNo =params.getString("corpNo"); //公司标识
                final String ip = params.getString("ip"); //视频服务器的IP地址
                final String regPort = params.getString("regPort");; //注册端口号
                final String transPort = params.getString("transPort"); //传输端口号
                final String account = params.getString("account"); //登录用账号
                final String password = params.getString("password"); //登录用密码
                final String linkType = params.getString("linkType"); //链接类型
                final String deviceId = params.getString("deviceID");  //业务透传参数
                final String deviceName = params.getString("deviceName");  //业务透传参数
                final String vehicleSelectionUrl = params.getString("vehicleSelectionUrl");  //业务透传参数
                final String monitoringOptionUrl = params.getString("monitoringOptionUrl");  //业务透传参数
                final String monitorHomeUrl = params.getString("monitorHomeUrl");  //业务透传参数
                final String mobile = params.getString("mobile");  //当前登录人的手机号
                
                OpenCwtXHVideo openCwtXHVideo = OpenCwtXHVideo.getInstance(mContext, new OpenCwtXHVideo.OpenCwtXHVideoListener() {
                    @Override
                    public void openCwtXHVideo(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
    
                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        OpenCwtXHVideo.clear();
                    }
                });
                // The arguments go in a different order from the reads above: mobile comes first,
                // then corpNo through monitorHomeUrl.
                openCwtXHVideo.openCwtXHVideo(mobile, corpNo, ip, regPort, transPort, account, password, linkType, deviceId, deviceName, vehicleSelectionUrl, monitoringOptionUrl, monitorHomeUrl);
            } else if (FUNC_CWT_DISPLAY.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                final String account = params.getString("account"); //客户编码
                final String type = params.getString("type"); //类型（视频/截图）
                final String vehicleSelectionUrl = params.getString("vehicleSelectionUrl");  //业务透传参数
                final String monitoringOptionUrl = params.getString("monitoringOptionUrl");  //业务透传参数
                final String monitorHomeUrl = params.getString("monitorHomeUrl");  //业务透传参数
                
                OpenCwtDisplay cwtDisplayUtil = OpenCwtDisplay.getInstance(mContext, new OpenCwtDisplay.OpenCwtDisplayListener() {
                    @Override
                    public void openCwtDisplay(String result) {
                        JSONObject p1 = new JSONObject();
                        try {
                            p1.put(PARAMS_ERR_MSG, result);
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }

                        Message msgr = Message.obtain();
                        msgr.what = LOAD_URL;
                        msgr.obj = jso;
                        mHandler.sendMessage(msgr);
                        OpenCwtDisplay.clear();
                    }
                });
                cwtDisplayUtil.openCwtDisplay(account, type, vehicleSelectionUrl, monitoringOptionUrl, monitorHomeUrl);
            } else if (FUNC_NOTIFY_INFO.equalsIgnoreCase(js1.getString(PARAMS_FUNC))) {
                JSONObject params = js1.getJSONObject("params");
                JSONObject p1 = new JSONObject();
                JSONObject resObj = new JSONObject();
                String info = params.getString("info");
                // Only the app whose mAppId equals LocFGService.WEBAPPID may post notification
                // text; every other app gets status 0.
                if (LocFGService.WEBAPPID.equals(mAppId)) {
                    if (LocFGService.instance != null) {
                        // startNotification is called only on API 16 and above, and only while the
                        // service instance exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            LocFGService.instance.startNotification(info);
                        }
                    }
                    // Status 1 is sent for a matching app even when no service instance exists or
                    // the API level is too low, so nothing was posted in those cases.
                    resObj.put("status", "1");
                } else {
                    resObj.put("status", "0");
                }
                
                p1.put(PARAMS_ERR_MSG, resObj.toString());
                jso.put(PARAMS_PARAMS, p1);
                Message msgr = Message.obtain();
                msgr.what = LOAD_URL;
                msgr.obj = jso;
                mHandler.sendMessage(msgr);
            } 
        } catch (Exception e) {
            // Any exception in dispatch ends here. If the callback id was already copied, the page
            // gets status 0; if parsing failed earlier, no reply is sent.
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            if (jso.has(PARAMS_CALLBACK_ID)) {
                try {
                    JSONObject p1 = new JSONObject();
                    p1.put(PARAMS_ERR_MSG, "{\"status\":\"0\"}");
                    jso.put(PARAMS_PARAMS, p1);
                    Message msgr = Message.obtain();
                    msgr.what = LOAD_URL;
                    msgr.obj = jso;
                    mHandler.sendMessage(msgr);
                } catch (JSONException e2) {
                    Log.e(AppConstants.LOG_TAG, e2.getMessage(), e2);
                }
            }
        }
    }
    
    /**
     * 打开图片浏览
     * */
    @JavascriptInterface
    public void openImage(String s) {
    	// Opens the image viewer with the raw string from the page in the "webImage" extra;
    	// nothing is returned to the page.
    	System.out.println(s);
        Intent intent = new Intent();
        intent.putExtra("webImage", s);
        intent.setClass(mContext, Fc_ImageBatchShowActivity.class);
        mContext.startActivity(intent);
        System.out.println(s);
    }
    
    /**
     * Takes or picks a photo and answers with its file name inside the app's photo folder, copying
     * it there first when it lives elsewhere. The feature's own res string is returned when no
     * path comes back.
     */
    private void getPhotoFileLocal (JSONObject params, final JSONObject jso) throws JSONException {
        try {
            GetPhoto.getInstance(mContext,
                new GetPhoto.GetPhotoListener() {
                    @Override
                    public void getPhoto(final String res, final String s) {
                        JSONObject p1 = new JSONObject();
                        if (!StringUtils2.isEmpty(s)) {
                            // Target folder: external storage, then the package name, then
                            // oncon/photos, ending in a separator so names can be appended
                            // directly.
                            final String ONCON_PHOTO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                            + File.separator
                                                            + MyApplication.getInstance().getPackageName()
                                                            + File.separator
                                                            + "oncon"
                                                            + File.separator
                                                            + "photos"
                                                            + File.separator;
                            
                            File onconPhotoDir = new File(ONCON_PHOTO_PATH);
                            File photo = new File(s);
                            // fileName is really the lowercased extension with its dot:
                            // "IMG_1.JPG" gives ".jpg".
                            String fileName = photo.getName().substring(photo.getName().lastIndexOf("."), photo.getName().length())
                                              .toLowerCase();
                            String destFileName;
                            // A photo already in the target folder is reused under its own name,
                            // so picking a saved photo creates no duplicate copy.
                            if (photo.getParentFile().getPath().equals(onconPhotoDir.getPath())) {
                                destFileName = photo.getName();
                            } else {
                                // Other photos are copied to "camera_" plus the current
                                // millisecond count plus the extension, for example
                                // camera_123.jpg; only the bare file name goes back to the page.
                                destFileName = ONCON_PHOTO_PATH + "camera_" + System.currentTimeMillis() + fileName;
                                FileUtils.copyFile(s, destFileName, true);
                                File destPhoto = new File(destFileName);
                                destFileName = destPhoto.getName();
                            }
                            try {
                                JSONObject imageJSON = new JSONObject();
                                imageJSON.put("status", "1");
                                // filepath is a name relative to the photo folder, not an absolute
                                // path, and format is the extension without its dot, such as
                                // "jpg".
                                imageJSON.put("filepath", destFileName);
                                imageJSON.put("format", fileName.replace(".", ""));
                                p1.put(PARAMS_ERR_MSG, imageJSON.toString());
                                jso.put(PARAMS_PARAMS, p1);
                            } catch (JSONException e) {
                                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                        } else {
                            try {
                                p1.put(PARAMS_ERR_MSG, res);
                                jso.put(PARAMS_PARAMS, p1);
                            } catch (JSONException e) {
                                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                        }

                        Message message = Message.obtain();
                        message.what = LOAD_URL;
                        message.obj = jso;
                        mHandler.sendMessage(message);
                        GetPhoto.clear();
                    }
                }).getPhoto(params.getString("source"));
        } catch (JSONException e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            GetPhoto.clear();
            throw e;
        }
    }
    
    /**
     * Same copy-to-folder rule as photos, but files go to oncon/videos as video_<millis><ext>, and
     * the source comes from getVideoLocal.
     */
    private void getVideoFileLocal (JSONObject params, final JSONObject jso) throws JSONException {
        try {
            GetVideo.getInstance(mContext, new GetVideo.GetVideoListener() {
                @Override
                public void getVideo(final String s) {
                    JSONObject p1 = new JSONObject();
                    
                    if (!StringUtils2.isEmpty(s)) {
                        final String ONCON_VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                        + File.separator
                                                        + MyApplication.getInstance().getPackageName()
                                                        + File.separator
                                                        + "oncon"
                                                        + File.separator
                                                        + "videos"
                                                        + File.separator;
                        
                        File onconVideoDir = new File(ONCON_VIDEO_PATH);
                        File video = new File(s);
                        String fileName = video.getName().substring(video.getName().lastIndexOf("."), video.getName().length())
                                          .toLowerCase();
                        String destFileName;
                        if (video.getParentFile().getPath().equals(onconVideoDir.getPath())) {
                            destFileName = video.getName();
                        } else {
                            destFileName = ONCON_VIDEO_PATH + "video_" + System.currentTimeMillis() + fileName;
                            FileUtils.copyFile(s, destFileName, true);
                            File destVideo = new File(destFileName);
                            destFileName = destVideo.getName();
                        }
                        try {
                            JSONObject imageJSON = new JSONObject();
                            imageJSON.put("status", "1");
                            imageJSON.put("filepath", destFileName);
                            imageJSON.put("format", fileName.replace(".", ""));
                            p1.put(PARAMS_ERR_MSG, imageJSON.toString());
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                    } else {
                        try {
                            JSONObject imageJSON = new JSONObject();
                            imageJSON.put("status", "0");
                            p1.put(PARAMS_ERR_MSG, imageJSON.toString());
                            jso.put(PARAMS_PARAMS, p1);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                    }

                    Message message = Message.obtain();
                    message.what = LOAD_URL;
                    message.obj = jso;
                    mHandler.sendMessage(message);
                    GetVideo.clear();
                }
            }).getVideoLocal(params.getString("source"));
        } catch (JSONException e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            GetVideo.clear();
            throw e;
        }
    }
    
    /**
     * Records sound and answers with a name inside oncon/voices, copying the file there as
     * voice_<millis><ext> when it was recorded elsewhere.
     */
    private void getRecordFileLocal (JSONObject params, final JSONObject jso) {
        GetRecord getRecord = GetRecord.getInstance(mContext, new GetRecord.GetRecordListener() {
            @Override
            public void getRecord(final String res, final String s) {
                JSONObject p1 = new JSONObject();

                if (!StringUtils2.isEmpty(s)) {
                    final String ONCON_VOICE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + File.separator
                                                    + MyApplication.getInstance().getPackageName()
                                                    + File.separator
                                                    + "oncon"
                                                    + File.separator
                                                    + "voices"
                                                    + File.separator;
                    File onconVoiceDir = new File(ONCON_VOICE_PATH);
                    File voice = new File(s);
                    String fileName = voice.getName().substring(voice.getName().lastIndexOf("."), voice.getName().length()).toLowerCase();
                    String destFileName;
                    if (voice.getParentFile().getPath().equals(onconVoiceDir.getPath())) {
                        destFileName = voice.getName();
                    } else {
                        destFileName = ONCON_VOICE_PATH + "voice_" + System.currentTimeMillis() + fileName;
                        FileUtils.copyFile(s, destFileName, true);
                        File destVoice = new File(destFileName);
                        destFileName = destVoice.getName();
                    }
                    try {
                        JSONObject imageJSON = new JSONObject();
                        imageJSON.put("status", "1");
                        imageJSON.put("filepath", destFileName);
                        imageJSON.put("format", fileName.replace(".", ""));
                        p1.put(PARAMS_ERR_MSG, imageJSON.toString());
                        jso.put(PARAMS_PARAMS, p1);
                    } catch (JSONException e) {
                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                } else {
                    try {
                        p1.put(PARAMS_ERR_MSG, res);
                        jso.put(PARAMS_PARAMS, p1);
                    } catch (JSONException e) {
                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                }

                Message message = Message.obtain();
                message.what = LOAD_URL;
                message.obj = jso;
                mHandler.sendMessage(message);
                GetRecord.clear();
            }
        });
        getRecord.getRecord();
    }
    
    /**
     * Pages stored form items for this user, app and fncode. The reply lists itemid, content,
     * attachment and itemstatus for each, plus itemnum, the count actually returned.
     */
    private void qryAppFormCacheList (JSONObject params, JSONObject jso) {
        JSONObject p1 = new JSONObject();
        JSONObject resObj = new JSONObject();
        try {
            String funcode = params.getString("fncode");
            String status = params.getString("itemstatus");
            // itemseq is 1-based and converted to a 0-based start: itemseq 1 with itemnum 10 asks
            // for rows 0 to 9.
            int start = params.getInt("itemseq") - 1;
            int offset = params.getInt("itemnum");
            AppFormBgDao appFormBgDao = new AppFormBgDao(AccountManager.getInstance().getUserId());
            HashMap<String, AppFormBg> itemsmap = null;
            // itemstatus "0" means any status; any other value filters to that status.
            if ("0".equals(status)) {
                itemsmap = appFormBgDao.findPage(mAppId, funcode,
                                                               start, offset);
            } else {
                itemsmap = appFormBgDao.findPageByStatus(mAppId, funcode, status,
                                                               start, offset);
            }
            
            // Items come out in HashMap key order, which is neither query order nor insertion
            // order.
            Iterator<String> itt = itemsmap.keySet().iterator();

            JSONArray jsArray = new JSONArray();
            while (itt.hasNext()) {
                AppFormBg appFormBg = itemsmap.get(itt.next());
                if (appFormBg != null) {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("itemid", appFormBg.itemId);
                    itemObj.put("content", appFormBg.content);
                    itemObj.put("attachment", appFormBg.attachment);
                    itemObj.put("itemstatus", appFormBg.status);
                    jsArray.put(itemObj);
                }
            }
            
            resObj.put("status", "1");
            resObj.put("itemnum", jsArray.length());
            resObj.put("itemlist", jsArray);
            
            p1.put(PARAMS_ERR_MSG, resObj.toString());
            jso.put(PARAMS_PARAMS, p1);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            try {
                resObj.put("status", "0");
                p1.put(PARAMS_ERR_MSG, resObj.toString());
                jso.put(PARAMS_PARAMS, p1);
            } catch (JSONException e2) {
                Log.e(AppConstants.LOG_TAG, e2.getMessage(), e2);
            }
        }

        // Each form-cache helper sends exactly one reply unless a non-JSON exception escapes to
        // deal, whose catch then answers status 0 instead.
        Message msgr = Message.obtain();
        msgr.what = LOAD_URL;
        msgr.obj = jso;
        mHandler.sendMessage(msgr);
    }
    
    /**
     * Answers only the item ids for this app and fncode, filtered by itemstatus unless it is "0".
     */
    private void qryAppFormCacheIdx (JSONObject params, JSONObject jso) {
        JSONObject p1 = new JSONObject();
        JSONObject resObj = new JSONObject();
        try {
            String funcode = params.getString("fncode");
            String status = params.getString("itemstatus");
            AppFormBgDao appFormBgDao = new AppFormBgDao(AccountManager.getInstance().getUserId());
            HashMap<String, AppFormBg> itemsmap = null;
            if ("0".equals(status)) {
                itemsmap = appFormBgDao
                        .findByAppAndFn(mAppId, funcode);
            } else {
                itemsmap = appFormBgDao.findByAppFnStatus(mAppId, funcode, status);
            }
            
            Iterator<String> itt= itemsmap.keySet().iterator();
            
            JSONArray jsArray = new JSONArray();
            while (itt.hasNext()) {
                String itemid = itt.next();
                // Empty keys are left out of the id list.
                if (!TextUtils.isEmpty(itemid)) {
                    jsArray.put(itemid);
                }
            }
            
            resObj.put("status", "1");
            resObj.put("itemlist", jsArray);
            
            p1.put(PARAMS_ERR_MSG, resObj.toString());
            jso.put(PARAMS_PARAMS, p1);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            try {
                resObj.put("status", "0");
                p1.put(PARAMS_ERR_MSG, resObj.toString());
                jso.put(PARAMS_PARAMS, p1);
            } catch (JSONException e2) {
                Log.e(AppConstants.LOG_TAG, e2.getMessage(), e2);
            }
        }

        Message msgr = Message.obtain();
        msgr.what = LOAD_URL;
        msgr.obj = jso;
        mHandler.sendMessage(msgr);
    }
    
    /**
     * Looks up the requested ids against all items for this app and fncode, with no status filter;
     * the reply follows the order of itemidlist.
     */
    private void qryAppFormCache (JSONObject params, JSONObject jso) {
        JSONObject p1 = new JSONObject();
        JSONObject resObj = new JSONObject();
        try {
            String funcode = params.getString("fncode");
            JSONArray itemArray = params.getJSONArray("itemidlist");
            JSONArray jsArray = new JSONArray();
            
            AppFormBgDao appFormBgDao = new AppFormBgDao(AccountManager.getInstance().getUserId());
            HashMap<String, AppFormBg> itemsmap = appFormBgDao
                        .findByAppAndFn(mAppId, funcode);
            for (int i = 0; i < itemArray.length(); i++) {
                // Ids with no stored item are skipped without an error, so the reply list can be
                // shorter than the request.
                AppFormBg appFormBg = itemsmap.get(itemArray.getString(i));
                if (appFormBg != null) {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("itemid", appFormBg.itemId);
                    itemObj.put("content", appFormBg.content);
                    itemObj.put("attachment", appFormBg.attachment);
                    itemObj.put("itemstatus", appFormBg.status);
                    jsArray.put(itemObj);
                }
            }
            
            resObj.put("status", "1");
            resObj.put("itemlist", jsArray);
            
            p1.put(PARAMS_ERR_MSG, resObj.toString());
            jso.put(PARAMS_PARAMS, p1);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            try {
                resObj.put("status", "0");
                p1.put(PARAMS_ERR_MSG, resObj.toString());
                jso.put(PARAMS_PARAMS, p1);
            } catch (JSONException e2) {
                Log.e(AppConstants.LOG_TAG, e2.getMessage(), e2);
            }
        }

        Message msgr = Message.obtain();
        msgr.what = LOAD_URL;
        msgr.obj = jso;
        mHandler.sendMessage(msgr);
    }
    
    /**
     * fncode, itemstatus and itemid are all required, even though only one deletion mode uses each
     * of them.
     */
    private void delAppFormCache (JSONObject params, JSONObject jso) {
        JSONObject p1 = new JSONObject();
        JSONObject resObj = new JSONObject();
        try {
            String funcode = params.getString("fncode");
            String status = params.getString("itemstatus");
            String itemid = params.getString("itemid");
            AppFormBgDao appFormBgDao = new AppFormBgDao(AccountManager.getInstance().getUserId());
            // An empty itemid deletes in bulk: everything for the fncode when status is "0",
            // otherwise only items with that status. A non-empty itemid deletes that one item and
            // ignores status.
            if (TextUtils.isEmpty(itemid)) {
                if ("0".equals(status)) {
                    appFormBgDao.clear(mAppId, funcode);
                } else {
                    appFormBgDao.deleteByStatus(mAppId, funcode, status);
                }
            } else {
                appFormBgDao.deleteItem(mAppId, funcode, itemid);
            }
            
            resObj.put("status", "1");
            
            p1.put(PARAMS_ERR_MSG, resObj.toString());
            jso.put(PARAMS_PARAMS, p1);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            try {
                resObj.put("status", "0");
                p1.put(PARAMS_ERR_MSG, resObj.toString());
                jso.put(PARAMS_PARAMS, p1);
            } catch (JSONException e2) {
                Log.e(AppConstants.LOG_TAG, e2.getMessage(), e2);
            }
        }

        Message msgr = Message.obtain();
        msgr.what = LOAD_URL;
        msgr.obj = jso;
        mHandler.sendMessage(msgr);
    }
    
    /**
     * Stores one item under this user, app and fncode; fncode, itemid, content and attachment are
     * all required.
     */
    private void insAppFormCache (JSONObject params, JSONObject jso) {
        JSONObject p1 = new JSONObject();
        JSONObject resObj = new JSONObject();
        try {
            String funcode = params.getString("fncode");
            String itemid = params.getString("itemid");
            String content = params.getString("content");
            String attachment = params.getString("attachment");;
            AppFormBgDao appFormBgDao = new AppFormBgDao(AccountManager.getInstance().getUserId());
            appFormBgDao.insertDefault(mAppId, funcode, itemid, content, attachment);
            
            resObj.put("status", "1");
            
            p1.put(PARAMS_ERR_MSG, resObj.toString());
            jso.put(PARAMS_PARAMS, p1);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            try {
                resObj.put("status", "0");
                p1.put(PARAMS_ERR_MSG, resObj.toString());
                jso.put(PARAMS_PARAMS, p1);
            } catch (JSONException e2) {
                Log.e(AppConstants.LOG_TAG, e2.getMessage(), e2);
            }
        }

        Message msgr = Message.obtain();
        msgr.what = LOAD_URL;
        msgr.obj = jso;
        mHandler.sendMessage(msgr);
    }
    
    /**
     * Opens the image viewer on a list of picture URLs at a chosen start position. Missing or
     * invalid input answers status 0 without opening anything.
     */
    private void viewPicFile(JSONObject params, JSONObject jso) {
        try {
            JSONObject p1 = new JSONObject();
            JSONObject resObj = new JSONObject();
            
            // index must be a non-empty string of digits and piclist a non-empty array; "3"
            // passes, while "-1", "1.5" or a missing index answer status 0.
            if (params.has("index") && !TextUtils.isEmpty(params.getString("index")) && TextUtils.isDigitsOnly(params.getString("index")) && params.has("piclist") && params.getJSONArray("piclist").length() != 0) {
                // index is 1-based for the page: index "3" starts the viewer at position 2.
                int pos = params.getInt("index") - 1;
                JSONArray arr = params.getJSONArray("piclist");
                ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject picJs = arr.getJSONObject(i);
                    String picUrl = "";
                    // Entries without a non-empty picurl are skipped; if all are skipped, status 0
                    // is returned and the viewer does not open.
                    if (picJs.has("picurl")) {
                        picUrl = picJs.getString("picurl");
                    }
                    if (!TextUtils.isEmpty(picUrl)) {
                        PhotoItem p = new PhotoItem();
                        p.url = picUrl;
                        list.add(p);
                    }
                }
                if (list.size() == 0) {
                    resObj.put("status", "0");
                } else {
                    Intent intent = new Intent(mContext, Fc_ImageBatchShowActivity.class);
                    intent.putExtra("position", pos);
                    intent.putExtra("photo_list", list);
                    mContext.startActivity(intent);
                    resObj.put("status", "1");
                }
            } else {
                resObj.put("status", "0");
            }
            
            p1.put(PARAMS_ERR_MSG, resObj.toString());
            jso.put(PARAMS_PARAMS, p1);
        } catch (JSONException e) {
            // On a JSON error the reply is still sent, but without __params.
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        Message msgr = Message.obtain();
        msgr.what = LOAD_URL;
        msgr.obj = jso;
        mHandler.sendMessage(msgr);
    }
    
    /**
     * Starts the web app named by appid at params.path; appid must be non-empty and path present,
     * otherwise no screen is opened.
     */
    private void invokeOfflineWebApp(JSONObject params, JSONObject jso) {
        try {
            JSONObject p1 = new JSONObject();
            JSONObject resObj = new JSONObject();
            
            if (params.has("appid") && !TextUtils.isEmpty(params.getString("appid"))) {
                final String appid = params.getString("appid");
                final String path = params.getString("path");
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext,
                                WebAppActivity.class);
                        MoreAppManager managerapp = new MoreAppManager(
                                mContext);
                        AppInfo aboutApp = managerapp
                                .getCache().getApp(appid);
                        intent.putExtra("title", "");
                        intent.putExtra("appid", appid);
                        intent.putExtra("app", aboutApp);
                        intent.putExtra("path", path);
                        mContext.startActivity(intent);
                    }
                });
                resObj.put("status", "1");
            } else {
                resObj.put("status", "0");
            }
            
            p1.put(PARAMS_ERR_MSG, resObj.toString());
            jso.put(PARAMS_PARAMS, p1);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        Message msgr = Message.obtain();
        msgr.what = LOAD_URL;
        msgr.obj = jso;
        mHandler.sendMessage(msgr);
    }

    /**
     * Runs on the thread whose Looper mHandler bound to. It applies view changes, starts screens,
     * runs the dialog-driven teardown, and hands each reply to the WebView.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Fresh reply objects for the cases that answer through dealRes; LOAD_URL sends
            // msg.obj directly and ignores them.
            JSONObject jso = new JSONObject();
            JSONObject p1 = new JSONObject();
            // For LOAD_URL this is the finished reply, for codes 2 to 15 the original request, and
            // for the dialog codes it is null and unused.
            JSONObject jso1 = (JSONObject) msg.obj;
            switch (msg.what) {
                case SET_TITLE:
                    try {
                        // params.title is required; if it is missing, the title is not changed and
                        // no reply is sent.
                        String title = jso1.getJSONObject("params").getString("title");
                        if (mTitleView != null)
                            mTitleView.setTitle(title);
                        if (mCustomWebTitleView != null)
                            mCustomWebTitleView.setYxTitleCenterTxt(title);

                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        // Every reply is run as a javascript: URL that passes the reply JSON to
                        // the page's bridge handler.
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply already assembled by deal or a listener; it is only logged and handed to
                // the page.
                case LOAD_URL:
                    Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso1);
                    mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                            + jso1.toString() + ");");
                    break;
                case SET_HOME_PAGE:
                    try {
                        JSONObject params = jso1.getJSONObject("params");
                        if (params != null) {
                            JSONArray jsonArray = params.getJSONArray("menus");
                            // Only a menus array with exactly one entry updates mHomePage; zero or
                            // several entries keep the previous value, and the icon follows that
                            // value.
                            if (jsonArray.length() == 1) {
                                mHomePage = jsonArray.getJSONObject(0).getString("url");
                            }
                        }
                        if (mTitleView != null) {
                            if (!TextUtils.isEmpty(mHomePage)) {
                                mTitleView.setRightImg(R.drawable.btn_back_home);
                            } else {
                                mTitleView.setRightImg(R.drawable.ic_scan);
                            }
                        }
                        if (mCustomWebTitleView != null) {
                            if (!TextUtils.isEmpty(mHomePage)) {
                                mCustomWebTitleView.setRightViewOfRightLL(R.drawable.btn_back_home);
                            } else {
                                mCustomWebTitleView.setRightViewOfRightLL(R.drawable.ic_scan);
                            }
                        }

                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHARE:
                    try {
                        // All five share fields are required; a missing one throws before dealRes,
                        // and the page then receives an empty object with no callback id.
                        JSONObject params = jso1.getJSONObject("params");
                        String err_msg = "0";
                        if (params != null) {
                            shareWithPopWindow(params.getString("title"), params.getString("desc"), params.getString("source"),
                                    params.getString("link"), params.getString("img_url"));
                            // Status 1 means only that the share panel was shown; it says nothing
                            // about whether the user shared anything.
                            err_msg = "1";
                        }

                        dealRes(jso, p1, jso1, err_msg);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                    mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                            + jso.toString() + ");");
                    break;
                case SHOW_TITLE:
                    try {
                        if (mTitleView != null)
                            mTitleView.setVisibility(View.VISIBLE);
                        if (mCustomWebTitleView != null)
                            mCustomWebTitleView.setVisibility(View.VISIBLE);

                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HIDE_TITLE:
                    try {
                        if (mTitleView != null)
                            mTitleView.setVisibility(View.GONE);
                        if (mCustomWebTitleView != null)
                            mCustomWebTitleView.setVisibility(View.GONE);

                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case BROESERHELP:
                    JSONObject params;
                    try {
                        params = jso1.getJSONObject("params");
                        // help_url is required; it is stored even when empty, which clears the
                        // value returned by getHelpUrl, but an empty URL leaves the icon as it
                        // was.
                        helpUrl = params.getString("help_url");

                        // 设置web页面的帮助按钮
                        if (!TextUtils.isEmpty(helpUrl)) {
                            if (mTitleView != null)
                                mTitleView.setRight2Img(R.drawable.helpw);
                            if (mCustomWebTitleView != null)
                                mCustomWebTitleView.setCenterViewOfRightLL(R.drawable.helpw);
                        }
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HIDE_SHARE_TITLE:
                    // The flag is set and the plain title's right image hidden before the reply is
                    // sent; the custom title view honours rightAlwaysShown.
                    hidesharetitle = true;
                    if (mTitleView != null)
                        mTitleView.setRightImgVisible(false);
                    if (mCustomWebTitleView != null) {
                        // rightAlwaysShown 时右侧不隐藏
                        if (!rightAlwaysShown) {
                            mCustomWebTitleView.setRightViewOfRightLLVisible(false);
                        }
                    }
                    try {
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        // 判断当前SDK版本
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                            mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                    + jso.toString() + ");");
                        }else{
                            mWebView.evaluateJavascript("javascript:YixinJSBridge._handleMessageFromYixin("
                                    + jso.toString() + ");",null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Undoes a previous hide: the flag is cleared and the right-side controls shown
                // again, subject to the same rightAlwaysShown rule.
                case SHOW_SHARE_TITLE:
                    hidesharetitle = false;
                    if (mTitleView != null)
                        mTitleView.setRightImgVisible(true);
                    if (mCustomWebTitleView != null) {
                        // rightAlwaysShown 时右侧不隐藏
                        if (!rightAlwaysShown) {
                            mCustomWebTitleView.setRightViewOfRightLLVisible(true);
                        }
                    }
                    try {
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case SHOW_REG_PAGE:
                    Intent loginIntent = AppLifecycleManager
                    .getLoginIntent(MyApplication.getInstance());
                    // FLAG_ACTIVITY_NEW_TASK is needed because the login screen is started from
                    // the application context, not from an activity.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().startActivity(loginIntent);
                    try {
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_MESSAGE_PAGE:
                    Intent imIntent = new Intent(MyApplication.getInstance(), IMListFragmentActivity.class);
                    imIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // needBack is passed to the message list and setting screens so they open as
                    // pages the user can go back from.
                    imIntent.putExtra("needBack", true);
                    MyApplication.getInstance().startActivity(imIntent);
                    try {
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case START_NEW_WEBVIEW:
                    try {
                        JSONObject paramForNewWebView = jso1.getJSONObject("params");
                        // The URL must be present, non-null and non-empty to open a new
                        // WebViewActivity; otherwise only a toast is shown.
                        if (paramForNewWebView.has("url") && !paramForNewWebView.isNull("url") 
                                && !TextUtils.isEmpty(paramForNewWebView.getString("url"))) {
                            String pageUrl = paramForNewWebView.getString("url");
                            Intent intentWebView = new Intent(mContext, WebViewActivity.class);
                            intentWebView.putExtra("url", pageUrl);
                            mContext.startActivity(intentWebView);
                            
                            // The current WebView's history is cleared one second after the new
                            // page starts.
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.clearHistory();
                                }
                            }, 1000);
                        } else {
                            Toast.makeText(mContext, "url is empty", Toast.LENGTH_SHORT).show();
                        }
                        // isNull is also true for a missing key, so a request without url answers
                        // status 0: {"status":"0"}.
                        dealRes(jso, p1, jso1, (paramForNewWebView.isNull("url")
                                || TextUtils.isEmpty(paramForNewWebView.getString("url"))) ? "0" : "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_SETTING_PAGE:
                    Intent settingIntent = new Intent(MyApplication.getInstance(), SettingActivity.class);
                    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingIntent.putExtra("needBack", true);
                    MyApplication.getInstance().startActivity(settingIntent);
                    try {
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_LOGOUT_MENU:
                    // The dialogs attach to whatever activity is on top of the app's stack at this
                    // moment, not to mContext.
                    topActivity = MyApplication.getInstance().activityStack.getTopActivity();
                    initAndShowDialog();
                    try {
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_CUSTOM_MENU:
                    topActivity = MyApplication.getInstance().activityStack.getTopActivity();
                    initAndShowCustomDialog();
                    try {
                        dealRes(jso, p1, jso1, "1");
                        Log.d(AppConstants.LOG_TAG, "JSApi.deal.res:" + jso);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                                + jso.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Change-account teardown: a progress dialog, then cookies cleared on this thread,
                // then services, chat client, notifications, saved account, chat data and
                // connection torn down on a worker thread.
                case CHANGE_ACCOUNT:
                    try {
                        if(topActivity instanceof BaseActivity){
    						((BaseActivity)topActivity).showProgressDialog(
    								R.string.exiting, false);
    					}else if(topActivity instanceof FragmentBaseActivity){
    						((FragmentBaseActivity)topActivity).showProgressDialog(
    								R.string.exiting, false);
    					}
    					WebCacheCleaner.clearCookies();
    					// The teardown runs on a worker thread, and whatever happens the finally
    					// block hides the progress dialog and opens the login screen.
    					new Thread(new Runnable() {
    						public void run() {
    							try {
    								AppLifecycleManager.stopAllServices();
    								MyApplication.getInstance().preferences.setLoginState("0");
    								AppLifecycleManager.stopImClient();
    								AppLifecycleManager.cancelNotifications();
    								AccountManager.getInstance().clearSaved();
    								AccountManager.getInstance().release();
    								AccountManager.getInstance().clearSaved();
    								ChatDataCleaner.clear();
    								AppConstants.currentAccount = "";
    								if(ConnectionManager2.hasInstance()){
    									ConnectionManager2.getInstance().logout();
    								}
    								if(topActivity instanceof BaseActivity){
    									((BaseActivity) topActivity)
    										.removeWeiboAuthors();
    								}else if(topActivity instanceof FragmentBaseActivity){
    									((FragmentBaseActivity) topActivity)
    										.removeWeiboAuthors();
    								}
    								
    								MyApplication.getInstance().preferences.setLoginState("0");
    							} catch (Exception e) {
    								Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
    							}finally{
    								if(topActivity instanceof BaseActivity){
    									((BaseActivity) topActivity).hideProgressDialog();
    	    						}else if(topActivity instanceof FragmentBaseActivity){
    	    							((FragmentBaseActivity) topActivity).hideProgressDialog();
    	    						}
    								Intent i = AppLifecycleManager.getLoginIntent(MyApplication.getInstance());
    								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    								MyApplication.getInstance().startActivity(i);
    							}
    						}
    					}).start();
                    } catch (Exception e) {
                        Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                // Same teardown as change account, but the finally block broadcasts the
                // "com.exit.app" action instead of opening the login screen.
                case CHANGE_AND_EXIT_ACCOUNT:
                	try {
    					if(topActivity instanceof BaseActivity){
    						((BaseActivity)topActivity).showProgressDialog(
    								R.string.exiting, false);
    					}else if(topActivity instanceof FragmentBaseActivity){
    						((FragmentBaseActivity)topActivity).showProgressDialog(
    								R.string.exiting, false);
    					}
    					WebCacheCleaner.clearCookies();
    					new Thread(new Runnable() {
    						public void run() {
    							try {
    								AppLifecycleManager.stopAllServices();
    								MyApplication.getInstance().preferences.setLoginState("0");
    								AppLifecycleManager.stopImClient();
    								AppLifecycleManager.cancelNotifications();
    								AccountManager.getInstance().clearSaved();
    								AccountManager.getInstance().release();
    								AccountManager.getInstance().clearSaved();
    								ChatDataCleaner.clear();
    								AppConstants.currentAccount = "";

    								if(ConnectionManager2.hasInstance()){
    									ConnectionManager2.getInstance().logout();
    								}
    								if(topActivity instanceof BaseActivity){
    									((BaseActivity) topActivity)
    											.removeWeiboAuthors();
    								}else if(topActivity instanceof FragmentBaseActivity){
    									((FragmentBaseActivity) topActivity)
    											.removeWeiboAuthors();
    								}
    								MyApplication.getInstance().preferences.setLoginState("0");
    							} catch (Exception e) {
    								Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
    							}finally{
    								if(topActivity instanceof BaseActivity){
    									((BaseActivity) topActivity).hideProgressDialog();
    	    						}else if(topActivity instanceof FragmentBaseActivity){
    	    							((FragmentBaseActivity) topActivity).hideProgressDialog();
    	    						}
    								Intent it = new Intent();
    								it.setAction("com.exit.app");
    								AppLifecycleManager.sendPackageBroadcast(MyApplication.getInstance(), it);
    							}
    						}
    					}).start();					
    				} catch (Exception e) {
    					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
    				}
                	break;
                // Exit teardown, lighter than the account-change paths: it also cancels the
                // scheduled task, but leaves login state and chat data alone, then broadcasts
                // "com.exit.app".
                case EXIT_APP:
                	try {
    					if(topActivity instanceof BaseActivity){
    						((BaseActivity)topActivity).showProgressDialog(
    								R.string.exiting, false);
    					}else if(topActivity instanceof FragmentBaseActivity){
    						((FragmentBaseActivity)topActivity).showProgressDialog(
    								R.string.exiting, false);
    					}
    					WebCacheCleaner.clearCookies();
    					// Copied into a final local so the worker thread can read the checkbox
    					// choice after this message has been recycled.
    					final boolean bStopService = msg.arg1 == 1;
    					new Thread(new Runnable() {
    						public void run() {
    							try {
    								AppLifecycleManager.stopAllServices();
    								AppLifecycleManager.stopImClient();
    								AppLifecycleManager.cancelNotifications();
    								AppLifecycleManager.cancelScheduledTask();
    								AppConstants.currentAccount = "";
    								// With the checkbox unchecked the saved account is cleared as
    								// well; with it checked only release() runs and the saved
    								// account survives.
    								if (!bStopService) {
    									AccountManager.getInstance().clearSaved();
    								}
    								AccountManager.getInstance().release();
    							} catch (Exception e) {
    								Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
    							}finally{
    								if(topActivity instanceof BaseActivity){
    									((BaseActivity) topActivity).hideProgressDialog();
    	    						}else if(topActivity instanceof FragmentBaseActivity){
    	    							((FragmentBaseActivity) topActivity).hideProgressDialog();
    	    						}
    								Intent it = new Intent();
    								it.setAction("com.exit.app");
    								AppLifecycleManager.sendPackageBroadcast(MyApplication.getInstance(), it);
    							}
    						}
    					}).start();					
    				} catch (Exception e) {
    					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
    				}
                	break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds a status reply from the original request: the type is mapped from call to callback,
     * the callback id is copied, and p1 becomes __params. A request missing either key throws
     * JSONException to the caller.
     */
    private void dealRes(JSONObject jso, JSONObject p1, JSONObject jso1, String errmsg)
            throws JSONException {
        jso.put(
                PARAMS_MESSAGE_TYPE,
                VAL_CALL.equals(jso1.getString(PARAMS_MESSAGE_TYPE)) ? VAL_CALLBACK : jso1
                        .getString(PARAMS_MESSAGE_TYPE));
        jso.put(PARAMS_CALLBACK_ID, jso1.getString(PARAMS_CALLBACK_ID));
        // errmsg "1" gives err_msg {"status":"1"}; the value is spliced into the string unescaped,
        // so callers pass only "0" or "1".
        p1.put(PARAMS_ERR_MSG, "{\"status\":\"" + errmsg + "\"}");
        jso.put(PARAMS_PARAMS, p1);
    }

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it binds to
     * the constructing thread's Looper; every reply in this class goes through it.
     */
    private UIHandler mHandler = new UIHandler();

    /**
     * Shows the share panel anchored to the activity's topLayout view, passing title, desc,
     * source, link and img_url in that order; mContext must be an Activity.
     */
    private void shareWithPopWindow(String strSMSShareTitle, String strSMSShareMsg,
            String strQQShareTitle, String strQQShareUrl, String strShareImgUrl) {
        Activity shareActivity = (Activity) mContext;
        // The panel singleton is dropped first, so the panel built next belongs to this activity
        // and not to one from an earlier share.
        SharePanel.clearInstance();
        SharePanel.getInstance(shareActivity).setIncludeAllItems(false);
        SharePanel.getInstance(shareActivity).showShareDialog(
                shareActivity.findViewById(R.id.topLayout), "", strSMSShareTitle, strSMSShareMsg,
                strQQShareTitle, "", strQQShareUrl, strShareImgUrl, false, 18);
        SharePanel.getInstance(shareActivity).showPopup();
    }
}
