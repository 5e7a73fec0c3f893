/*
 * Sends customer directory requests. buildRequest extends the default request with the enter code
 * and operator account. Each method adds its own fields, posts to the URL built from the same
 * action and apiVersion, and parses the reply with JsonUtil.parseObject. Each method returns the
 * parsed object, or null when sending or parsing throws, so callers must check for null before
 * reading any status.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

public class CustomerApi extends ApiClient {

    /**
     * Used both as the request version field and in the URL, so changing it moves every call in
     * this class together.
     */
    public String apiVersion="1.0";

    public CustomerApi(Context context) {
        super(context);
    }

    @Override
    public JSONObject buildRequest(String version, String action) {
        JSONObject packageData = super.buildDefaultRequest(version, action);
        try {
            packageData.put("enter_code", MyApplication.getInstance().preferences.getEnterCode());
            packageData.put("operator",AccountManager.getInstance().getAccount());
        }catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return packageData;
    }

    public JSONObject listDeptCustomers(String deptId){
        JSONObject result=null;
        JSONObject json = buildRequest(apiVersion, "list_customer_dept");
        try {
            json.put("dept_id",deptId);
            String jsonStr = json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "list_customer_dept", apiVersion);
            String response = sendRequest(url, jsonStr);

            result=JsonUtil.parseObject(response);

        }catch (Exception e) {
            Log.d(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    public JSONObject getOperateAuthority( String nodeId, String nodeType) {
        JSONObject result=null;
        JSONObject json = buildRequest(apiVersion, "get_operate_authority");
        try {
            json.put("node_id", nodeId)
                    .put("node_type", nodeType);

            String jsonStr = json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "get_operate_authority", apiVersion);
            String response = sendRequest(url, jsonStr);

            result=JsonUtil.parseObject(response);

        }catch (Exception e) {
            Log.d(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Sends the customer's fields without client_id; updateCustomer sends the same fields plus
     * client_id to pick the record.
     */
    public JSONObject addCustomer( CustomerInfo customer) {
        JSONObject result=null;
        JSONObject json = buildRequest(apiVersion, "add_customer_info");
        try {
            // A null field is left out, because JSONObject.put with a null value removes the key,
            // so the server does not receive that key.
            json.put("client_name", customer.name)
                    .put("client_nickname", customer.nickname)
                    .put("client_sex", customer.sex)
                    .put("mphone", customer.mobile)
                    .put("email", customer.email)
                    .put("dept_id",customer.deptId);

            String jsonStr = json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "add_customer_info", apiVersion);
            String response = sendRequest(url, jsonStr);

            result=JsonUtil.parseObject(response);

        }catch (Exception e) {
            Log.d(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    public JSONObject updateCustomer( CustomerInfo customer) {
        JSONObject result=null;
        JSONObject json = buildRequest(apiVersion, "upd_customer_info");
        try {
            json.put("client_id", customer.id)
                    .put("client_name", customer.name)
                    .put("client_nickname", customer.nickname)
                    .put("client_sex", customer.sex)
                    .put("mphone", customer.mobile)
                    .put("email", customer.email)
                    .put("dept_id",customer.deptId);

            String jsonStr = json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "upd_customer_info", apiVersion);
            String response = sendRequest(url, jsonStr);

            result=JsonUtil.parseObject(response);

        }catch (Exception e) {
            // The error is logged twice: first at error level with the message only, then at debug
            // level with the stack trace.
            Log.e(AppConstants.LOG_TAG, e.getMessage());
            Log.d(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }
}
