/*
 * Runs server requests off the caller's thread behind an optional progress dialog and reports each
 * outcome to one ResultCallback2. Every public request method wraps a call into a RequestTask and
 * passes it to execute. execute shows the shared dialog when dismissOnFinish is true, runs the
 * task on a new thread, and replaces a null result with status "1". It then calls the callback on
 * that thread and dismisses the dialog. Most tasks use the single ApiEndpoints instance, which
 * onCancel cancels when the dialog is cancelled; the blog and message tasks build their own
 * clients. A dismissOnFinish value set by one call carries over to later requests.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装带对话框的异步请求
 */
public class DialogRequestHandler implements DialogInterface.OnCancelListener {

    /**
     * Shared by every task except the blog and message ones. onCancel calls cancel on this one
     * instance, whichever task is running.
     */
    private ApiEndpoints requester;
    private Context context;
    private ResultCallback2 callback;
    /**
     * Despite its name, execute reads this both to decide whether to show the dialog at all and
     * whether to dismiss it afterwards. Nothing resets it to true, so after queryThirdPartyAccount
     * or runRequestWithDismiss(false), later requests on this handler also run without a dialog.
     */
    private boolean dismissOnFinish = true;


    /**
     * One dialog shared by all requests, so when two overlap, the first to finish dismisses it
     * while the other is still running.
     */
    private ProgressDialog2 progressDialog;
    private CancelCallback cancelListener;
    /**
     * One-shot choice of dialog text. 1 selects the register text and 2 the login text, and
     * execute resets it to 0 after using it. 0 keeps whatever text the dialog already has.
     */
    private int loadingTip;

    /**
     * The dialog starts with the generic loading text and reports a user cancel to this handler's
     * onCancel.
     */
    public DialogRequestHandler(Context context, ResultCallback2 callback) {
        super();
        this.context = context;
        this.callback = callback;
        requester = new ApiEndpoints(context);
        progressDialog = new ProgressDialog2(context, R.style.NormalProgressDialog);
        progressDialog.setLoadingText(context.getString(R.string.loading));
        progressDialog.setOnCancelListener(this);
    }

    /**
     * Takes effect at the next execute call; a request already running keeps the value it
     * captured.
     */
    public void setDismissOnFinish(boolean dismiss) {
        this.dismissOnFinish = dismiss;
    }

