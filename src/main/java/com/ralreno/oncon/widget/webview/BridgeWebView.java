/*
 * Extends the Tencent X5 WebView into a two-way message bridge between page script and native
 * handlers. Native-to-page messages are escaped and passed to
 * YixinJSBridge._handleMessageFromNative, or held in startupMessages while that list is non-null.
 * fetchQueue asks the page for its pending queue and routes each entry one of two ways: to a
 * stored ResponseCallback matched by response id, or to a handler chosen by name from
 * messageHandlers, whose reply is queued back under the caller's callback id. Built-in handlers
 * wrap each device result in a JSON object under an err_msg field. Asynchronous handlers hand
 * their reply to runCallbackOnUiThread, because dispatchMessage sends only from the main thread.
 */
package com.ralreno.oncon.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.ralreno.core.util.js.GetIDCard;
import com.ralreno.core.util.js.GetNetWorkType;
import com.ralreno.core.util.js.GetPhoto;
import com.ralreno.core.util.js.GetPosition;
import com.ralreno.core.util.js.GetRecord;
import com.ralreno.core.util.js.GetUserInfo;
import com.ralreno.core.util.js.GetVideo;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.widget.TitleView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.StringUtils2;
import unnamed.JsHandler;
import unnamed.BridgeUtil;
import unnamed.BridgeWebViewClient;
import unnamed.ResponseCallback;
import unnamed.DefaultJsHandler;
import unnamed.BridgeMessage;

