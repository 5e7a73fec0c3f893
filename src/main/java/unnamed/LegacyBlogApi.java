package unnamed;

import android.content.Context;

import org.json.JSONObject;

/** The version 1.0 blog and message interfaces. */
public class LegacyBlogApi extends LegacyApiClient {

    public LegacyBlogApi(Context context, RequestCallback callback) {
        super(context, callback);
    }

    public ApiResult shareBlog(String phone, String icon, String shareContent, String myContent, String shareType,
                               String link, String location) {
        return request(put(newRequest("share_user_blog"), "phone", phone, "icon", icon, "shareContent", shareContent,
                "myContent", myContent, "shareType", shareType, "link", link, "location", location));
    }

    /** The 1.0 list: get_user_blog at version 1.0 (ApiVersions.GET_BLOG_VERSION), scope "school". */
    public ApiResult getSchoolBlogs(String phone, String lastPage, String lastTimeStamp, int pageSize) {
        return new BlogApi(context).getBlogList(phone, lastPage, lastTimeStamp, pageSize, "school", "blog", "", "");
    }

    public ApiResult getMyBlogs(String phone, String lastPage, String lastTimeStamp, int pageSize) {
        return new BlogApi(context).getGroupedBlogList(phone, lastPage, lastTimeStamp, pageSize, "my", "blog", "", "");
    }

    public ApiResult sendMessage(String messageId, String key, String sender, String receiver, String message,
                                 String messageClass) {
        return request(put(newRequest("send_message"), "message_id", messageId, "key", key, "sender", sender,
                "receiver", receiver, "message", message, "message_class", messageClass));
    }

    public ApiResult updateBlogFlag(String flag, String blogId) {
        return request(put(newRequest("update_blog_flag"), "flag", flag, "blogId", blogId));
    }

    public ApiResult queryBlogFlag(String flag, String blogId) {
        return request(put(newRequest("query_blog_flag"), "flag", flag, "blogId", blogId));
    }

    /** Puts key/value pairs; a null value goes out as "". */
    private static JSONObject put(JSONObject json, String... kv) {
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                json.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json;
    }
}
