/*
 * Wraps the coupon module's JSON calls that sign, pay for, hand out and list lucky packets. Each
 * call starts from the shared envelope built by buildRequest and adds its own fields. It then
 * posts the string to the URL ApiEndpoints builds from module, type and version, and parses the
 * reply with parseResult. On a "0" status, or for some calls on any non-null value, reply fields
 * are copied into the result's payload or written back into the passed LuckyPacketInfo, with
 * missing keys read as empty strings. Each request method catches and logs exceptions and returns
 * whatever result it holds at that point.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckyPacketApi extends ApiClient {

    public LuckyPacketApi(Context context) {
        super(context);
    }

    /**
     * Builds the envelope every call here shares: caller-given version and business type, a fresh
     * id from nextRequestId, a fixed action, app and user ids, a fixed platform code, device id,
     * client version and client type. A failing put is only logged, so the caller can get a partly
     * filled object.
     */
    @Override
    public JSONObject buildRequest(String version, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);// 版本号（标识当前的版本号）
            json.put("id", nextRequestId() + ""); //消息 ID，用于标识一条具体的请求
            json.put("type", type);// 业务类型（标识请求或者响应具体属于什么业务）
            json.put("action", "request");
            json.put("oncon_appid", getAppId()); // ONCON 应用 ID
            json.put("oncon_userid", AccountManager.getInstance().getUserId());

            json.put("plat_code", "ALIPAY");// 第三方平台码

            json.put("device_id", getDeviceId()); // 设备标识

            json.put("clientversion", getClientVersion()); // 当前客户端版本

            json.put("clienttype", "app");// 客户端类型

        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        return json;
    }

    /**************************红包及优惠券请求*****************************/


    /**
     * 请求第三方平台参数加签
     *
     * @param plat_impl_code  第三方平台调用代码
     * @param impl_biz_params 第三方平台调用业务参数
     * @param sign_biz_type   加签业务类型
     * @return 成功时结果为 {sign_biz_params, sign_str}
     */
    public ApiResult requestSignature(String plat_impl_code, String impl_biz_params, String sign_biz_type) {
        // Starts as an empty result so a failure before the reply is parsed still returns a
        // non-null object; the other request methods follow the same pattern.
        ApiResult res = new ApiResult();
        try {
            JSONObject object = buildRequest("1.0", "plat_impl_params_sign");
            object.put("plat_impl_code", plat_impl_code); // 第三方平台调用代码
            object.put("impl_biz_params", impl_biz_params); // 第三方平台调用业务参数
            object.put("sign_biz_type", sign_biz_type);// 加签业务类型

            String params = object.toString();

            // parseResult replaces res, so from here on an exception returns the parsed result
            // with whatever payload had been set before it.
            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "plat_impl_params_sign", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();

            // The payload is set only when the outer status is "0", impl_sign_res is present and
            // not JSON null, and its own sign_status is also "0"; otherwise the result keeps what
            // parseResult produced.
            if (json != null && "0".equals(res.getStatus()) && json.has("impl_sign_res") && !json.isNull("impl_sign_res")) {
                JSONObject impl_sign_res = null;
                if (json.has("impl_sign_res")) {
                    impl_sign_res = json.getJSONObject("impl_sign_res");
                }
                if (impl_sign_res != null && impl_sign_res.has("sign_status") && "0".equals(impl_sign_res.getString("sign_status"))) {
                    String sign_biz_params = impl_sign_res.has("sign_biz_params") ? impl_sign_res.getString("sign_biz_params") : "";
                    String sign_str = impl_sign_res.has("sign_str") ? impl_sign_res.getString("sign_str") : "";
                    // Callers read by index: 0 is the signed business parameters, 1 the signature
                    // string; a missing key leaves an empty string at its index.
                    res.setPayload(new String[]{sign_biz_params, sign_str});
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }

    /**
     * 上传用户信息
     *
     * @param plat_user_id  支付宝用户ID
     * @param auth_code     授权码
     * @param sign_biz_type 加签业务类型
     * @return 成功时结果为用户 ID、昵称、手机号、头像
     */
    public ApiResult reportUserInfo(String plat_user_id, String auth_code, String sign_biz_type) {
        ApiResult res = new ApiResult();
        try {
            JSONObject object = buildRequest("1.0", "report_oauth_userinfo");

            object.put("plat_user_id", plat_user_id);// 第三方平台用户 ID
            object.put("auth_code", auth_code);// 授权码
            object.put("sign_biz_type", sign_biz_type);// 加签业务类型

            String params = object.toString();

            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "report_oauth_userinfo", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();

            // Only a "0" status fills the payload; the four strings are id, nickname, mobile and
            // avatar in that order, each empty when its key is absent.
            if (json != null && "0".equals(res.getStatus())) {
                // The id echoed by the server is used here, not the plat_user_id argument.
                String plat_user_id_r = json.has("plat_user_id") ? json.getString("plat_user_id") : "";
                String plat_user_nickname = json.has("plat_user_nickname") ? json.getString("plat_user_nickname") : "";
                String plat_user_mobile = json.has("plat_user_mobile") ? json.getString("plat_user_mobile") : "";
                String plat_user_avatar = json.has("plat_user_avatar") ? json.getString("plat_user_avatar") : "";

                res.setPayload(new String[]{plat_user_id_r, plat_user_nickname, plat_user_mobile, plat_user_avatar});
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }

    /**
     * 查询用户信息
     *
     * @return 成功时结果为用户 ID、昵称、手机号、头像
     */
    public ApiResult queryUserInfo() {
        ApiResult res = new ApiResult();
        try {
            // Nothing beyond the shared envelope is sent for this query.
            JSONObject object = buildRequest("1.0", "query_oauth_userinfo");

            String params = object.toString();

            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "query_oauth_userinfo", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();

            if (json != null && "0".equals(res.getStatus())) {
                String platUserId = json.has("plat_user_id") ? json.getString("plat_user_id") : "";
                String nickname = json.has("plat_user_nickname") ? json.getString("plat_user_nickname") : "";
                String mobileNo = json.has("plat_user_mobile") ? json.getString("plat_user_mobile") : "";
                String iconUrl = json.has("plat_user_avatar") ? json.getString("plat_user_avatar") : "";

                // Same four-element layout as reportUserInfo, so callers can read both results the
                // same way.
                res.setPayload(new String[]{platUserId, nickname, mobileNo, iconUrl});
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }

    /**
     * 创建和赠与支付订单
     *
     * @param info 红包信息，订单号、优惠券 ID 和签名结果写回其中
     * @return 请求结果
     */
    public ApiResult createOrder(LuckyPacketInfo info) {
        ApiResult res = new ApiResult();
        try {

            JSONObject object = buildRequest("1.0", "creat_oncon_order");

            object.put("order_type", "1");// 订单类型
            object.put("total_amount", info.totalAmount); // 订单总金额
            object.put("need_sign", "1"); //是否需要加签

            JSONObject bizInfo = new JSONObject();
            bizInfo.put("amt_type", info.amountType);  //金额划分方式
            bizInfo.put("total_num", info.totalNum);  //总份数
            // coupon_recv is sent only for the special coupon type; other types leave the key out
            // of the business info.
            if (LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(info.couponType)) {
                bizInfo.put("coupon_recv", info.getCouponRecv());   //优惠券领取方范围
            }

            // The notification target is nested inside the business info under ntfy_recv, not at
            // the envelope's top level.
            JSONObject ntfyInfo = new JSONObject();
            ntfyInfo.put("to_type", info.toType); //发送系统通知方类型
            ntfyInfo.put("to_id", info.toId); //需要发送系统通知方id

            bizInfo.put("ntfy_recv", ntfyInfo);  //系统通知接收方

            // The scene id is fixed at "3" for every order created here.
            bizInfo.put("scene_id", "3"); //使用场景类型标识
            bizInfo.put("coupon_type", info.couponType); // 优惠券类型
            bizInfo.put("title", info.title);    //标题
            bizInfo.put("wishing", info.wishing);    //祝福语

            object.put("oncon_bizinfo", bizInfo);// 业务上下文信息

            String params = object.toString();

            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "creat_oncon_order", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();
            // All write-backs below need a "0" status. Each of the three reply blocks is optional
            // and applied on its own, so a reply holding only order_info updates the order numbers
            // and leaves couponId and the signature fields as they were.
            if (json != null && "0".equals(res.getStatus())) {
                JSONObject order_info = null;
                if (json.has("order_info")) {
                    order_info = json.getJSONObject("order_info");
                }


                if (order_info != null) {
                    // Writes through info.order, so that object has to exist before the call; the
                    // orderNo set here is what disburseCoupon later sends as order_no.
                    info.order.requestNo = order_info.has("request_no") ? order_info.getString("request_no") : "";
                    info.order.orderNo = order_info.has("order_no") ? order_info.getString("order_no") : "";
                }

                JSONObject biz_res = null;
                if (json.has("biz_res")) {
                    biz_res = json.getJSONObject("biz_res");
                }
                if (biz_res != null) {
                    info.couponId = biz_res.has("couponid") ? biz_res.getString("couponid") : "";
                }
                JSONObject impl_sign_res = null;
                if (json.has("impl_sign_res")) {
                    impl_sign_res = json.getJSONObject("impl_sign_res");
                }
                // Signature fields are copied only when sign_status is "0"; otherwise they keep
                // their earlier values.
                if (impl_sign_res != null && impl_sign_res.has("sign_status") && "0".equals(impl_sign_res.getString("sign_status"))) {
                    info.signBizParams = impl_sign_res.has("sign_biz_params") ? impl_sign_res.getString("sign_biz_params") : "";
                    info.signStr = impl_sign_res.has("sign_str") ? impl_sign_res.getString("sign_str") : "";
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }

    /**
     * 支付回调验证签名正确性
     *
     * @param sign_biz_type 加签业务类型
     * @param plat_impl_res 第三方平台实现结果
     * @return 成功时结果为 {signcheck}
     */
    public ApiResult checkSignResult(String sign_biz_type, String plat_impl_res) {
        ApiResult res = new ApiResult();
        try {
            JSONObject object = buildRequest("1.0", "plat_impl_res_signcheck");

            object.put("sign_biz_type", sign_biz_type);// 加签业务类型
            object.put("plat_impl_res", plat_impl_res); // 第三方平台实现结果

            String params = object.toString();

            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "plat_impl_res_signcheck", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();

            // The signcheck value is the only element of the payload, empty when the key is
            // absent.
            if (json != null && "0".equals(res.getStatus())) {
                String signcheck = json.has("signcheck") ? json.getString("signcheck") : "";    //签名验证结果
                res.setPayload(new String[]{signcheck});

                //加签业务类型为 2 时取系统通知消息
                if ("2".equals(sign_biz_type)) {
                    if (json.has("biz_res")) {
                        JSONObject biz_res = json.getJSONObject("biz_res");
                        if (biz_res != null && biz_res.has("couponsend_ntfymsg")) {
                            // Every array entry needs all five keys: getString throws on a missing
                            // one, which skips the rest of the list, leaves the extra unset and
                            // keeps the signcheck payload already set.
                            JSONArray array = biz_res.getJSONArray("couponsend_ntfymsg");
                            if (array != null && array.length() > 0) {
                                ArrayList list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    MessageForTxtFile txtFile = new MessageForTxtFile();
                                    JSONObject m = array.getJSONObject(i);

                                    txtFile.setTime(m.getString("sendTime"));
                                    txtFile.messageId = m.getString("msgId");
                                    txtFile.from = m.getString("sender");
                                    txtFile.to = m.getString("receiver");
                                    txtFile.body = m.getString("body");
                                    list.add(txtFile);
                                }
                                // The order comes from MessageForTxtFile's own comparison; the
                                // sorted list travels in the result's extra slot, not in the
                                // payload.
                                Collections.sort(list);//排序
                                res.setExtra(list);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }

    /**
     * 发放优惠券
     *
     * @param info          红包信息，领取情况写回其中
     * @param cuponRecvInfo 优惠券领取方
     * @return 请求结果
     */
    public ApiResult disburseCoupon(LuckyPacketInfo info, String cuponRecvInfo) {
        ApiResult res = new ApiResult();
        try {
            JSONObject object = buildRequest("1.0", "coupon_disburse");

            // Sends the order number and coupon id that createOrder wrote into this same info.
            object.put("order_no", info.order.orderNo);// 平台订单号
            object.put("couponid", info.couponId); // 优惠券id
            object.put("coupon_recv", cuponRecvInfo);  //优惠券领取方

            String params = object.toString();

            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "coupon_disburse", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();

            // Unlike the calls above, fields are copied whenever a value object comes back,
            // without checking the status; an absent key overwrites the old field with an empty
            // string.
            if (json != null) {
                info.totalAmount = json.has("total_amount") ? json.getString("total_amount") : "";    //优惠券总金额
                info.totalNum = json.has("total_num") ? json.getString("total_num") : ""; //优惠券总数量

                info.payNum = json.has("pay_num") ? json.getString("pay_num") : ""; //领取人数

                info.payCostTime = json.has("pay_cost_time") ? json.getString("pay_cost_time") : "";

                info.payAmount = json.has("pay_amount") ? json.getString("pay_amount") : ""; //已领取总额

                info.payStatus = json.has("pay_status") ? json.getString("pay_status") : ""; //优惠券状态

                info.payTime = json.has("pay_time") ? json.getString("pay_time") : "";//领取时间

                JSONArray payTo = null;
                if (json.has("payto")) {
                    payTo = json.getJSONArray("payto");
                }

                // Cleared before refilling, so a reply without payto leaves the record list empty
                // rather than holding earlier records.
                info.payRecords.clear();
                if (payTo != null) {
                    for (int i = 0; i < payTo.length(); i++) {
                        JSONObject o = payTo.getJSONObject(i);
                        PayRecord payRecord = new PayRecord();
                        payRecord.userId = o.has("userid") ? o.getString("userid") : "";
                        payRecord.amount = o.has("amount") ? o.getString("amount") : "";
                        payRecord.payTime = o.has("pay_time") ? o.getString("pay_time") : "";
                        payRecord.payStatus = o.has("pay_status") ? o.getString("pay_status") : "";

                        info.payRecords.add(payRecord);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }


    /**
     * 查看优惠券详情
     *
     * @param info 红包信息，详情写回其中
     * @return 请求结果
     */
    public ApiResult queryCouponDetail(LuckyPacketInfo info) {
        ApiResult res = new ApiResult();
        try {
            JSONObject object = buildRequest("1.0", "query_coupon_detail");

            object.put("couponid", info.couponId); // 优惠券id

            String params = object.toString();

            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "query_coupon_detail", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();

            if (json != null) {
                info.sendTime = json.has("send_time") ? json.getString("send_time") : "";
                info.expireTime = json.has("expire_time") ? json.getString("expire_time") : "";
                // Title, wishing and system alert come from the reply only when the info has none
                // yet, so values already set win; e.g. a local title "Happy" stays even if the
                // reply carries another.
                info.title = TextUtils.isEmpty(info.title) ? (json.has("title") ? json.getString("title") : "") : info.title;
                info.wishing = TextUtils.isEmpty(info.wishing) ? (json.has("wishing") ? json.getString("wishing") : "") : info.wishing;
                info.sysAlert = TextUtils.isEmpty(info.sysAlert) ? (json.has("sys_alert") ? json.getString("sys_alert") : "") : info.sysAlert;


                // Amounts, counts, status and pay records are always replaced, as in
                // disburseCoupon, and the status of the reply is not checked.
                info.totalAmount = json.has("total_amount") ? json.getString("total_amount") : "";    //总金额
                info.totalNum = json.has("total_num") ? json.getString("total_num") : ""; //总数量

                info.payNum = json.has("pay_num") ? json.getString("pay_num") : ""; //领取人数

                info.payCostTime = json.has("pay_cost_time") ? json.getString("pay_cost_time") : "";

                info.payAmount = json.has("pay_amount") ? json.getString("pay_amount") : ""; //已领取总额

                info.payStatus = json.has("pay_status") ? json.getString("pay_status") : ""; //优惠券状态

                info.payTime = json.has("pay_time") ? json.getString("pay_time") : "";//领取时间

                JSONArray payTo = null;
                if (json.has("payto")) {
                    payTo = json.getJSONArray("payto");
                }

                info.payRecords.clear();
                if (payTo != null) {
                    for (int i = 0; i < payTo.length(); i++) {
                        JSONObject o = payTo.getJSONObject(i);
                        PayRecord payRecord = new PayRecord();
                        payRecord.userId = o.has("userid") ? o.getString("userid") : "";
                        payRecord.amount = o.has("amount") ? o.getString("amount") : "";
                        payRecord.payTime = o.has("pay_time") ? o.getString("pay_time") : "";
                        payRecord.payStatus = o.has("pay_status") ? o.getString("pay_status") : "";

                        info.payRecords.add(payRecord);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }


    /**
     * 查看优惠券列表
     *
     * @param query_type "2" 查看我收到的，其他查看我发出去的
     * @param page_num   页码
     * @return 请求结果
     */
    public ApiResult queryMyCoupons(String query_type, String page_num) {
        ApiResult res = new ApiResult();
        try {
            JSONObject object = buildRequest("1.0", "query_my_coupon");

            object.put("query_type", query_type); // 查询类型
            object.put("page_num", page_num);// 页码

            String params = object.toString();

            res = parseResult(sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.COUPON_MODULE, "query_my_coupon", "1.0"), params));

            JSONObject json = (JSONObject) res.getValue();

            // The status is not checked here either; any value object is read.
            if (json != null) {
                JSONArray couponArray = null;
                CouponListResult r = new CouponListResult();
                // "2" selects the received list and totals; any other query_type, e.g. "1", reads
                // the sent ones.
                if ("2".equals(query_type)) {
                    if (json.has("coupon_received")) {
                        couponArray = json.getJSONArray("coupon_received");
                    }

                    r.total = json.has("coupon_total_received") ? json.getString("coupon_total_received") : "";
                    r.totalAmount = json.has("coupon_total_received_amount") ? json.getString("coupon_total_received_amount") : "";

                } else {
                    if (json.has("coupon_send")) {
                        couponArray = json.getJSONArray("coupon_send");
                    }
                    r.total = json.has("coupon_total_send") ? json.getString("coupon_total_send") : "";
                    r.totalAmount = json.has("coupon_total_send_amount") ? json.getString("coupon_total_send_amount") : "";
                }

                if (couponArray != null) {
                    for (int i = 0; i < couponArray.length(); i++) {
                        JSONObject coupon = couponArray.getJSONObject(i);

                        LuckyPacketInfo info = new LuckyPacketInfo();
                        // Received entries carry the user's own paid amount and status, while sent
                        // entries carry claimed count, total count and total amount, which are the
                        // fields each adapter mode displays.
                        if ("2".equals(query_type)) {
                            info.couponId = coupon.has("couponid") ? coupon.getString("couponid") : "";
                            info.couponType = coupon.has("coupon_type") ? coupon.getString("coupon_type") : "";
                            info.couponSender = coupon.has("coupon_sender") ? coupon.getString("coupon_sender") : "";
                            info.payAmount = coupon.has("coupon_pay_amount") ? coupon.getString("coupon_pay_amount") : "";
                            info.payStatus = coupon.has("coupon_pay_status") ? coupon.getString("coupon_pay_status") : "";

                            info.sendTime = coupon.has("coupon_sendtime") ? coupon.getString("coupon_sendtime") : "";
                            info.title = coupon.has("title") ? coupon.getString("title") : "";
                        } else {
                            info.couponId = coupon.has("couponid") ? coupon.getString("couponid") : "";
                            info.couponType = coupon.has("coupon_type") ? coupon.getString("coupon_type") : "";
                            info.couponSender = coupon.has("coupon_sender") ? coupon.getString("coupon_sender") : "";
                            info.sendTime = coupon.has("coupon_sendtime") ? coupon.getString("coupon_sendtime") : "";
                            info.payNum = coupon.has("coupon_pay_num") ? coupon.getString("coupon_pay_num") : "";

                            info.totalNum = coupon.has("coupon_total_num") ? coupon.getString("coupon_total_num") : "";
                            info.totalAmount = coupon.has("coupon_total_amount") ? coupon.getString("coupon_total_amount") : "";

                            info.title = coupon.has("title") ? coupon.getString("title") : "";
                        }
                        r.coupons.add(info);
                    }
                    // The payload is set only when the chosen array key is present; an empty array
                    // still yields a CouponListResult with no coupons.
                    res.setPayload(r);
                }
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return res;
    }

    /**
     * Any Throwable from the lookup is swallowed. An empty or failed result falls back to
     * DeviceInfo's fallback ID, so the envelope always gets that fallback instead of an empty
     * device_id.
     */
    private String getDeviceId() {
        String deviceId = "";
        try {
            deviceId = DeviceInfo.getDeviceId(MyApplication.getInstance());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo.getFallbackDeviceId();
        }
        return deviceId;
    }
}