    /**
     * Always runs without a dialog and leaves dismissOnFinish false for later requests. The
     * callback gets the response object as the value, with its status, or status "-1" when the
     * response is null, has no status or cannot be read.
     */
    public void queryThirdPartyAccount(String type, String uid) {
        this.dismissOnFinish = false;
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                JSONObject resJo = requester.queryThirdPartyAccount(type, uid, null);
                ApiResult result = new ApiResult();
                try {
                    if (resJo != null && !resJo.isNull("status")) {
                        result.setStatus(resJo.getString("status"));
                        result.setValues(resJo);
                    } else {
                        result.setStatus("-1");
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    result.setStatus("-1");
                }
                return result;
            }

        });
    }

    /**
     * 获取服务器地址
     *
     * @param flag "0"、"1" 或 "5"，其他值返回 null
     * @return
     */
    public String getServerAddress(String flag) {
        String url = null;
        // Reads the URL from the application's stored preferences on each call: "0" gives the
        // primary address, "1" the secondary and "5" the tertiary.
        if("0".equals(flag)){
            url = MyApplication.getInstance().preferences.getPrimaryServerUrl();
        } else if("5".equals(flag)){
            url = MyApplication.getInstance().preferences.getTertiaryServerUrl();
        } else if("1".equals(flag)){
            url = MyApplication.getInstance().preferences.getSecondaryServerUrl();
        }
        return url;
    }

    public void bindThirdParty(final String mobile, final String code) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                // The response object becomes the value. A null response, a missing status or any
                // exception gives status "-1".
                ApiResult result = new ApiResult();
                JSONObject resJo = null;
                try {
                    // ImagePathConfig.loginType is read on the worker thread when the task runs,
                    // not when this method is called. It is used both as the type and to pick the
                    // address.
                    resJo = requester.bindThirdParty(mobile, ImagePathConfig.loginType, getServerAddress(ImagePathConfig.loginType), code);
                    if (resJo != null && !resJo.isNull("status")) {
                        result.setStatus(resJo.getString("status"));
                        result.setValues(resJo);
                    } else {
                        result.setStatus("-1");
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    result.setStatus("-1");
                }
                return result;
            }

        });
    }

    /**
     * The raw response string becomes the status, or "1" when it is empty; no value is set.
     */
    public void changePassword(String account, String password, String newPassword) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                String resJo = requester.changePassword(account, password, newPassword);
                ApiResult result = new ApiResult();
                result.setStatus(StringUtils2.isEmpty(resJo) ? "1" : resJo);
                return result;
            }

        });
    }

    public void runJsonRequestWithDefault(String version, String num, String password) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                JSONObject resJo = requester.loginAccount(version, num, password);
                ApiResult result = new ApiResult();
                try {
                    if (resJo != null && !resJo.isNull("status")) {
                        result.setStatus(resJo.getString("status"));
                        result.setValues(resJo);
                    } else {
                        // Unlike queryThirdPartyAccount, a missing status or a parse error is reported as
                        // "1", not "-1".
                        result.setStatus("1");
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    result.setStatus("1");
                }
                return result;
            }

        });
    }

    /**
     * An empty response makes the task return null, which execute turns into status "1". Otherwise
     * the status is always "0" and the parsed list is the value, whatever it holds. Paths come
     * from the image config of AccountManager's current account, read when the task runs.
     */
    public void runListRequest(final String url, final String flag) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                String resJo = requester.fetch(url);
                ApiResult result = null;
                if (!StringUtils2.isEmpty(resJo)) {
                    result = new ApiResult();
                    ArrayList<ListItem> listItems = ImageLoader.parseList(resJo, ImageLoader.getConfig(AccountManager.getInstance().getAccount()).path, flag);
                    result.setStatus("0");
                    result.setValues(listItems);
                }
                return result;
            }
        });
    }

    /**
     * Same as runListRequest, but parses without a flag.
     */
    public void runListRequestSimple(final String url) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                String resJo = requester.fetch(url);
                ApiResult result = null;
                if (!StringUtils2.isEmpty(resJo)) {
                    result = new ApiResult();
                    ArrayList<ListItem> listItem = ImageLoader.parseList(resJo, ImageLoader.getConfig(AccountManager.getInstance().getAccount()).path);
                    result.setStatus("0");
                    result.setValues(listItem);
                }
                return result;
            }

        });
    }

    /**
     * Like runListRequest, but parses one ListItem. Being the single value, it is what getValue
     * returns.
     */
    public void runSingleItemRequest(final String url, final String flag) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                String resJo = requester.fetch(url);
                ApiResult result = null;
                if (!StringUtils2.isEmpty(resJo)) {
                    result = new ApiResult();
                    ListItem listItem = ImageLoader.parseItem(resJo, ImageLoader.getConfig(AccountManager.getInstance().getAccount()).path, flag);
                    result.setStatus("0");
                    result.setValues(listItem);
                }
                return result;
            }

        });
    }

    /**
     * Returns the requester's ApiResult as is; execute substitutes status "1" only when it is
     * null.
     */
    public void reportAppOperate(final String userId, final String deviceId, final String token, final String appId, final String appType, final String type) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.reportAppOperate(userId, deviceId, token, appId, appType, type);
            }

        });
    }

    public void reportAppDownload(final String userId, final String deviceId, final String token, final String appId, final String appType, final String type) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.reportAppDownload(userId, deviceId, token, appId, appType, type);
            }

        });
    }

    public void runOneArgRequest(final String version) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.checkVersion(version);
            }
        });
    }

    /**
     * A non-empty response string is the status. An empty one makes the task return null, so the
     * callback sees status "1".
     */
    public void runStringResultRequest(final String type, final String nickName,
                                       final String face, final String companyTel) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                ApiResult result = new ApiResult();
                String resJo = requester.updateProfile(type, nickName, face, companyTel);
                if (!StringUtils2.isEmpty(resJo)) {
                    result.setStatus(resJo);
                } else {
                    result = null;
                }
                return result;
            }
        });
    }

    /** Removes an app from the company's apps on the server (the app centre's long press). */
    public void deleteApp(final String userId, final String token, final String enterCode, final String appId) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.deleteApp(userId, token, enterCode, appId);
            }
        });
    }

    public void runPairRequest(final String modVersion, final String acot) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.checkModuleVersion(modVersion, acot);
            }
        });
    }

    public void runGetRequest(final String importOrder) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.submitImportOrder(importOrder);
            }
        });
    }

    public void runPairRequestB(final String acot, final String order) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryOrder(acot, order);
            }
        });
    }

    public void runSingleRequest(final String num1) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryNumber(num1);
            }
        });
    }

    public void runMapRequest(final String version, final Map<String, String> map) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.postParams(version, map);
            }
        });
    }

    public void runTripleRequest(final String type, final String key, final String version) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryByKey(type, key, version);
            }
        });
    }

    public void runPairRequestC(final String acot, final String modVersion) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryModule(acot, modVersion);
            }
        });
    }

    public void runTripleRequestB(final String version, final String num, final String password) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.loginByNumber(version, num, password);
            }
        });
    }

    public void runNoArgRequest() {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryConfig();
            }
        });

    }

    /**
     * Sets dismissOnFinish before execute captures it, so dismiss decides the dialog for this
     * request and stays in force for later ones.
     */
    public void runRequestWithDismiss(boolean dismiss, final String num2) {
        this.dismissOnFinish = dismiss;
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryByNumber(num2);
            }

        });
    }

    public void runQuadRequest(final String type, final String num, final String nickName,
                               final String faceServerUrl) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.updateFace(type, num, nickName, faceServerUrl);
            }
        });

    }

    public void runTripleRequestC(final String type, final String acot,
                                  final String password) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.verifyPassword(type, acot, password);
            }
        });
    }

    public void queryAppsByClass(final String clientId, final String clientVersion,
                               final String account, final String classCode, final String listType,
                               final String keyword, final int page, final int size) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryAppsByClass(clientId, clientVersion, account, classCode, listType,
                        keyword, page, size);
            }
        });

    }

    public void queryAppsByCode(final String clientId, final String code,
                                final String account, final int page, final int size) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryAppsByCode(clientId, code, account, page, size);
            }
        });

    }

    public void postBlog(final String phone, final String content,
                                  final String streams, final String videos, final int authorityBlog,
                                  final String resType, final String clubId, final HashMap<String, Company> companyList, final Location2 location) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                // A fresh BlogApi per call, shadowing the requester field. Cancelling the dialog
                // therefore calls cancel on the shared ApiEndpoints and not on this client.
                BlogApi requester = new BlogApi(context);
                return requester.postBlog(phone, content, streams, videos, authorityBlog, resType,
                        clubId, companyList, location);
            }
        });

    }

    public void sendMessage(final String message_id, final String key, final String sender,
                               final String receiver, final String message, final String message_class) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                // Likewise a LegacyBlogApi created per call with a null second argument, which
                // onCancel does not reach.
                LegacyBlogApi requester = new LegacyBlogApi(context, null);
                return requester.sendMessage(message_id, key, sender,
                        receiver, message, message_class);
            }
        });

    }

    public void runPairRequestD(final String flag, final String blogId) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                // Own client again, outside onCancel's reach.
                LegacyBlogApi requester = new LegacyBlogApi(context, null);
                return requester.updateBlogFlag(flag, blogId);
            }
        });

    }

    public void deleteFeed(final String feedId, final String userId) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                // Own client, as in sendMessage.
                LegacyBlogApi requester = new LegacyBlogApi(context, null);
                return requester.deleteFeed(feedId, userId);
            }
        });

    }

    public void runNoArgRequestB() {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryList();
            }
        });

    }

    public void runPairRequestF(final String pageNum, final String pageSize) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryPage(pageNum, pageSize);
            }
        });

    }

    public void runQueryByIdRequest(final String id) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryById(id);
            }
        });

    }

    public void getShareTemplate(final String channelType) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.getShareTemplate(channelType);
            }
        });

    }

    public void runNoArgRequestC() {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.querySettings();
            }
        });

    }

    public void runAccountRequest(final AccountModel account) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.submitAccount(account);
            }
        });
    }

    public void runNoArgRequestD() {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryGroups();
            }
        });
    }

    public void runNoArgRequestE() {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryItems();
            }
        });
    }

    public void runGroupRequest(final GroupModel group) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.submitGroup(group);
            }
        });
    }

    public void runItemRequest(final ItemModel item) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.addItem(item);
            }
        });
    }

    public void runItemRequestB(final ItemModel item) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.updateItem(item);
            }
        });
    }

    public void runSingleRequestC(final String acot) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryByAccount(acot);
            }
        });
    }

    public void runBeanRequest(final ItemBean itemBean) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.addItemBean(itemBean);
            }
        });
    }

    public void runBeanRequestB(final ItemBean itemBean) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.updateItemBean(itemBean);
            }
        });
    }

    public void runSingleRequestD(final String version) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryByVersion(version);
            }
        });
    }

    public void setTopContacts(final ArrayList<MemberInfo> members, final String flag) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.setTopContacts(members, flag);
            }
        });
    }

    /** The circle rooms of a company's departments under parentId (value: ArrayList<CircleRoom>). */
    public void queryCircles(final String enterCode, final String user, final String deptId, final String parentId) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryCircles(enterCode, user, deptId, parentId);
            }
        });
    }

    public void runPairRequestG(final String acot, final String groupId) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.joinGroup(acot, groupId);
            }
        });
    }

    public void runPairRequestH(final String acot, final String groupName) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.renameGroup(acot, groupName);
            }
        });
    }

    /**
     * A null task is ignored and the callback is not called.
     */
    private void execute(final RequestTask task) {
        if (task != null) {
            // Captured once so that showing and dismissing use the same value, even if
            // dismissOnFinish changes while the request runs.
            final boolean showDialog = dismissOnFinish;
            try {
                if (showDialog) {
                    // Only the text changes here; the chosen text stays on the dialog for later
                    // requests until something replaces it.
                    if(loadingTip == 1) {
                        progressDialog.setLoadingText(context.getResources().getString(R.string.tip_register_loading));
                        loadingTip = 0;
                    } else if(loadingTip == 2){
                        progressDialog.setLoadingText(context.getResources().getString(R.string.tip_login_loading));
                        loadingTip = 0;
                    }
                    progressDialog.show();
                }
                // Each request gets its own plain thread with no queue, so requests started
                // together run in parallel.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Anything thrown by run is not caught by the surrounding try. That try
                        // only covers showing the dialog and starting the thread.
                        ApiResult resJo = task.run();
                        // The callback runs on this worker thread, not the caller's, so any UI
                        // work inside it has to be posted to the main thread.
                        if (resJo != null) {
                            if (callback != null) {
                                callback.onResult(resJo);
                            }
                        } else {
                            // A null task result becomes status "1" with no value, so the callback
                            // never receives null.
                            ApiResult result = new ApiResult();
                            result.setStatus("1");
                            if (callback != null) {
                                callback.onResult(result);
                            }
                        }
                        // The flag value taken when this request started decides whether the
                        // dialog is dismissed, after the callback returns.
                        if (showDialog) {
                            progressDialog.dismiss();
                        }
                    }
                }).start();
            } catch (Exception e) {
                // Only failures in showing the dialog or starting the thread land here, and the
                // callback is then not called.
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * run runs off the caller's thread and may return null to signal failure.
     */
    interface RequestTask {
        ApiResult run();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (requester != null) {
            requester.cancel();
        }
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Passed to the shared dialog; when the user cancels it, onCancel cancels the requester.
     */
    public void setCancelable(boolean b) {
        progressDialog.setCancelable(b);
    }

    /**
     * Also applies to later dialogs, until a loadingTip of 1 or 2 replaces it in execute.
     */
    public void setLoadingMessage(String message) {
        progressDialog.setLoadingText(message);
    }

    /**
     * Called at most once per execute, with a non-null result, on the worker thread and before the
     * dialog is dismissed.
     */
    public interface ResultCallback2 {
        void onResult(ApiResult result);
    }

    /**
     * Invoked from onCancel after the requester has been cancelled.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Forwards version and cloudType to queryCloud; as with every pass-through task, a null result
     * reaches the callback as status "1".
     */
    public void runIntRequest(final String version, final int cloudType) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.queryCloud(version, cloudType);
            }
        });
    }

    public void getShareUrl(final String channelType, final String url) {
        execute(new RequestTask() {

            @Override
            public ApiResult run() {
                return requester.getShareUrl(channelType, url);
            }
        });
    }

}
