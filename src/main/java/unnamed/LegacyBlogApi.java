package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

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

    public ApiResult deleteFeed(String feedId, String userId) {
        return request(put(newRequest("query_blog_flag"), "flag", feedId, "blogId", userId));
    }

    /** The newest photos of a user's album: value ArrayList<PhotoItem> (url = the file name under AppConfig.CONTACT_AVATAR_URL). */
    public ApiResult getDomainPhotos(String mobile) {
        ApiResult result = request(put(newRequest("get_domain_photos"), "mobile", mobile));
        if (result.getValue() instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) result.getValue();
            java.util.ArrayList<PhotoItem> photos = new java.util.ArrayList<PhotoItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                PhotoItem item = new PhotoItem();
                item.url = o.optString("url");
                item.small = o.optString("small");
                item.mid = o.optString("mid");
                photos.add(item);
            }
            result.setValues(photos);
        }
        return result;
    }

    /** One page (numbered from 1) of the items of a type ("song") that match the keyword; a song page's value is an ArrayList of SongItem. */
    public ApiResult search(String type, String page, String pageSize, String keyword) {
        ApiResult result = request(put(newRequest("search"), "searchtype", type, "page", page, "pagesize", pageSize, "keyword", keyword));
        if (result.getValue() instanceof JSONArray) {
            JSONArray list = (JSONArray) result.getValue();
            ArrayList<SongItem> songs = new ArrayList<SongItem>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                songs.add(new SongItem(item.optString("songid"), item.optString("songname"), item.optString("singer")));
            }
            result.setValues(songs);
        }
        return result;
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
