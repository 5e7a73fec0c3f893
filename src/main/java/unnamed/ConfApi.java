/*
 * Builds conference requests as JSON, posts each one to the URL for its action, and parses the
 * reply into an ApiResult. buildRequest supplies the shared header: request id, version, action
 * type, app id, enter code and sender account. Each public method then adds its own fields, and
 * the same action string names both the type field and the URL. Every method catches and logs all
 * exceptions; if the failure happens before parsing, it returns a blank ApiResult. getConfInfo and
 * getConfPass also write the reply body into the ConfInfo passed in.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfApi extends ApiClient {

    public ConfApi(Context context) {
        super(context);
    }

    @Override
    public JSONObject buildRequest(String version, String action) {
        JSONObject packageData = new JSONObject();
        try {
            // Prefixing "" turns the id into a string, so it is sent as a JSON string rather than
            // a number.
            packageData.put("id", "" + nextRequestId())
                    .put("version", version)
                    .put("type", action)
                    .put("action", "request")
                    .put("appid", getAppId())
                    .put("enter_code",MyApplication.getInstance().preferences.getEnterCode())
                    .put("fromusername",AccountManager.getInstance().getAccount());
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
        }
        return packageData;
    }

    /**
     * Acts on one member, keyed by memberid; ConfMemberPresenter passes mute, unmute or kick as
     * op.
     */
    public ApiResult operateMember(String op, String confId, String memberId) {
        ApiResult result=new ApiResult();
        try {
            JSONObject json = buildRequest("1.0", "video_conf_member_op");
            json.put("operate", op);
            json.put("conf_id", confId);
            json.put("memberid", memberId);

            String jsonStr=json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "video_conf_member_op", "1.0");
            String response = sendRequest(url, jsonStr);
            // If sending or parsing throws, result is still the blank ApiResult created above.
            result=parseResult(response);
        }catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
        }
        return result;
    }

    /**
     * Unlike operateMember, this targets the member by user name and needs the conference's
     * serialize_num; RemoveMemberTask calls it with "delete".
     */
    public ApiResult manageMember(String op, String confId, String no, String toUser) {
        ApiResult result=new ApiResult();
        try {
            JSONObject json = buildRequest("1.0", "video_conf_member_manage");
            json.put("opt_type", op);
            json.put("conf_id", confId);
            json.put("serialize_num", no);
            json.put("tousername", toUser);

            String jsonStr=json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "video_conf_member_manage", "1.0");
            String response = sendRequest(url, jsonStr);
            result=parseResult(response);
        }catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
        }
        return result;
    }

    public ApiResult getConfInfo(ConfInfo conf) {
        ApiResult result=new ApiResult();
        try {
            JSONObject json = buildRequest("1.0", "video_conf_get_conf_info");
            json.put("conf_id", conf.confId);
            String jsonStr=json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "video_conf_get_conf_info", "1.0");
            String response = sendRequest(url, jsonStr);
            result=parseResult(response);

            // The cast expects the parsed value to be a JSONObject; anything else throws and is
            // caught below, leaving conf unchanged while the parsed status is still returned.
            JSONObject body= (JSONObject) result.getValue();
            if(body!=null){
                // A missing serialize_num or conf_status becomes an empty string, but conf_pass is
                // only overwritten when present, so a password fetched earlier survives a reply
                // without it.
                conf.serialNum=body.has("serialize_num")?body.getString("serialize_num"):"";
                conf.confStatus=body.has("conf_status")?body.getString("conf_status"):"";
                if(body.has("conf_pass")){
                    conf.confPass=body.getString("conf_pass");
                }
                if(body.has("memberlist")){
                    // The member list is cleared only when the reply carries memberlist, then
                    // rebuilt in reply order; if one entry fails to parse, the list keeps just the
                    // entries before it.
                    conf.members.clear();
                    JSONArray datas=body.getJSONArray("memberlist");
                    if(datas!=null){
                        for(int i=0;i<datas.length();i++){
                            JSONObject jo=datas.getJSONObject(i);
                            ConfMember member=new ConfMember();
                            // Each absent member field becomes an empty string, so the presenter's
                            // checks against "1" and "2" get no nulls from here; note that the
                            // reply key is memberId, unlike the memberid request field.
                            member.callStatus=jo.has("call_status")?jo.getString("call_status"):"";
                            member.mobile=jo.has("mobile")?jo.getString("mobile"):"";
                            member.memberId=jo.has("memberId")?jo.getString("memberId"):"";
                            member.hear=jo.has("hear")?jo.getString("hear"):"";
                            member.speak=jo.has("speak")?jo.getString("speak"):"";
                            member.talking=jo.has("talking")?jo.getString("talking"):"";
                            member.floor=jo.has("floor")?jo.getString("floor"):"";
                            member.video=jo.has("video")?jo.getString("video"):"";
                            conf.members.add(member);
                        }
                    }
                }
            }
        }catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
        }
        return result;
    }

    public ApiResult getConfPass(ConfInfo conf) {
        ApiResult result=new ApiResult();
        try {
            JSONObject json = buildRequest("1.0", "video_conf_get_conf_pass");
            json.put("conf_id", conf.confId);
            String jsonStr=json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "video_conf_get_conf_pass", "1.0");
            String response = sendRequest(url, jsonStr);
            result=parseResult(response);

            JSONObject body= (JSONObject) result.getValue();
            if(body!=null){
                // Here a missing conf_pass clears the stored password to an empty string, unlike
                // getConfInfo, which keeps the old one.
                conf.confPass=body.has("conf_pass")?body.getString("conf_pass"):"";
            }
        }catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
        }
        return result;
    }

    public ApiResult inviteNotify(String confId, String toUser) {
        ApiResult result=new ApiResult();
        try {
            JSONObject json = buildRequest("1.0", "video_conf_invite_notify");
            json.put("conf_id", confId);
            json.put("tousername", toUser);
            // notify_type is always im for this call.
            json.put("notify_type", "im");

            String jsonStr=json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "video_conf_invite_notify", "1.0");
            String response = sendRequest(url, jsonStr);
            result=parseResult(response);
        }catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
        }
        return result;
    }

    /**
     * Sends from_live_user and to_live_user with the given operate value; ChangeLiveUserTask
     * always passes "up".
     */
    public ApiResult changeLiveUser(String confId,String operate,String fromUser,String toUser) {
        ApiResult result=new ApiResult();
        try {
            JSONObject json = buildRequest("1.0", "video_conf_change_live_user");
            json.put("conf_id", confId);
            json.put("operate", operate);
            json.put("from_live_user", fromUser);
            json.put("to_live_user", toUser);

            String jsonStr=json.toString();

            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "video_conf_change_live_user", "1.0");
            String response = sendRequest(url, jsonStr);
            result=parseResult(response);
        }catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
        }
        return result;
    }
}
