/*
 * Runs an Alipay payment for one order and turns the outcome into a result string. choosePay
 * records the chosen pay type and then defers to the base class. handleParams receives the signed
 * order string, calls PayTask.pay, and maps the status that AlipayResult derives from the reply
 * onto a ResultBuilder result. Cancellation and non-success statuses reuse the order's own amount
 * and time, while success reads total_fee and out_trade_no from the reply text and stamps the
 * current time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class AlipayPayment extends ChoosePayBase {

    /**
     * Order details supplied at construction; merchant id, app id and extra info go into every
     * ResultBuilder result built here.
     */
    private OrderInfo config;
    /**
     * Set only by choosePay; buildResult reads its name, so a successful status reaching
     * buildResult needs choosePay to have run first.
     */
    private OrderInfo.PayType payType;
    Context context2;


    public AlipayPayment(Context context, OrderInfo config) {

        super(context);
        context2 = context;
        this.config = config;
    }

    @Override
    protected String handleParams(String errorOrSuccessInfo) {
        Log.e("result:",errorOrSuccessInfo);
        // The second argument asks the SDK to show its loading UI; the call returns the raw result
        // text once the payment flow ends.
        String result = new PayTask((Activity) context).pay(errorOrSuccessInfo, true);// 获取 xml 返回结果
        AlipayResult payResult = new AlipayResult(context2,result);
        String resultXml = payResult.getResultData();
        String resultCode  = payResult.getResultCode();
        // 获取 Alipay 给予的处理结果
        String resultStatus = payResult.getStatus(resultCode);
        // Status "-1" yields a plain message prefixed with "toast:" rather than a ResultBuilder
        // result.
        if (TextUtils.equals(resultStatus, "-1")) {
            return "toast:"+payResult.getMessage(resultCode);
        } else {
            // Status "3" is reported with code 6001 and a null order id, taking amount and time
            // from the original order rather than the reply.
            if (TextUtils.equals(resultStatus, "3")) {

                return ResultBuilder.buildResult("6001",
                        "支付取消",
                        config.getMerchantId(),
                        config.getAppId(),
                        null,
                        config.getPayAmount(),
                        config.getOrderTime(),
                        config.getExtraInfo(), OrderInfo.PayType.alipay.name());
            } else {
                // Only status "0" reaches buildResult; every other status falls through to code
                // 4001.
                if (TextUtils.equals(resultStatus, "0")){
                    return buildResult(resultStatus, resultXml);
                }else{
                    return ResultBuilder.buildResult("4001",
                            "验签失败",
                            config.getMerchantId(),
                            config.getAppId(),
                            null,
                            config.getPayAmount(),
                            config.getOrderTime(),
                            config.getExtraInfo(),
                            OrderInfo.PayType.alipay.name());
                }
            }
        }

    }

    private String buildResult(String resultCode, String resultXml){
        // Both values are lifted from the raw reply text by quote positions, not parsed as XML.
        String totalFee = getXmlValue(resultXml, "total_fee");
        String orderId = getXmlValue(resultXml, "out_trade_no");
        String accessedTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String description = "";
        // Description follows the code: 0 success, 1 failure, 2 waiting; any other code leaves it
        // empty.
        if ("0".equals(resultCode)) {
            description = "支付成功";
        } else if ("1".equals(resultCode)) {
            description = "支付失败";
        } else if ("2".equals(resultCode)) {
            description = "等待支付";
        }
        return ResultBuilder.buildResult(resultCode, description, this.config.getMerchantId(), this.config.getAppId(), orderId, totalFee, accessedTime, this.config.getExtraInfo(), payType.name());
    }

    /**
     * Finds the first occurrence of nodeName and returns the text between the next two double
     * quotes after it. For total_fee="0.01"&out_trade_no="A1" and nodeName total_fee, valBeg lands
     * just past the first quote and valEnd on the closing one, giving 0.01.
     */
    private  String getXmlValue(String resultStr, String nodeName) {
        int indexNodeBeg = resultStr.indexOf(nodeName);
        int valBeg = indexNodeBeg + resultStr.substring(indexNodeBeg).indexOf("\"") + 1;
        int valEnd = valBeg + resultStr.substring(valBeg).indexOf("\"");
        return resultStr.substring(valBeg, valEnd);
    }

    @Override
    public String choosePay(OrderInfo.PayType payType) throws JSONException,PayException{
        // Stored before delegating so buildResult can name the pay type in its result.
        this.payType = payType;
        return super.choosePay(payType);
    }
}
