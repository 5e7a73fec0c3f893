/*
 * Builds JSON request bodies for posting, reposting and listing blog entries, and sends each one
 * through the inherited sendRequest to a URL from ApiEndpoints.buildUrl. It then turns the JSON
 * reply into an ApiResult. The public entry points postBlog, shareBlog, getSchoolBlogs and
 * getMyBlogs compare a version string from ApiVersions. Depending on it, they hand the call to a
 * new LegacyBlogApi or to one of the versioned methods here. Listing replies are walked field by
 * field into AppNotice objects with nested photos, comments and like users. getGroupedBlogList
 * also buckets those objects under date labels from DateGrouper. The only instance data the
 * methods read is the inherited context, which goes to the legacy client, ConfigReader and
 * DateGrouper.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for posting, sharing and listing blogs on top of ApiClient's sendRequest. Each method
 * returns an ApiResult whose status carries the server's result code. JSON failures are caught
 * inside, so callers get a result object rather than a JSONException.
 */
public class BlogApi extends ApiClient {

    /**
     * Hands the Context to ApiClient. The methods below read it back through the inherited context
     * field.
     */
    public BlogApi(Context context) {
        super(context);
    }

    /**
     * Posts a blog through put_user_blog version 2.0 as a flat JSON object. The chosen companies
     * are appended as a stringified id list. The reply's response.result becomes the ApiResult
     * status, and values is never set here. This version's body has no videos or location.
     */
    public ApiResult postBlogV2(String phone, String content, String streams, int authorityBlog, String resType, String clubId,
                       HashMap<String, Company> companyList) {
        // Returned untouched when the reply is empty or carries no response.result, so callers
        // then see no status at all.
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject requestData = new JSONObject();
            // This inner try logs and swallows any exception from the puts below. A failure part
            // way through still lets the request go out with whatever fields were added before it.
            try {
                requestData.put("source", "android");
                requestData.put("version", "2.0");
                // With org.json, putting a null value removes the key. So a null phone, content,
                // streams or resType leaves that field out of the body instead of sending null.
                requestData.put("phone", phone);
                requestData.put("content", content);
                requestData.put("streams", streams);
                requestData.put("type", resType);
                // clubId goes through StringUtils2.normalizeMobile before it is sent. postBlogV3
                // makes the same call.
                requestData.put("clubId", StringUtils2.normalizeMobile(clubId));
                // authorityBlog is sent as text, so 1 becomes "1".
                requestData.put("authorityBlog", String.valueOf(authorityBlog));

            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }

            //添加圈子信息
            if (companyList != null && companyList.size() > 0) {
                // Only non-null map values add an id, and keys serve just for lookup. Because the
                // map is a HashMap, its iteration order decides the order of ids in the array.
                JSONArray arrays = new JSONArray();
                Set<String> ids = companyList.keySet();
                for (String pid : ids) {
                    // pid.toString() returns the same String, so each key fetches its own value.
                    Company company = companyList.get(pid.toString());
                    if (company != null) {
                        arrays.put(company.id);
                    }
                }
                // companylist is sent as the array's JSON text inside a string field, not as a
                // nested array. If the ids were the numbers 12 and 34, the field would hold the
                // string [12,34]. A map whose values are all null yields the string [].
                requestData.put("companylist", arrays.toString());
            } else {
                // A null or empty map sends an empty string rather than the text [].
                requestData.put("companylist", "");
            }
            String data = requestData.toString();
            // buildUrl combines the base URL with the endpoint name and the version "2.0", and the
            // serialized object is passed as the request data.
            String msg = sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "put_user_blog", "2.0"), data);
            // A null or empty reply skips parsing, and the bare ApiResult is returned.
            if (!TextUtils.isEmpty(msg)) {
                JSONObject resObject = JsonUtil.parseObject(msg);
                // isNull is true both when the key is missing and when it holds JSON null, so
                // either case leaves the status unset.
                if (!resObject.isNull("response")) {
                    JSONObject response = JsonUtil.getObject(resObject, "response");
                    if (!response.isNull("result")) {
                        // The code is stored exactly as text, for example "0". This method does
                        // not interpret it.
                        apiResult.setStatus(response.getString("result"));
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; it can come from the companylist puts or from
            // reading the reply. The ApiResult is returned with whatever was set before the
            // failure.
            e.printStackTrace();
        }

        return apiResult;
    }

    /**
     * Posts through put_user_blog version 3.0, wrapping the blog fields in a request envelope of
     * id, action and type. streams, videos and location are added only when present. The reply is
     * read at its top level: status goes to the ApiResult status and feedId to its values.
     */
    public ApiResult postBlogV3(String phone, String content, String streams, String videos, int authorityBlog, String resType,
                       String clubId, HashMap<String, Company> companyList, Location2 location) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject requestData = new JSONObject();
            try {
                // Each call takes a fresh id from nextRequestId. getBlogList and
                // getGroupedBlogList use the same envelope keys.
                requestData.put("id", nextRequestId());
                requestData.put("action", "request");
                requestData.put("source", "android");
                requestData.put("version", "3.0");
                requestData.put("type", "put_user_blog");
                requestData.put("phone", phone);
                // title is always sent as an empty string in this version.
                requestData.put("title", "");
                requestData.put("content", content);

                // Here an empty streams is left out. postBlogV2 would instead send an empty or
                // null streams as given.
                if(!TextUtils.isEmpty(streams)){
                    requestData.put("streams", streams);
                }
                // The resource type travels under resType here, because the type key already
                // carries the endpoint name put_user_blog. postBlogV2 sends the resource type as
                // type.
                requestData.put("resType", resType);
                requestData.put("clubId", StringUtils2.normalizeMobile(clubId));
                requestData.put("authorityBlog", String.valueOf(authorityBlog));
                if (!TextUtils.isEmpty(videos))
                    requestData.put("videos", videos);
                // locationDetail is sent as a nested JSON object, not a string, holding the four
                // Location2 fields. A null field among them is dropped by put.
                if (location != null) {
                    JSONObject place = new JSONObject();
                    place.put("longitude", location.longitude);
                    place.put("latitude", location.latitude);
                    place.put("locationContent", location.locationContent);
                    place.put("locationImg", location.locationImg);
                    requestData.put("locationDetail", place);
                }

            } catch (Exception e) {
                // As in postBlogV2, a failure in these puts is only logged and the remaining steps
                // still run. The request can then go out without the fields that would have
                // followed.
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }

            //添加圈子信息
            if (companyList != null && companyList.size() > 0) {
                // Built the same way as in postBlogV2: null values are skipped, HashMap order
                // decides the id order, and the array is sent as text. A null or empty map sends
                // an empty string.
                JSONArray arrays = new JSONArray();
                Set<String> ids = companyList.keySet();
                for (String pid : ids) {
                    Company company = companyList.get(pid.toString());
                    if (company != null) {
                        arrays.put(company.id);
                    }
                }
                requestData.put("companylist", arrays.toString());
            } else {
                requestData.put("companylist", "");
            }

            String data = requestData.toString();
            // The URL differs from postBlogV2's only in the version segment, "3.0" instead of
            // "2.0".
            String msg = sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "put_user_blog", "3.0"), data);

            if (!TextUtils.isEmpty(msg)) {
                // Unlike the V2 reply, this reply carries status and feedId directly on the
                // top-level object, with no response wrapper.
                JSONObject response = JsonUtil.parseObject(msg);

                if (!response.isNull("status")) {
                    // The status is stored as sent, with no check for "0".
                    String status = response.getString("status");
                    apiResult.setStatus(status);
                }

                if (!response.isNull("feedId")) {
                    // feedId is stored as a String in values whenever it is present and not JSON
                    // null, whatever the status says.
                    apiResult.setValues(response.getString("feedId"));
                }
            }
        } catch (JSONException e) {
            // A JSONException from reading status or feedId lands here. Anything already set on
            // the ApiResult stays.
            e.printStackTrace();
        }

        return apiResult;
    }

    // 分享接口版本为 1.0 时走旧接口
    public ApiResult shareBlog(String phone, String icon, String shareContent, String myContent, String shareType, String link, String location, int authorityBlog,
                       HashMap<String, Company> companyList) {
        // Only the exact string "1.0" selects the legacy client, and any other value goes to
        // shareBlogV2. The legacy call receives no authorityBlog or companyList, so those
        // arguments only have an effect on the V2 path.
        if (ApiVersions.SHARE_BLOG_VERSION.equals("1.0")) {
            // A new LegacyBlogApi is built for each call with an empty RequestCallback, and its
            // ApiResult is returned as is.
            LegacyBlogApi apiBMS = new LegacyBlogApi(context, new LegacyApiClient.RequestCallback() { });
            return apiBMS.shareBlog(phone, icon, shareContent, myContent, shareType, link, location);
        } else {
            return shareBlogV2(phone, icon, shareContent, myContent, shareType, link, location, authorityBlog, companyList);
        }
    }

    /**
     * Reposts content through share_user_blog version 2.0. The reply's response.result becomes the
     * status. When that result is "0", the non-empty text of response.object becomes values.
     */
    public ApiResult shareBlogV2(String phone, String icon, String shareContent, String myContent, String shareType, String link, String location, int authorityBlog,
                        HashMap<String, Company> companyList) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject requestData = new JSONObject();
            // All puts sit directly in the outer try, unlike in the post methods. A JSONException
            // here therefore skips sending entirely and returns an ApiResult with no status.
            requestData.put("source", "android");
            requestData.put("version", "2.0");
            // Each string argument except shareType is replaced by "" when null, so these keys
            // always appear in the body. A null shareType is put as null and so is absent.
            requestData.put("phone", phone != null ? phone : "");
            requestData.put("icon", icon != null ? icon : "");
            requestData.put("shareContent", shareContent != null ? shareContent : "");
            requestData.put("myContent", myContent != null ? myContent : "");
            requestData.put("shareType", shareType);
            requestData.put("link", link != null ? link : "");
            requestData.put("location", location != null ? location : "");
            // authorityBlog is sent as text, for example 0 becomes "0".
            requestData.put("authorityBlog", String.valueOf(authorityBlog));

            //添加圈子信息
            if (companyList != null && companyList.size() > 0) {
                // Same company id list as in postBlogV2: null values are skipped, and the array is
                // sent as its JSON text, or as an empty string for a null or empty map.
                JSONArray arrays = new JSONArray();
                Set<String> ids = companyList.keySet();
                for (String pid : ids) {
                    Company company = companyList.get(pid.toString());
                    if (company != null) {
                        arrays.put(company.id);
                    }
                }
                requestData.put("companylist", arrays.toString());
            } else {
                requestData.put("companylist", "");
            }
            String data = requestData.toString();

            // The endpoint is share_user_blog, with "2.0" in both the URL and the body's version
            // field.
            String msg = sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "share_user_blog", "2.0"), data);
            if (!TextUtils.isEmpty(msg)) {
                JSONObject result = JsonUtil.parseObject(msg);
                // The reply has the same shape as in postBlogV2, with the code at response.result.
                if (!result.isNull("response")) {
                    JSONObject response = JsonUtil.getObject(result, "response");
                    if (!response.isNull("result")) {
                        // The status is set for any result value. The object lookup below runs
                        // only when the result is exactly "0".
                        apiResult.setStatus(response.getString("result"));


                        //返回转发成功后的微博ID
                        if ("0".equals(response.getString("result"))) {
                            // response.object is read as text. If it is absent, JSON null or an
                            // empty string, values stays unset even though the status is "0".
                            if (!response.isNull("object") && !TextUtils.isEmpty(response.getString("object"))) {
                                String visit = response.getString("object");
                                apiResult.setValues(visit);
                            }
                        }

                    }
                }
            }

        } catch (JSONException e) {
            // Covers JSON failures while building the body or reading the reply.
            e.printStackTrace();
        } catch (Exception e) {
            // This second catch takes any other exception as well, including runtime failures
            // inside sendRequest or JsonUtil. The partly filled ApiResult is returned instead of
            // the exception reaching the caller.
            e.printStackTrace();
        }

        return apiResult;
    }

    /**
     * Picks the body format from ApiVersions.POST_BLOG_VERSION. Only the exact string "2.0"
     * selects postBlogV2, which drops videos and location. Every other value selects postBlogV3.
     * Callers can therefore always pass the full argument set.
     */
    public ApiResult postBlog(String phone, String content, String streams, String videos, int authorityBlog,
                       String resType, String clubId, HashMap<String, Company> companyList, Location2 location) {
        if (ApiVersions.POST_BLOG_VERSION.equals("2.0")) {
            return postBlogV2(phone, content, streams, authorityBlog, resType, clubId, companyList);
        } else {
            return postBlogV3(phone, content, streams, videos, authorityBlog, resType, clubId, companyList, location);
        }
    }

    /**
     * Lists school-scoped blogs. If GET_BLOG_VERSION is "1.0", the legacy client handles the call.
     * Otherwise getBlogList is called with scope school, resType blog, and empty sort and tag,
     * which leave those two keys out of the request.
     */
    public ApiResult getSchoolBlogs(String phone, String lastPage, String lastTimeStamp, int pageSize) {
        if (ApiVersions.GET_BLOG_VERSION.equals("1.0")) {
            LegacyBlogApi bmsApi = new LegacyBlogApi(context, new LegacyApiClient.RequestCallback() { });
            return bmsApi.getSchoolBlogs(phone, lastPage, lastTimeStamp, pageSize);
        } else {
            return getBlogList(phone, lastPage, lastTimeStamp, pageSize, "school", "blog", "", "");
        }
    }


    /**
     * Lists the caller's own blogs with scope my. The legacy client handles the call when
     * GET_BLOG_VERSION is "1.0". On any other version the call goes to getGroupedBlogList, so the
     * page items are BlogGroup objects rather than plain AppNotice objects.
     */
    public ApiResult getMyBlogs(String phone, String lastPage, String lastTimeStamp, int pageSize) {
        if (ApiVersions.GET_BLOG_VERSION.equals("1.0")) {
            LegacyBlogApi socialApi = new LegacyBlogApi(context, new LegacyApiClient.RequestCallback() { });
            return socialApi.getMyBlogs(phone, lastPage, lastTimeStamp, pageSize);
        } else {
            return getGroupedBlogList(phone, lastPage, lastTimeStamp, pageSize, "my", "blog", "", "");
        }
    }

    /**
     * Fetches one page of blogs from get_user_blog and returns them flat. On result "0" the status
     * is "0". When object.result holds at least one entry, values becomes a BlogPage whose items
     * are AppNotice objects in reply order. Any other result code is copied to the status with no
     * values.
     */
    public ApiResult getBlogList(String phone, String lastPage, String lastTimeStamp, int pageSize, String scope,
                        String resType, String sort, String tag) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject requestData = new JSONObject();
            // The envelope keys id, action, source and type match postBlogV3's. The version is the
            // configured GET_BLOG_VERSION, the same string used to build the URL.
            requestData.put("id", nextRequestId());
            requestData.put("action", "request");
            requestData.put("source", "android");
            requestData.put("type", "get_user_blog");
            requestData.put("version", ApiVersions.GET_BLOG_VERSION);
            requestData.put("phone", phone);
            // Paging is left to the caller: lastPage goes out as pageNo and lastTimeStamp as
            // readTime, both unchanged. pageSize is converted to text, so 20 becomes "20".
            requestData.put("pageNo", lastPage);
            requestData.put("pageSize", String.valueOf(pageSize));
            requestData.put("readTime", lastTimeStamp);
            // A null or empty scope, resType, sort or tag is left out of the body. For example,
            // getSchoolBlogs' empty sort and tag send neither key.
            if (!TextUtils.isEmpty(scope))
                requestData.put("scope", scope);
            if (!TextUtils.isEmpty(resType))
                requestData.put("resType", resType);
            if (!TextUtils.isEmpty(sort))
                requestData.put("sort", sort);
            if (!TextUtils.isEmpty(tag)) {
                requestData.put("tag", tag);
            }
            // appId is read from configuration under the key friendcircle.appid on every call.
            requestData.put("appId", ConfigReader.getValue(context, "friendcircle.appid"));

            String data = requestData.toString();
            // getSchoolBlogs and getMyBlogs reach this request only when GET_BLOG_VERSION is not
            // "1.0". A direct caller gets the same URL whatever that version is.
            String msg = sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "get_user_blog", ApiVersions.GET_BLOG_VERSION), data);

            // The expected reply shape is response.result and, on success, response.object.result
            // as an array of blog objects.
            if (!StringUtils2.isBlank(msg)) {
                JSONObject resObject = JsonUtil.parseObject(msg);
                // Apart from JSON null, the text "null" in any letter case also counts as absent.
                // The same test is repeated at each nesting level below.
                if (!resObject.isNull("response") && !"null".equalsIgnoreCase(resObject.getString("response"))) {
                    JSONObject response = JsonUtil.getObject(resObject, "response");
                    if (!response.isNull("result") && !"null".equalsIgnoreCase(response.getString("result"))) {
                        // Only the exact string "0" counts as success. The status is set before
                        // the list is parsed, so a later parse failure still leaves status "0".
                        if ("0".equals(response.getString("result"))) {
                            apiResult.setStatus("0");

                            // If object is missing, getString throws JSONException. The catch at
                            // the end then logs it, and the caller gets status "0" with no values.
                            if (!response.getString("object").equalsIgnoreCase("null")) {
                                JSONObject object = JsonUtil.getObject(response, "object");
                                if (!object.getString("result").equalsIgnoreCase("null")) {
                                    // The null check covers a null return from JsonUtil.getArray.
                                    JSONArray array = JsonUtil.getArray(object, "result");
                                    // An empty array returns status "0" with values unset. A reply
                                    // that fails to parse after the status is set returns the same
                                    // shape.
                                    if (array != null && array.length() > 0) {
                                        // The page object is created only when at least one entry
                                        // exists.
                                        BlogPage schoolBlogPage = new BlogPage();
                                        ArrayList<AppNotice> blogList = new ArrayList<AppNotice>();
                                        // Entries keep the order the server sent them, because
                                        // this method does no sorting.
                                        for (int i = 0; i < array.length(); i++) {
                                            // Every scalar field below follows one rule: a missing
                                            // or JSON-null key becomes "", and otherwise
                                            // getString's text form is stored. A numeric likeNum
                                            // of 12 therefore arrives as "12".
                                            AppNotice blog = new AppNotice();
                                            org.json.JSONObject jsonBlog = array.getJSONObject(i);

                                            String id = jsonBlog.isNull("id") ? "" : jsonBlog.getString("id");
                                            blog.id = id;

                                            String resId = jsonBlog.isNull("resId") ? "" : jsonBlog.getString("resId");
                                            blog.resId = resId;

                                            String srcType = jsonBlog.isNull("resType") ? "" : jsonBlog.getString("resType");
                                            blog.resType = srcType;

                                            String title = jsonBlog.isNull("title") ? "" : jsonBlog.getString("title");
                                            blog.title = title;

                                            String userId = jsonBlog.isNull("userId") ? "" : jsonBlog.getString("userId");
                                            blog.userId = userId;

                                            String nickName = jsonBlog.isNull("nickName") ? "" : jsonBlog.getString("nickName");
                                            blog.nickName = nickName;

                                            // source is read from each entry of the reply, so it
                                            // holds whatever the server returns for that blog.
                                            String src = jsonBlog.isNull("source") ? "" : jsonBlog.getString("source");
                                            blog.source = src;

                                            String phoneMobile = jsonBlog.isNull("mobile") ? "" : jsonBlog.getString("mobile");
                                            blog.mobile = phoneMobile;

                                            String createTime = jsonBlog.isNull("createTime") ? "" : jsonBlog.getString("createTime");
                                            blog.createTime = createTime;

                                            String detail = jsonBlog.isNull("detail") ? "" : jsonBlog.getString("detail");
                                            blog.detail = detail;

                                            String likeNum = jsonBlog.isNull("likeNum") ? "" : jsonBlog.getString("likeNum");
                                            blog.likeNum = likeNum;

                                            String singer = jsonBlog.isNull("singer") ? "" : jsonBlog.getString("singer");
                                            blog.singer = singer;

                                            String commentNum = jsonBlog.isNull("commentNum") ? "" : jsonBlog.getString("commentNum");
                                            blog.commentNum = commentNum;

                                            String myLocation = jsonBlog.isNull("location") ? "" : jsonBlog.getString("location");
                                            blog.location = myLocation;

                                            String link = jsonBlog.isNull("link") ? "" : jsonBlog.getString("link");
                                            blog.link = link;

                                            String icon = jsonBlog.isNull("icon") ? "" : jsonBlog.getString("icon");
                                            blog.icon = icon;

                                            String shareContent = jsonBlog.isNull("shareContent") ? "" : jsonBlog.getString("shareContent");
                                            blog.shareContent = shareContent;

                                            String shareType = jsonBlog.isNull("shareType") ? "" : jsonBlog.getString("shareType");
                                            blog.shareType = shareType;

                                            String postType = jsonBlog.isNull("postType") ? "" : jsonBlog.getString("postType");
                                            blog.postType = postType;

                                            String type = jsonBlog.isNull("type") ? "" : jsonBlog.getString("type");
                                            blog.type = type;

                                            String blogTag = jsonBlog.isNull("tag") ? "" : jsonBlog.getString("tag");
                                            blog.tag = blogTag;

                                            String videos = jsonBlog.isNull("videos") ? "" : jsonBlog.getString("videos");
                                            blog.videos = videos;

                                            String songs = jsonBlog.isNull("songs") ? "" : jsonBlog.getString("songs");
                                            blog.songs = songs;

                                            String startTime = jsonBlog.isNull("startTime") ? "" : jsonBlog.getString("startTime");
                                            blog.startTime = startTime;

                                            String endTime = jsonBlog.isNull("endTime") ? "" : jsonBlog.getString("endTime");
                                            blog.endTime = endTime;

                                            // locationDetail is parsed only when it is present and
                                            // not the text "null". The result of
                                            // JsonUtil.getObject is checked for null, and each of
                                            // the four Location2 fields defaults to "" like the
                                            // scalars.
                                            if(!jsonBlog.isNull("locationDetail")&&!"null".equalsIgnoreCase(jsonBlog.getString("locationDetail"))) {
                                                JSONObject locationJsonObject  = JsonUtil.getObject(jsonBlog,"locationDetail");
                                                if(locationJsonObject!=null){
                                                    Location2 location2 =  new Location2();
                                                    String longitude = locationJsonObject.isNull("longitude") ? "" : locationJsonObject.getString("longitude");
                                                    location2.longitude = longitude;

                                                    String latitude = locationJsonObject.isNull("latitude") ? "" : locationJsonObject.getString("latitude");
                                                    location2.latitude = latitude;

                                                    String locationContent = locationJsonObject.isNull("locationContent") ? "" : locationJsonObject.getString("locationContent");
                                                    location2.locationContent = locationContent;

                                                    String locationImg = locationJsonObject.isNull("locationImg") ? "" : locationJsonObject.getString("locationImg");
                                                    location2.locationImg = locationImg;

                                                    blog.locationDetail = location2;

                                                }
                                            }

                                            // In photoList entries the small and mid keys map
                                            // directly, while the src key fills PhotoItem.url. A
                                            // missing, null or empty array leaves blog.photoList
                                            // unassigned.
                                            if (!jsonBlog.isNull("photoList")&&!"null".equalsIgnoreCase(jsonBlog.getString("photoList"))) {
                                                JSONArray jPhotos = JsonUtil.getArray(jsonBlog, "photoList");
                                                if (jPhotos != null && jPhotos.length() > 0) {
                                                    ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
                                                    PhotoItem photo = null;
                                                    for (int j = 0; j < jPhotos.length(); j++) {
                                                        photo = new PhotoItem();
                                                        // getJSONObject throws JSONException if an entry is
                                                        // not an object. Through the outer catch this drops
                                                        // the whole page, not just this photo.
                                                        org.json.JSONObject jPhoto = jPhotos.getJSONObject(j);

                                                        String small = jPhoto.isNull("small") ? "" : jPhoto.getString("small");
                                                        photo.small = small;

                                                        String mid = jPhoto.isNull("mid") ? "" : jPhoto.getString("mid");
                                                        photo.mid = mid;

                                                        String src2 = jPhoto.isNull("src") ? "" : jPhoto.getString("src");
                                                        photo.url = src2;

                                                        photoList.add(photo);
                                                    }
                                                    blog.photoList = photoList;
                                                }
                                            }


                                            // Each commentList entry becomes a CommentItem whose
                                            // string fields all default to "" when their keys are
                                            // missing or null. An empty array leaves
                                            // blog.commentList unassigned.
                                            if (!jsonBlog.isNull("commentList")&&!"null".equalsIgnoreCase(jsonBlog.getString("commentList"))) {
                                                JSONArray jComments = JsonUtil.getArray(jsonBlog, "commentList");
                                                if (jComments != null && jComments.length() > 0) {
                                                    ArrayList<CommentItem> commentList = new ArrayList<CommentItem>();
                                                    CommentItem comment = null;
                                                    for (int j = 0; j < jComments.length(); j++) {
                                                        comment = new CommentItem();
                                                        org.json.JSONObject jComment = jComments.getJSONObject(j);

                                                        String id2 = jComment.isNull("id") ? "" : jComment.getString("id");
                                                        comment.id = id2;

                                                        String type2 = jComment.isNull("type") ? "" : jComment.getString("type");
                                                        comment.type = type2;

                                                        String content = jComment.isNull("content") ? "" : jComment.getString("content");
                                                        comment.content = content;

                                                        String source2 = jComment.isNull("source") ? "" : jComment.getString("source");
                                                        comment.source = source2;

                                                        String userId2 = jComment.isNull("userId") ? "" : jComment.getString("userId");
                                                        comment.userId = userId2;
                                                        String mobile = jComment.isNull("mobile") ? "" : jComment.getString("mobile");
                                                        comment.mobile = mobile;

                                                        // commentTopicEntity is stored as text even if the
                                                        // reply holds a nested object there, because
                                                        // getString returns the value's string form.
                                                        String commentTopicEntity = jComment.isNull("commentTopicEntity") ? "" : jComment.getString("commentTopicEntity");
                                                        comment.commentTopicEntity = commentTopicEntity;

                                                        String createTime2 = jComment.isNull("createTime") ? "" : jComment.getString("createTime");
                                                        comment.createTime = createTime2;

                                                        String resId2 = jComment.isNull("resId") ? "" : jComment.getString("resId");
                                                        comment.resId = resId2;

                                                        String resUserId = jComment.isNull("resUserId") ? "" : jComment.getString("resUserId");
                                                        comment.resUserId = resUserId;

                                                        String topicId = jComment.isNull("topicId") ? "" : jComment.getString("topicId");
                                                        comment.topicId = topicId;

                                                        String toUserId = jComment.isNull("toUserId") ? "" : jComment.getString("toUserId");
                                                        comment.toUserId = toUserId;

                                                        String resType2 = jComment.isNull("resType") ? "" : jComment.getString("resType");
                                                        comment.resType = resType2;

                                                        String parentId = jComment.isNull("parentId") ? "" : jComment.getString("parentId");
                                                        comment.parentId = parentId;

                                                        String dynamicType = jComment.isNull("dynamicType") ? "" : jComment.getString("dynamicType");
                                                        comment.dynamicType = dynamicType;

                                                        String feedId = jComment.isNull("feedId") ? "" : jComment.getString("feedId");
                                                        comment.feedId = feedId;

                                                        String toMobile = jComment.isNull("toMobile") ? "" : jComment.getString("toMobile");
                                                        comment.toMobile = toMobile;

                                                        commentList.add(comment);
                                                    }
                                                    blog.commentList = commentList;
                                                }
                                            }

                                            // feedLikeUserList fills blog.likeUserList. Here the
                                            // reply key is the lowercase nickname, unlike nickName
                                            // on the blog entry itself.
                                            if (!jsonBlog.isNull("feedLikeUserList")&&!"null".equalsIgnoreCase(jsonBlog.getString("feedLikeUserList"))) {
                                                JSONArray jLikeUserList = JsonUtil.getArray(jsonBlog, "feedLikeUserList");
                                                if (jLikeUserList != null && jLikeUserList.length() > 0) {
                                                    ArrayList<LikeUser> likeUserList = new ArrayList<LikeUser>();
                                                    LikeUser likeUser = null;
                                                    for (int k = 0; k < jLikeUserList.length(); k++) {
                                                        likeUser = new LikeUser();
                                                        org.json.JSONObject jLikeUser = jLikeUserList.getJSONObject(k);

                                                        String id2 = jLikeUser.isNull("id") ? "" : jLikeUser.getString("id");
                                                        likeUser.id = id2;

                                                        String userId3 = jLikeUser.isNull("userId") ? "" : jLikeUser.getString("userId");
                                                        likeUser.userId = userId3;

                                                        String feedId2 = jLikeUser.isNull("feedId") ? "" : jLikeUser.getString("feedId");
                                                        likeUser.feedId = feedId2;

                                                        String nickName2 = jLikeUser.isNull("nickname") ? "" : jLikeUser.getString("nickname");
                                                        likeUser.nickname = nickName2;

                                                        String createTime3 = jLikeUser.isNull("createTime") ? "" : jLikeUser.getString("createTime");
                                                        likeUser.createTime = createTime3;

                                                        String phone2 = jLikeUser.isNull("phone") ? "" : jLikeUser.getString("phone");
                                                        likeUser.phone = phone2;

                                                        likeUserList.add(likeUser);
                                                    }
                                                    blog.likeUserList = likeUserList;
                                                }
                                            }


                                            // A blog is added only after all its nested lists
                                            // parse. A failure in the middle of an entry therefore
                                            // never adds a partial AppNotice, and the whole list
                                            // is discarded with the page.
                                            blogList.add(blog);
                                        }
                                        // values is set only here, after every entry has parsed,
                                        // so a caller never sees a partly parsed page.
                                        schoolBlogPage.setItems(blogList);
                                        apiResult.setValues(schoolBlogPage);
                                    }
                                }
                            }
                        } else {
                            // A non-zero code is copied as is, so a reply result of "1" gives
                            // status "1" and values stays unset.
                            apiResult.setStatus(response.getString("result"));
                        }

                    }
                }
            }

        } catch (JSONException e) {
            // A JSONException from any step lands here. The status is whatever was set before the
            // failure, or unset if the failure came before the result check.
            e.printStackTrace();
            Logger.debug(AppConstants.LOG_TAG, e.toString());
        }

        return apiResult;
    }

    // 与 getBlogList 相同，但按日期把微博分组
    public ApiResult getGroupedBlogList(String phone, String lastPage, String lastTimeStamp, int pageSize, String scope,
                       String resType, String sort, String tag) {
        // Builds the same request and parses entries field for field as getBlogList does. Each
        // finished AppNotice is then bucketed under DateGrouper.getGroupLabel of its createTime.
        // Each bucket is sorted with BlogItemComparator and wrapped in a BlogGroup, and the groups
        // are sorted with BlogGroupComparator. The BlogPage items are those groups.
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject requestData = new JSONObject();
            // The request body and URL match getBlogList's key for key, including the omission of
            // empty scope, resType, sort and tag.
            requestData.put("id", nextRequestId());
            requestData.put("action", "request");
            requestData.put("source", "android");
            requestData.put("type", "get_user_blog");
            requestData.put("version", ApiVersions.GET_BLOG_VERSION);
            requestData.put("phone", phone);
            requestData.put("pageNo", lastPage);
            requestData.put("pageSize", String.valueOf(pageSize));
            requestData.put("readTime", lastTimeStamp);
            if (!TextUtils.isEmpty(scope))
                requestData.put("scope", scope);
            if (!TextUtils.isEmpty(resType))
                requestData.put("resType", resType);
            if (!TextUtils.isEmpty(sort))
                requestData.put("sort", sort);
            if (!TextUtils.isEmpty(tag)) {
                requestData.put("tag", tag);
            }

            // appId comes from the same friendcircle.appid configuration key as in getBlogList.
            requestData.put("appId", ConfigReader.getValue(context, "friendcircle.appid"));

            String data = requestData.toString();
            String msg = sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "get_user_blog", ApiVersions.GET_BLOG_VERSION), data);

            if (!StringUtils2.isBlank(msg)) {
                JSONObject resObject = JsonUtil.parseObject(msg);
                if (!resObject.isNull("response") && !"null".equalsIgnoreCase(resObject.getString("response"))) {
                    JSONObject response = JsonUtil.getObject(resObject, "response");
                    if (!response.isNull("result") && !"null".equalsIgnoreCase(response.getString("result"))) {
                        // Only "0" leads to parsing and grouping. Any other code goes to the
                        // status in the else branch below.
                        if ("0".equals(response.getString("result"))) {
                            apiResult.setStatus("0");

                            if (!response.getString("object").equalsIgnoreCase("null")) {
                                JSONObject object = JsonUtil.getObject(response, "object");
                                if (!object.getString("result").equalsIgnoreCase("null")) {
                                    JSONArray array = JsonUtil.getArray(object, "result");
                                    if (array != null && array.length() > 0) {
                                        BlogPage schoolBlogPage = new BlogPage();
                                        // groups is a LinkedHashMap, so labels are later visited
                                        // in the order each one first appeared in the reply.
                                        // blogGroupList collects the finished groups.
                                        LinkedHashMap<String, ArrayList<AppNotice>> groups = new LinkedHashMap<String, ArrayList<AppNotice>>();
                                        ArrayList<BlogGroup> blogGroupList = new ArrayList<BlogGroup>();

                                        // The field mapping for each entry matches getBlogList's,
                                        // with the same "" defaults and the same loss of the whole
                                        // page when an entry is not an object.
                                        for (int i = 0; i < array.length(); i++) {
                                            AppNotice blog = new AppNotice();
                                            org.json.JSONObject jsonBlog = array.getJSONObject(i);

                                            String id = jsonBlog.isNull("id") ? "" : jsonBlog.getString("id");
                                            blog.id = id;

                                            String resId = jsonBlog.isNull("resId") ? "" : jsonBlog.getString("resId");
                                            blog.resId = resId;

                                            String srcType = jsonBlog.isNull("resType") ? "" : jsonBlog.getString("resType");
                                            blog.resType = srcType;

                                            String title = jsonBlog.isNull("title") ? "" : jsonBlog.getString("title");
                                            blog.title = title;

                                            String userId = jsonBlog.isNull("userId") ? "" : jsonBlog.getString("userId");
                                            blog.userId = userId;

                                            String nickName = jsonBlog.isNull("nickName") ? "" : jsonBlog.getString("nickName");
                                            blog.nickName = nickName;

                                            String src = jsonBlog.isNull("source") ? "" : jsonBlog.getString("source");
                                            blog.source = src;

                                            String phoneMobile = jsonBlog.isNull("mobile") ? "" : jsonBlog.getString("mobile");
                                            blog.mobile = phoneMobile;

                                            String createTime = jsonBlog.isNull("createTime") ? "" : jsonBlog.getString("createTime");
                                            blog.createTime = createTime;

                                            String detail = jsonBlog.isNull("detail") ? "" : jsonBlog.getString("detail");
                                            blog.detail = detail;

                                            String likeNum = jsonBlog.isNull("likeNum") ? "" : jsonBlog.getString("likeNum");
                                            blog.likeNum = likeNum;

                                            String singer = jsonBlog.isNull("singer") ? "" : jsonBlog.getString("singer");
                                            blog.singer = singer;

                                            String commentNum = jsonBlog.isNull("commentNum") ? "" : jsonBlog.getString("commentNum");
                                            blog.commentNum = commentNum;

                                            String myLocation = jsonBlog.isNull("location") ? "" : jsonBlog.getString("location");
                                            blog.location = myLocation;

                                            String link = jsonBlog.isNull("link") ? "" : jsonBlog.getString("link");
                                            blog.link = link;

                                            String icon = jsonBlog.isNull("icon") ? "" : jsonBlog.getString("icon");
                                            blog.icon = icon;

                                            String shareContent = jsonBlog.isNull("shareContent") ? "" : jsonBlog.getString("shareContent");
                                            blog.shareContent = shareContent;

                                            String shareType = jsonBlog.isNull("shareType") ? "" : jsonBlog.getString("shareType");
                                            blog.shareType = shareType;

                                            String postType = jsonBlog.isNull("postType") ? "" : jsonBlog.getString("postType");
                                            blog.postType = postType;

                                            String type = jsonBlog.isNull("type") ? "" : jsonBlog.getString("type");
                                            blog.type = type;

                                            String blogTag = jsonBlog.isNull("tag") ? "" : jsonBlog.getString("tag");
                                            blog.tag = blogTag;

                                            String videos = jsonBlog.isNull("videos") ? "" : jsonBlog.getString("videos");
                                            blog.videos = videos;

                                            String songs = jsonBlog.isNull("songs") ? "" : jsonBlog.getString("songs");
                                            blog.songs = songs;

                                            String startTime = jsonBlog.isNull("startTime") ? "" : jsonBlog.getString("startTime");
                                            blog.startTime = startTime;

                                            String endTime = jsonBlog.isNull("endTime") ? "" : jsonBlog.getString("endTime");
                                            blog.endTime = endTime;

                                            // The same locationDetail handling as in getBlogList:
                                            // the literal text "null" counts as absent, and each
                                            // coordinate field defaults to "".
                                            if(!jsonBlog.isNull("locationDetail")&&!"null".equalsIgnoreCase(jsonBlog.getString("locationDetail"))){
                                                JSONObject locationJsonObject =JsonUtil.getObject(jsonBlog,"locationDetail");
                                                if(locationJsonObject!=null){
                                                    Location2 location2 =  new Location2();
                                                    String longitude = locationJsonObject.isNull("longitude") ? "" : locationJsonObject.getString("longitude");
                                                    location2.longitude = longitude;

                                                    String latitude = locationJsonObject.isNull("latitude") ? "" : locationJsonObject.getString("latitude");
                                                    location2.latitude = latitude;

                                                    String locationContent = locationJsonObject.isNull("locationContent") ? "" : locationJsonObject.getString("locationContent");
                                                    location2.locationContent = locationContent;

                                                    String locationImg = locationJsonObject.isNull("locationImg") ? "" : locationJsonObject.getString("locationImg");
                                                    location2.locationImg = locationImg;

                                                    blog.locationDetail = location2;

                                                }
                                            }

                                            // photoList maps the src key to PhotoItem.url, exactly
                                            // as in the flat listing.
                                            if (!jsonBlog.isNull("photoList")&&!"null".equalsIgnoreCase(jsonBlog.getString("photoList"))) {
                                                JSONArray jPhotos = JsonUtil.getArray(jsonBlog, "photoList");
                                                if (jPhotos != null && jPhotos.length() > 0) {
                                                    ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
                                                    PhotoItem photo = null;
                                                    for (int j = 0; j < jPhotos.length(); j++) {
                                                        photo = new PhotoItem();
                                                        org.json.JSONObject jPhoto = jPhotos.getJSONObject(j);

                                                        String small = jPhoto.isNull("small") ? "" : jPhoto.getString("small");
                                                        photo.small = small;

                                                        String mid = jPhoto.isNull("mid") ? "" : jPhoto.getString("mid");
                                                        photo.mid = mid;

                                                        String src2 = jPhoto.isNull("src") ? "" : jPhoto.getString("src");
                                                        photo.url = src2;

                                                        photoList.add(photo);
                                                    }
                                                    blog.photoList = photoList;
                                                }
                                            }


                                            // commentList entries become CommentItem objects with
                                            // "" defaults, as in getBlogList.
                                            if (!jsonBlog.isNull("commentList")&&!"null".equalsIgnoreCase(jsonBlog.getString("commentList"))) {
                                                JSONArray jComments = JsonUtil.getArray(jsonBlog, "commentList");
                                                if (jComments != null && jComments.length() > 0) {
                                                    ArrayList<CommentItem> commentList = new ArrayList<CommentItem>();
                                                    CommentItem comment = null;
                                                    for (int j = 0; j < jComments.length(); j++) {
                                                        comment = new CommentItem();
                                                        org.json.JSONObject jComment = jComments.getJSONObject(j);

                                                        String id2 = jComment.isNull("id") ? "" : jComment.getString("id");
                                                        comment.id = id2;

                                                        String type2 = jComment.isNull("type") ? "" : jComment.getString("type");
                                                        comment.type = type2;

                                                        String content = jComment.isNull("content") ? "" : jComment.getString("content");
                                                        comment.content = content;

                                                        String source2 = jComment.isNull("source") ? "" : jComment.getString("source");
                                                        comment.source = source2;

                                                        String userId2 = jComment.isNull("userId") ? "" : jComment.getString("userId");
                                                        comment.userId = userId2;
                                                        String mobile = jComment.isNull("mobile") ? "" : jComment.getString("mobile");
                                                        comment.mobile = mobile;

                                                        String commentTopicEntity = jComment.isNull("commentTopicEntity") ? "" : jComment.getString("commentTopicEntity");
                                                        comment.commentTopicEntity = commentTopicEntity;

                                                        String createTime2 = jComment.isNull("createTime") ? "" : jComment.getString("createTime");
                                                        comment.createTime = createTime2;

                                                        String resId2 = jComment.isNull("resId") ? "" : jComment.getString("resId");
                                                        comment.resId = resId2;

                                                        String resUserId = jComment.isNull("resUserId") ? "" : jComment.getString("resUserId");
                                                        comment.resUserId = resUserId;

                                                        String topicId = jComment.isNull("topicId") ? "" : jComment.getString("topicId");
                                                        comment.topicId = topicId;

                                                        String toUserId = jComment.isNull("toUserId") ? "" : jComment.getString("toUserId");
                                                        comment.toUserId = toUserId;

                                                        String resType2 = jComment.isNull("resType") ? "" : jComment.getString("resType");
                                                        comment.resType = resType2;

                                                        String parentId = jComment.isNull("parentId") ? "" : jComment.getString("parentId");
                                                        comment.parentId = parentId;

                                                        String dynamicType = jComment.isNull("dynamicType") ? "" : jComment.getString("dynamicType");
                                                        comment.dynamicType = dynamicType;

                                                        String feedId = jComment.isNull("feedId") ? "" : jComment.getString("feedId");
                                                        comment.feedId = feedId;

                                                        String toMobile = jComment.isNull("toMobile") ? "" : jComment.getString("toMobile");
                                                        comment.toMobile = toMobile;

                                                        commentList.add(comment);
                                                    }
                                                    blog.commentList = commentList;
                                                }
                                            }

                                            // feedLikeUserList reads the lowercase nickname key,
                                            // as in getBlogList.
                                            if (!jsonBlog.isNull("feedLikeUserList")&&!"null".equalsIgnoreCase(jsonBlog.getString("feedLikeUserList"))) {
                                                JSONArray jLikeUserList = JsonUtil.getArray(jsonBlog, "feedLikeUserList");
                                                if (jLikeUserList != null && jLikeUserList.length() > 0) {
                                                    ArrayList<LikeUser> likeUserList = new ArrayList<LikeUser>();
                                                    LikeUser likeUser = null;
                                                    for (int k = 0; k < jLikeUserList.length(); k++) {
                                                        likeUser = new LikeUser();
                                                        org.json.JSONObject jLikeUser = jLikeUserList.getJSONObject(k);

                                                        String id2 = jLikeUser.isNull("id") ? "" : jLikeUser.getString("id");
                                                        likeUser.id = id2;

                                                        String userId3 = jLikeUser.isNull("userId") ? "" : jLikeUser.getString("userId");
                                                        likeUser.userId = userId3;

                                                        String feedId2 = jLikeUser.isNull("feedId") ? "" : jLikeUser.getString("feedId");
                                                        likeUser.feedId = feedId2;

                                                        String nickName2 = jLikeUser.isNull("nickname") ? "" : jLikeUser.getString("nickname");
                                                        likeUser.nickname = nickName2;

                                                        String createTime3 = jLikeUser.isNull("createTime") ? "" : jLikeUser.getString("createTime");
                                                        likeUser.createTime = createTime3;

                                                        String phone2 = jLikeUser.isNull("phone") ? "" : jLikeUser.getString("phone");
                                                        likeUser.phone = phone2;

                                                        likeUserList.add(likeUser);
                                                    }
                                                    blog.likeUserList = likeUserList;
                                                }
                                            }

                                            // 按单条微博的时间进行分组
                                            String date = DateGrouper.getGroupLabel(context, Long.parseLong(blog.createTime));
                                            // The label comes from
                                            // Long.parseLong(blog.createTime), so createTime must
                                            // hold a numeric string. A missing createTime was
                                            // stored as "" above, and parsing "" throws
                                            // NumberFormatException, which the catch at the end of
                                            // this method handles by dropping the whole page.
                                            // Blogs with equal labels share one list.
                                            if (groups.containsKey(date)) {
                                                // For example, entries whose labels come out A, B, A
                                                // produce group A with the first and third blog and
                                                // group B with the second, stored in that insertion
                                                // order.
                                                ArrayList<AppNotice> blogs = groups.get(date);
                                                blogs.add(blog);
                                            } else {
                                                ArrayList<AppNotice> blogs = new ArrayList<AppNotice>();
                                                blogs.add(blog);
                                                groups.put(date, blogs);
                                            }
                                        }

                                        // Each label becomes one BlogGroup, and its list is sorted
                                        // in place before wrapping.
                                        if (groups != null && groups.size() > 0) {
                                            Set<String> groupIds = groups.keySet();
                                            for (String groupId : groupIds) {
                                                // gId equals groupId, since toString on a String
                                                // returns the same string.
                                                String gId = groupId.toString();
                                                ArrayList<AppNotice> blogs = groups.get(gId);
                                                // BlogItemComparator decides the order inside a
                                                // group. The group's createTime below comes from
                                                // whichever blog ends up first after this sort.
                                                Collections.sort(blogs, new BlogItemComparator());
                                                if (blogs != null && blogs.size() > 0) {
                                                    BlogGroup blogGroup = new BlogGroup();
                                                    // The group's createTime is copied from the first
                                                    // sorted blog. With a group sorted as blogs with
                                                    // times t2 then t1, the group gets t2.
                                                    blogGroup.setCreateTime(blogs.get(0).createTime);
                                                    // The label from DateGrouper doubles as the group
                                                    // label shown with the group.
                                                    blogGroup.setGroupLabel(gId);
                                                    blogGroup.setBlogs(blogs);
                                                    blogGroupList.add(blogGroup);
                                                }

                                            }
                                        }
                                        // Groups are sorted only after all of them are built.
                                        // Their final order is therefore set by
                                        // BlogGroupComparator, not by first appearance in the
                                        // reply.
                                        Collections.sort(blogGroupList, new BlogGroupComparator());
                                        // The items here are BlogGroup objects, unlike the
                                        // AppNotice items that getBlogList stores in its BlogPage.
                                        schoolBlogPage.setItems(blogGroupList);
                                        apiResult.setValues(schoolBlogPage);
                                    }
                                }
                            }
                        } else {
                            // A non-zero code is copied as is, and values stays unset.
                            apiResult.setStatus(response.getString("result"));
                        }

                    }
                }
            }

        } catch (JSONException e) {
            // A JSONException from building the body or walking the reply lands here, with the
            // status as set before the failure.
            e.printStackTrace();
            Logger.debug(AppConstants.LOG_TAG, e.toString());
        } catch (NumberFormatException e) {
            // Here the status stays "0", as set before the loop, and values stays unset.
            e.printStackTrace();
            Logger.debug(AppConstants.LOG_TAG, e.toString());
        }

        // On success values holds a BlogPage of date groups. In every other path values is left
        // unset.
        return apiResult;
    }

}