@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {

    private final String TAG = "BridgeWebView";

    /**
     * Pending replies keyed by callback id; an entry is removed right after it fires, so each
     * callback runs at most once.
     */
    Map<String, ResponseCallback> responseCallbacks = new HashMap<String, ResponseCallback>();
    /**
     * Page-callable handlers keyed by name; registering a name again replaces the earlier handler.
     */
    Map<String, JsHandler> messageHandlers = new HashMap<String, JsHandler>();

    /**
     * Used for page messages that carry no handler name; replaceable through setDefaultHandler.
     */
    JsHandler defaultHandler = new DefaultJsHandler();

    /**
     * While this list is non-null, queueMessage only appends to it and sends nothing; once it is
     * set to null, messages go straight to dispatchMessage.
     */
    private List<BridgeMessage> startupMessages = new ArrayList<BridgeMessage>();
    /**
     * When set, setWebTitle writes the page-supplied title here; when null, that handler still
     * replies with success.
     */
    public TitleView titleView;

    public String bridgeName = "";

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public List<BridgeMessage> getStartupMessage() {
        return startupMessages;
    }

    /**
     * Passing null switches queueMessage from buffering to immediate dispatch; nothing in this
     * class flushes the buffered list, so the caller must drain it.
     */
    public void setStartupMessage(List<BridgeMessage> startupMessage) {
        this.startupMessages = startupMessage;
    }

    /**
     * A null here makes unnamed page messages be dropped, since fetchQueue skips null handlers.
     */
    public void setDefaultHandler(JsHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // The whole bridge runs through injected script, so it stops working if JavaScript is off.
        this.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= 19)
            WebView.setWebContentsDebuggingEnabled(true);

        // Runs from the constructor, so an override of createWebViewClient executes before any
        // subclass fields are initialized.
        this.setWebViewClient(createWebViewClient());
        // Handlers are registered on every construction; a later registerHandler call with the
        // same name overrides a built-in one.
        registerNativeHandlers();
    }

    /**
     * Extension point for a subclass to supply its own client; the client receives this view.
     */
    protected BridgeWebViewClient createWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    public boolean isLoaded;
    public int loadCount = 0;
    private long lastTime = 0L;

    /**
     * Takes a returned message, extracts the callback id and the payload, then fires and removes
     * the matching callback. An unknown or already used id is ignored.
     */
    public void dispatchResponse(String message) {
        String msgId = BridgeUtil.getFunctionFromReturnUrl(message);
        ResponseCallback function = responseCallbacks.get(msgId);
        String data = BridgeUtil.getDataFromReturnUrl(message);
        if (function != null) {
            function.onResult(data);
            responseCallbacks.remove(msgId);
        }
    }

    /**
     * Used for replies to page requests, so a reply produced before startup ends waits in the
     * buffer with the startup messages.
     */
    private void queueMessage(BridgeMessage message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    /**
     * Serialises the message, escapes it so it survives inside a single-quoted JavaScript string
     * literal, and calls the page's receive function with it.
     */
    public void dispatchMessage(BridgeMessage message) {
        String messageJson = message.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // Escapes each double quote that follows a non-backslash character; the lookbehind needs a
        // preceding character, so a quote at index 0 is left unescaped.
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        // Single quotes must be escaped because the payload is wrapped in '%s' in the command
        // below.
        messageJson = messageJson.replace("'", "\\'");
        String javascriptCommand = String.format("javascript:YixinJSBridge._handleMessageFromNative('%s');", messageJson);
        // The command is sent only when this runs on the main thread; a call from any other thread
        // builds the string and sends nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Below API 19 evaluateJavascript is unavailable, so the javascript: URL is loaded
            // instead; from 19 the scheme prefix is stripped and the result is ignored.
            if (Build.VERSION.SDK_INT < 19) {
                this.loadUrl(javascriptCommand);
            } else {
                this.evaluateJavascript(javascriptCommand.replace("javascript:", ""), null);
            }
        }
    }

    /**
     * Pulls the page's pending message queue. Like dispatchMessage, it does nothing when called
     * off the main thread.
     */
    public void fetchQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            String javascriptCommand = "javascript:YixinJSBridge._fetchQueue();";
            // The reply is not taken from evaluateJavascript; it arrives through dispatchResponse,
            // keyed by the name callJavascript parses from this command.
            callJavascript(javascriptCommand, new ResponseCallback() {

                @Override
                public void onResult(String data) {
                    List<BridgeMessage> queueList = null;
                    try {
                        queueList = BridgeMessage.parseMessages(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // An unparsable, null or empty queue ends processing without error.
                    if (queueList == null || queueList.size() == 0) {
                        return;
                    } else {
                        for (int i = 0; i < queueList.size(); i++) {
                            BridgeMessage message = queueList.get(i);
                            // A non-empty responseId marks the page's answer to an earlier native
                            // call, not a new request.
                            String responseId = message.getResponseId();
                            if (!TextUtils.isEmpty(responseId)) {
                                ResponseCallback function = responseCallbacks.get(responseId);
                                String responseData = message.getResponseData();
                                if (function != null) {
                                    function.onResult(responseData);
                                    // Removed after firing so a repeated response id cannot invoke
                                    // the same callback twice.
                                    responseCallbacks.remove(responseId);
                                }
                            } else {
                                ResponseCallback responseFunction = null;
                                final String callbackId = message.getCallbackId();
                                // With a callback id, the handler's reply is wrapped in a new
                                // message carrying that id and sent back through queueMessage, so
                                // it is buffered during startup.
                                if (!TextUtils.isEmpty(callbackId)) {
                                    responseFunction = new ResponseCallback() {

                                        @Override
                                        public void onResult(String data) {
                                            BridgeMessage responseMsg = new BridgeMessage();
                                            responseMsg.setCallbackId(callbackId);
                                            responseMsg.setResponseData(data);
                                            queueMessage(responseMsg);
                                        }
                                    };
                                } else {
                                    // Without a callback id, a no-op callback is given, so
                                    // handlers can always call onResult without a null check.
                                    responseFunction = new ResponseCallback() {
                                        @Override
                                        public void onResult(String data) {
                                        }
                                    };
                                }
                                JsHandler handler;
                                if (!TextUtils.isEmpty(message.getHandlerName())) {
                                    // A name with no registered handler yields null, and the
                                    // message is then dropped silently.
                                    handler = messageHandlers.get(message.getHandlerName());
                                } else {
                                    handler = defaultHandler;
                                }
                                if (handler != null) {
                                    handler.handle(message.getData(), responseFunction);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the script and then stores the callback under the function name parsed from the script
     * text. Two calls that parse to the same name overwrite each other's callback.
     */
    public void callJavascript(String javascript, ResponseCallback function) {
        if (Build.VERSION.SDK_INT < 19) {
            this.loadUrl(javascript);
        } else {
            this.evaluateJavascript(javascript.replace("javascript:", ""), null);
        }
        String javascriptCommand = javascript;
        String callbackStr = BridgeUtil.parseFunctionName(javascriptCommand);
        responseCallbacks.put(callbackStr, function);
    }

    /**
     * A null handler is ignored rather than stored, so it never replaces an existing entry.
     */
    public void registerHandler(String handlerName, JsHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Registers the built-in device handlers. Each reply is a JSON object whose err_msg field
     * holds the device module's result string.
     */
    private void registerNativeHandlers() {
        // 检测网络状态
        registerHandler("getNetworkType", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                // Answered synchronously on the calling thread, unlike the listener-based handlers
                // below.
                final String netState = new GetNetWorkType().getNetWorkType();
                JSONObject js = new JSONObject();
                try {
                    js.put("err_msg", netState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.onResult(js.toString());

            }
        });

        // 获取经纬度
        registerHandler("getCurrentPosition", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                final GetPosition position = new GetPosition(getContext(), new GetPosition.PositionListener() {
                    @Override
                    public void getCurrentPosition(String coordinate) {
                        // 坐标
                        JSONObject js = new JSONObject();
                        try {
                            js.put("err_msg", coordinate);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        // The position listener may fire outside the main thread, and the reply
                        // path ends in dispatchMessage, which sends only on the main thread.
                        runCallbackOnUiThread(callBack, js.toString());
                    }
                });
                position.getCurrentPosition();
            }
        });

        // 获取用户信息
        registerHandler("getUserInfo", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                GetUserInfo get = new GetUserInfo();
                JSONObject js = new JSONObject();
                try {
                    js.put("err_msg", get.getUserInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.onResult(js.toString());
            }
        });

        // 读取身份证
        registerHandler("getIdCard", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                // 使用单例模式
                GetIDCard.getInstance(getContext(), new GetIDCard.GetIDCardListener() {
                    @Override
                    public void getIdCard(String idCard) {
                        JSONObject js = new JSONObject();
                        try {
                            js.put("err_msg", idCard);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        runCallbackOnUiThread(callBack, js.toString());
                        // The singleton is cleared after delivery, so every request gets its
                        // instance from getInstance again.
                        GetIDCard.clear();
                    }
                }).getIdCardInfo();
            }
        });

        // 设置标题
        registerHandler("setWebTitle", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                // A missing title view or malformed JSON is swallowed, and the reply below still
                // reports success.
                if (titleView != null) {
                    try {
                        JSONObject json = new JSONObject(data);
                        titleView.setTitle(json.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject js = new JSONObject();
                try {
                    js.put("err_msg", "{\"status\":\"1\"}");
                } catch (JSONException e) {
                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                callBack.onResult(js.toString());

            }
        });

        // 拍照
        registerHandler("getPhoto", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                // If data is not JSON or lacks "source", the catch replies at once with a failure
                // status instead of opening the camera.
                try {
                    JSONObject js = new JSONObject(data);
                    String source = js.getString("source");
                    GetPhoto.getInstance(getContext(), new GetPhoto.GetPhotoListener() {

                        @Override
                        public void getPhoto(String result, String path) {
                            JSONObject js1 = new JSONObject();
                            try {
                                js1.put("err_msg", result);
                            } catch (JSONException e) {
                                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                            runCallbackOnUiThread(callBack, js1.toString());
                            GetPhoto.clear();
                        }
                    }).getPhoto(source);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The inner status JSON is quoted, so err_msg holds it as a string, matching
                    // the err_msg shape of successful replies.
                    callBack.onResult("{\"err_msg\":" + JSONObject.quote("{\"status\":\"0\"}") + "}");
                }
            }
        });

        // 拍照并上传
        registerHandler("getPhotoFile", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                try {
                    JSONObject js = new JSONObject(data);
                    String source = js.getString("source");
                    GetPhoto.getInstance(getContext(), new GetPhoto.GetPhotoListener() {

                        @Override
                        public void getPhoto(final String result, final String path) {
                            // The upload runs on a new thread to keep network work off the calling
                            // thread; the reply is then posted back to the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject js = new JSONObject();
                                    String url = "";
                                    // With no file path, the picker's own result is passed through
                                    // unchanged under err_msg.
                                    if (!StringUtils2.isEmpty(path)) {
                                        String uploadJsonStr = FastdfsFactory.create(getContext(),
                                                FastdfsFactory.NetworkType.HTTP).uploadFile(path);
                                        if (!StringUtils2.isEmpty(uploadJsonStr)) {
                                            // Everything from index 11 of the upload response is
                                            // taken as the file location. The response must be at
                                            // least 11 characters long, or substring throws.
                                            url = uploadJsonStr.substring(11);
                                            if (!StringUtils2.isEmpty(url) && url.indexOf("http://") == -1) {
                                                url = FastdfsHttp.DOWNLOAD_URL.concat(url);
                                            }
                                        }
                                        try {
                                            JSONObject jsonData = new JSONObject();
                                            // Status is "1" even when the upload returned nothing;
                                            // in that case imagePath is empty.
                                            jsonData.put("status", "1");
                                            jsonData.put("imagePath", StringUtils2.nullToEmpty(url));
                                            // The extension after the last dot becomes imageType,
                                            // e.g. ".../a.jpg" gives "jpg". A URL without a dot
                                            // gives "", and an empty URL gives "png".
                                            jsonData.put("imageType", StringUtils2.isEmpty(url) ? "png"
                                                    : url.lastIndexOf(".") != -1 ? url.substring(url.lastIndexOf(".") + ".".length()) : "");
                                            js.put("err_msg", StringUtils2.nullToEmpty(jsonData.toString()));
                                        } catch (JSONException e) {
                                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                        }
                                    } else {
                                        try {
                                            js.put("err_msg", result);
                                        } catch (JSONException e) {
                                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                        }
                                    }

                                    runCallbackOnUiThread(callBack, js.toString());
                                    GetPhoto.clear();
                                }
                            }).start();
                        }
                    }).getPhoto(source);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onResult("{\"err_msg\":" + JSONObject.quote("{\"status\":\"0\"}") + "}");
                }
            }
        });

        // 录制视频
        registerHandler("recordVideo", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                GetVideo.getInstance(getContext(), new GetVideo.GetVideoListener() {
                    @Override
                    public void getVideo(String video) {
                        JSONObject js = new JSONObject();
                        try {
                            js.put("err_msg", video);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        runCallbackOnUiThread(callBack, js.toString());
                        GetVideo.clear();
                    }
                }).getVideo();
            }
        });

        // 录制音频
        registerHandler("recordSound", new JsHandler() {
            @Override
            public void handle(String data, final ResponseCallback callBack) {
                GetRecord.getInstance(getContext(), new GetRecord.GetRecordListener() {
                    @Override
                    public void getRecord(String record, String filePath) {
                        JSONObject js = new JSONObject();
                        try {
                            js.put("err_msg", record);
                        } catch (JSONException e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                        runCallbackOnUiThread(callBack, js.toString());
                        GetRecord.clear();
                    }
                }).getRecord();
            }
        });
    }

    /**
     * Posts the reply to the UI thread through the hosting Activity. The view must be created with
     * an Activity context, or this cast throws ClassCastException.
     */
    private void runCallbackOnUiThread(final ResponseCallback callBack, final String data) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(data);
            }
        });
    }

}
