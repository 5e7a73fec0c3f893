/*
 * Issues mobile verification, balance and order calls through a ServiceClient, each wrapped as a
 * Task for the inherited execute. A task either returns the client's ApiResult unchanged or builds
 * its own. A built result uses a non-empty response string as the status and "1" for an empty one.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ServiceRequest extends BaseServiceTask {
    private ServiceClient dataSource;
    private Context context;

    /**
     * The callback is handed to BaseServiceTask; this class keeps only the context and its own
     * ServiceClient.
     */
    public ServiceRequest(Context context, MobileVerifyCallback callback) {
        super(context, callback);
        this.context = context;
        this.dataSource = new ServiceClient(context);
    }

    public void checkVerifyCode(final String mobile, final String code) {
        execute(new Task() {
            @Override
            public ApiResult run() {
                return dataSource.checkVerifyCode(mobile, code);
            }
        });
    }

    /**
     * An amount of 5000 or less fails with "-1" before any call is made: 5000 gives "-1", while
     * 5001 goes to the server. source must not be null. "0" uses createOrder without the password,
     * "1" uses createOrderWithPassword, and any other value skips the call.
     */
    public void submitOrder(final String version, final String mobile, final String password, final String money, final int amount, final String source, final String type) {
        execute(new Task() {
            @Override
            public ApiResult run() {
                ApiResult result = new ApiResult();
                if (amount <= 5000) {
                    result.setStatus("-1");
                } else {
                    JSONObject resJo;
                    if (source.equals("0")) {
                        resJo = dataSource.createOrder(version, mobile, money, amount, type);
                    } else if (source.equals("1")) {
                        // An empty or null version is sent as an empty string.
                        if(TextUtils.isEmpty(version)){
                            resJo = dataSource.createOrderWithPassword("", mobile, password, source, money, amount, type);
                        } else {
                            resJo = dataSource.createOrderWithPassword(version, mobile, password, source, money, amount, type);
                        }
                    } else {
                        resJo = null;
                    }
                    try {
                        if (resJo != null && !resJo.isNull("status")) {
                            result.setStatus(resJo.getString("status"));
                            // desc defaults to an empty string, and the whole response object
                            // becomes the value.
                            result.setDesc(resJo.isNull("desc") ? "" : resJo.getString("desc"));
                            result.setValues(resJo);
                        } else {
                            // A response with no status, or a source that made no call, is
                            // reported as "unknown" rather than "-1".
                            result.setStatus("unknown");
                        }
                    } catch (Exception e) {
                        Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                        result.setStatus("-1");
                    }
                }
                return result;
            }
        });
    }

    public void runSingleArgRequest(final String mobile) {
        execute(new Task() {
            @Override
            public ApiResult run() {
                return dataSource.queryByMobile(mobile);
            }
        });
    }

    public void checkValue(final String version, final String mobile) {
        execute(new Task() {
            @Override
            public ApiResult run() {
                String resJo = dataSource.checkValue(version, mobile);
                ApiResult result = new ApiResult();
                result.setStatus(StringUtils2.isEmpty(resJo) ? "1" : resJo);
                return result;
            }
        });
    }

    public void submitTwo(final String version, final String mobile, final String balance, final String type) {
        execute(new Task() {
            @Override
            public ApiResult run() {
                String resJo = dataSource.submitBalance(version, mobile, balance, type);
                ApiResult result = new ApiResult();
                result.setStatus(StringUtils2.isEmpty(resJo) ? "1" : resJo);
                return result;
            }
        });
    }

    public void checkAndSubmit(final String version, final String mobile, final String balance, final String type) {
        execute(new Task() {
            @Override
            public ApiResult run() {
                String resJo = dataSource.checkBalance(version, mobile, balance, type);
                ApiResult result = new ApiResult();
                result.setStatus(StringUtils2.isEmpty(resJo) ? "1" : resJo);
                return result;
            }
        });
    }
}
