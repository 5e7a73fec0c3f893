/*
 * Sends and verifies telecom SMS codes by posting a JSON body to the server and turning the reply
 * into an ApiResult. Both methods build the body the same way: version, a fresh id from
 * nextRequestId, the type, action "request", and the three shared fields. They post it to a URL
 * built from that type and version. Each reports status "1" with a localized failure text when the
 * reply is empty, unparseable or lacks a status.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TelecomVerifyRequest extends ApiClient {

    /**
     * Sent in the body and used in the URL. It is public and read on each call, so changing it
     * affects later requests.
     */
    public String version = "1.0";
    private Context context;


    public TelecomVerifyRequest(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * setId is sent as mobile, faxNum as provCode and newPwd as telecomName. On success the status
     * and desc (empty when absent) come straight from the reply, and no value is set.
     */
    public ApiResult requestTelecomSmsCode(String setId, String faxNum, String newPwd){
        JSONObject body = new JSONObject();
        ApiResult result = new ApiResult();
        try {
            body.put("version", version);
            body.put("id", nextRequestId());
            body.put("type", "send_telecom_smscode");
            body.put("action", "request");
            body.put("mobile", setId);
            body.put("provCode", faxNum);
            body.put("telecomName", newPwd);
            String messageBody = body.toString();
            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "send_telecom_smscode", version);
            String json = sendRequest(url, messageBody);
            if(StringUtils2.isEmpty(json)){
                result.setStatus("1");
                result.setDesc(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
            } else {
                JSONObject jo = JsonUtil.parseObject(json);
                if (jo == null) {
                    result.setStatus("1");
                    result.setDesc(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
                } else {
                    if (jo.isNull("status")) {
                        result.setStatus("1");
                        result.setDesc(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
                    } else {
                        String status = jo.getString("status");//返回状态
                        result.setStatus(status);
                        String desc = jo.has("desc") ? jo.getString("desc") : "";
                        result.setDesc(desc);
                    }
                }
            }
        } catch (JSONException e) {
        }
        // A JSONException leaves the result as filled so far, possibly with a null status.
        return result;
    }
    /**
     * Takes the same three fields plus code, sent as smsCode, and uses a different failure text.
     */
    public ApiResult verifyTelecomSmsCode(String setId, String code, String faxNum, String newPwd){
        JSONObject body = new JSONObject();
        ApiResult result = new ApiResult();
        try {
            body.put("version", version);
            body.put("id", nextRequestId());
            body.put("type", "verify_telecom_smscode");
            body.put("action", "request");
            body.put("mobile", setId);
            body.put("provCode", faxNum);
            body.put("telecomName", newPwd);
            body.put("smsCode", code);
            String messageBody = body.toString();
            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "verify_telecom_smscode", version);
            String json = sendRequest(url, messageBody);
            if(StringUtils2.isEmpty(json)){
                result.setStatus("1");
                result.setDesc(MyApplication.getInstance().getString(R.string.get_verify_code_failed));
            } else {
                JSONObject jo = JsonUtil.parseObject(json);
                if (jo == null) {
                    result.setStatus("1");
                    result.setDesc(MyApplication.getInstance().getString(R.string.get_verify_code_failed));
                } else {
                    if (jo.isNull("status")) {
                        result.setStatus("1");
                        result.setDesc(MyApplication.getInstance().getString(R.string.get_verify_code_failed));
                    } else {
                        String status = jo.getString("status");//返回状态
                        result.setStatus(status);
                        String desc = jo.has("desc") ? jo.getString("desc") : "";
                        result.setDesc(desc);
                        // data arrives as a string holding JSON and is parsed a second time. Its
                        // loginPwd, or an empty string when absent, becomes the single value, so
                        // getValue returns that string.
                        String dataStr = jo.has("data") ? jo.getString("data") : "";
                        if(!TextUtils.isEmpty(dataStr)){
                            JSONObject data = JsonUtil.parseObject(dataStr);
                            String loginPwd = data.has("loginPwd") ? data.getString("loginPwd") : "";
                            result.setValues(loginPwd);
                        } else {
                            result.setValues("");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
