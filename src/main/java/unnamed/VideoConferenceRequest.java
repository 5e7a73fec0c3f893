/*
 * Creates a video meeting by posting a put_videomeeting_mng request to the video_conference
 * endpoint and parsing the reply with the inherited parseResult.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class VideoConferenceRequest extends ApiClient {

    public String version = "1.0";

    public VideoConferenceRequest(Context context) {
        super(context);
    }


    // 创建视频会议对象
    public ApiResult createVideoMeeting(String calledMobile, String conferencename, String enterCode) {

        // Returned unchanged, with every field null, when building or sending the request throws.
        ApiResult result = new ApiResult();
        try {
            JSONObject reqBody = buildDefaultRequest(version, "put_videomeeting_mng");
            // The caller is always the current account's mobile, and appid is this app's package
            // name.
            reqBody.put("callermobile", AccountManager.getInstance().getMobile());
            reqBody.put("calledmobile", calledMobile);
            reqBody.put("conferencename", conferencename);
            reqBody.put("appid", context.getPackageName());
            reqBody.put("entercode", enterCode);
            String messageBody = reqBody.toString();
            String url = ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "video_conference", version);
            String json = sendRequest(url, messageBody);
            result = parseResult(json);
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        return result;
    }



}
