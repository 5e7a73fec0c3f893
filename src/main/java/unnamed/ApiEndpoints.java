package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app server's JSON client. A request POSTs the envelope
 * {id, version, type: action, action: "request", source, ...fields} to buildUrl(base, action,
 * version) and is answered {status, desc, ...}. Addresses are settings: baseUrl (the server
 * config's common_https, or the preference "baseUrl") and COUPON_MODULE (preference
 * "COUPON_MODULE", else baseUrl).
 */
public class ApiEndpoints {
    public static String baseUrl = AppConstants.setting("baseUrl", "");
    public static String COUPON_MODULE = AppConstants.setting("COUPON_MODULE", baseUrl);
    public static String imDomain = "";
    public static String sipDomain = "";
    public static String conferenceDomain = "";
    public static final String source = "android";

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private static final int TIMEOUT = 30000;

    private volatile HttpURLConnection connection;

    public ApiEndpoints(Context context) {
    }

    public static String buildUrl(String base, String action, String version) {
        String b = base == null ? "" : base;
        return (b.endsWith("/") ? b : b + "/") + action + "/" + version;
    }

    /** Stops the request under way; its method returns as failed. */
    public void cancel() {
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    // ---- account and login ----

    /** The accounts bound to a third-party login (type, uid): {status, pwd, list:[{opt, account}]}. */
    public JSONObject queryThirdPartyAccount(String type, String uid, String mobile) {
        return call(baseUrl, "query_third_party_account", "1.0", "third_type", type, "uid", uid, "mobile", mobile);
    }

    /** Binds a third-party login to a mobile number on that platform's bind server: {status, pwd}. */
    public JSONObject bindThirdParty(String mobile, String type, String serverUrl, String code) {
        String base = StringUtils2.isEmpty(serverUrl) ? baseUrl : serverUrl;
        return call(base, "bind_third_party", "1.0", "mobile", mobile, "third_type", type, "code", code);
    }

    /** Changes the password; returns the status ("" when there is no answer). */
    public String changePassword(String account, String password, String newPassword) {
        return status(call(baseUrl, "change_password", "1.0", "account", account, "password", password, "new_password", newPassword));
    }

    public JSONObject loginAccount(String version, String account, String password) {
        return call(baseUrl, "login_account", version, "account", account, "password", password);
    }

    public ApiResult loginByNumber(String version, String number, String password) {
        return result(call(baseUrl, "login_by_number", version, "number", number, "password", password));
    }

    public ApiResult verifyPassword(String type, String account, String password) {
        return result(call(baseUrl, "verify_password", "1.0", "verify_type", type, "account", account, "password", password));
    }

    /** Moves the account to another mobile number: status 0 done, 01/02/2/3/4/5 refusals with desc. */
    public ApiResult changeMobile(String userId, String mobile, String code, String countryCode, String password) {
        return result(call(baseUrl, "change_mobile", "1.0", "userid", userId, "mobile", mobile, "code", code,
                "country_code", countryCode, "password", password));
    }

    /** Updates the profile; returns the status ("" when there is no answer). */
    public String updateProfile(String type, String nickName, String face, String companyTel) {
        return status(call(baseUrl, "update_profile", "1.0", "update_type", type, "nickname", nickName, "face", face, "company_tel", companyTel));
    }

    public ApiResult updateFace(String type, String number, String nickName, String faceUrl) {
        return result(call(baseUrl, "update_face", "1.0", "update_type", type, "number", number, "nickname", nickName, "face_url", faceUrl));
    }

    /** The user's nickname (value: String). */
    public ApiResult getNickname(String mobile) {
        ApiResult r = result(call(baseUrl, "get_nickname", "1.0", "mobile", mobile));
        JSONObject json = (JSONObject) r.getValue();
        if (json != null) {
            r.setValues(json.optString("nickname"));
        }
        return r;
    }

    public ApiResult queryNumber(String number) {
        return result(call(baseUrl, "query_number", "1.0", "number", number));
    }

    public ApiResult queryByNumber(String number) {
        return result(call(baseUrl, "query_by_number", "1.0", "number", number));
    }

    public ApiResult queryByAccount(String account) {
        return result(call(baseUrl, "query_by_account", "1.0", "account", account));
    }

    public ApiResult submitAccount(AccountModel account) {
        return result(call(baseUrl, "submit_account", "1.0", "account", toJson(account)));
    }

    /** The mobile status for the location service: status 1 open, 2 stopped, 3 no account, 4 refused. */
    public ApiResult fetchMobileStatus(String account) {
        return result(call(baseUrl, "get_mobile_status", "1.0", "mobile", account));
    }

    /** Updates the company's logo, address, staff size and website. */
    public ApiResult updateCompany(String faceServerUrl, String account, String face, String address, String employees,
            String website, int hbAuthChild, int cyFlag) {
        return result(call(baseUrl, "update_company", "1.0", "face_server_url", faceServerUrl, "account", account,
                "face", face, "address", address, "employees", employees, "website", website,
                "hb_auth_child", hbAuthChild, "cy_flag", cyFlag));
    }

    /** Updates the company's contact details. */
    public ApiResult updateCompanyInfo(String email, String address, String website, int hbAuthChild, int cyFlag) {
        return result(call(baseUrl, "update_company_info", "1.0", "email", email, "address", address,
                "website", website, "hb_auth_child", hbAuthChild, "cy_flag", cyFlag));
    }

    // ---- apps ----

    /** A page of the app store's apps of a class (value: ArrayList<AppInfo>). */
    public ApiResult queryAppsByClass(String clientId, String clientVersion, String account, String classCode,
            String listType, String keyword, int page, int size) {
        return listResult(call(baseUrl, "query_apps_by_class", "1.0", "client_id", clientId, "client_version", clientVersion,
                "account", account, "class_code", classCode, "list_type", listType, "keyword", keyword, "page", page, "size", size), AppInfo.class);
    }

    /** A page of the apps with a code (value: ArrayList<AppInfo>). */
    public ApiResult queryAppsByCode(String clientId, String code, String account, int page, int size) {
        return listResult(call(baseUrl, "query_apps_by_code", "1.0", "client_id", clientId, "code", code,
                "account", account, "page", page, "size", size), AppInfo.class);
    }

    /** The app centre's banners of a company (value: ArrayList<BannerItem>); type "100" is the banner slot, sent as banner_type (the envelope's type names the action). */
    public ApiResult fetchApps(String companyId, String type) {
        return listResult(call(baseUrl, "get_banners", "1.0", "company_id", companyId, "banner_type", type), BannerItem.class);
    }

    /** The app store's classes (value: ArrayList<ClassItem>). */
    public ApiResult fetchClasses() {
        return listResult(call(baseUrl, "get_app_classes", "1.0"), ClassItem.class);
    }

    /**
     * The user's apps of a company, for the app centre (value: ArrayList<AppInfo>; extra: the
     * company answered, String[]{id, name}: the user's own company when none is asked for).
     */
    public ApiResult fetchMyApps(String userId, String companyId) {
        JSONObject json = call(baseUrl, "get_my_apps", "1.0", "userid", userId, "company_id", companyId);
        ApiResult r = listResult(json, AppInfo.class);
        if (json != null) {
            r.setExtra(new String[] { json.optString("company_id"), json.optString("company_name") });
        }
        return r;
    }

    /** The companies the user belongs to (value: ArrayList<Company>). */
    public ApiResult fetchCompanies(String userId) {
        return listResult(call(baseUrl, "get_companies", "1.0", "userid", userId), Company.class);
    }

    /** Whether the user may manage the company's apps: value {permissioned: "true"|"false"}. */
    public ApiResult queryPermission(String packageName, String companyId) {
        return result(call(baseUrl, "query_permission", "1.0", "package_name", packageName, "company_id", companyId));
    }

    /** Removes an app from the company's apps. */
    public ApiResult deleteApp(String userId, String token, String enterCode, String appId) {
        return result(call(baseUrl, "delete_app", "1.0", "userid", userId, "token", token, "enter_code", enterCode, "appid", appId));
    }

    /** The current state of the given apps (value: ArrayList<AppInfo>, in the order asked). */
    public ApiResult checkApps(ArrayList<String> appKeys, ArrayList<AppInfo> apps) {
        return listResult(call(baseUrl, "check_apps", "1.0", "app_keys", new JSONArray(appKeys)), AppInfo.class);
    }

    /** The Me-tab menu (value: ArrayList<MenuSection>). */
    public ApiResult getMeMenu(String mobile) {
        return listResult(call(baseUrl, "get_me_menu", "1.0", "mobile", mobile), MenuSection.class);
    }

    /** Reports an app operation (type "0" install, "1" uninstall...). */
    public ApiResult reportAppOperate(String userId, String deviceId, String token, String appId, String appType, String type) {
        ApiResult r = result(call(baseUrl, "app_operate", "1.0", "userid", userId, "device_id", deviceId, "token", token,
                "appid", appId, "app_type", appType, "operate_type", type));
        JSONObject json = (JSONObject) r.getValue();
        if (json != null) {
            r.setValues(json.optString("app_status"));
        }
        return r;
    }

    /** Reports an app download. */
    public ApiResult reportAppDownload(String userId, String deviceId, String token, String appId, String appType, String type) {
        return result(call(baseUrl, "app_download_report", "1.0", "userid", userId, "device_id", deviceId, "token", token,
                "appid", appId, "app_type", appType, "operate_type", type));
    }

    public ApiResult checkVersion(String version) {
        return result(call(baseUrl, "check_version", "1.0", "client_version", version));
    }

    public ApiResult checkModuleVersion(String moduleVersion, String account) {
        return result(call(baseUrl, "check_module_version", "1.0", "module_version", moduleVersion, "account", account));
    }

    public ApiResult queryModule(String account, String moduleVersion) {
        return result(call(baseUrl, "query_module", "1.0", "account", account, "module_version", moduleVersion));
    }

    public ApiResult queryByVersion(String version) {
        return result(call(baseUrl, "query_by_version", "1.0", "client_version", version));
    }

    public ApiResult queryCloud(String version, int cloudType) {
        return result(call(baseUrl, "query_cloud", version, "cloud_type", cloudType));
    }

    public ApiResult queryConfig() {
        return result(call(baseUrl, "query_config", "1.0"));
    }

    public ApiResult querySettings() {
        return result(call(baseUrl, "query_settings", "1.0"));
    }

    // ---- orders ----

    public ApiResult submitImportOrder(String importOrder) {
        return result(call(baseUrl, "submit_import_order", "1.0", "order", importOrder));
    }

    public ApiResult queryOrder(String account, String order) {
        return result(call(baseUrl, "query_order", "1.0", "account", account, "order", order));
    }

    /** A request made of the map's entries; the map's "type" names the action. */
    public ApiResult postParams(String version, Map<String, String> params) {
        String action = params.containsKey("type") ? params.get("type") : "post_params";
        JSONObject fields = new JSONObject(params);
        fields.remove("type");
        return result(send(baseUrl, action, version, fields));
    }

    public ApiResult queryByKey(String type, String key, String version) {
        return result(call(baseUrl, "query_by_key", version, "query_type", type, "key", key));
    }

    // ---- groups, items, members ----

    public ApiResult queryList() {
        return result(call(baseUrl, "query_list", "1.0"));
    }

    public ApiResult queryPage(String pageNum, String pageSize) {
        return result(call(baseUrl, "query_page", "1.0", "page", pageNum, "size", pageSize));
    }

    public ApiResult queryById(String id) {
        return result(call(baseUrl, "query_by_id", "1.0", "id", id));
    }

    /** The share template of a channel (value: ShareTemplate). */
    public ApiResult getShareTemplate(String channelType) {
        JSONObject json = call(baseUrl, "get_share_template", "1.0", "channel_type", channelType);
        ApiResult r = result(json);
        if (json != null && json.optJSONObject("template") != null) {
            r.setValues(fromJson(json.optJSONObject("template"), ShareTemplate.class));
        }
        return r;
    }

    public ApiResult queryGroups() {
        return result(call(baseUrl, "query_groups", "1.0"));
    }

    public ApiResult submitGroup(GroupModel group) {
        return result(call(baseUrl, "submit_group", "1.0", "group", toJson(group)));
    }

    public ApiResult joinGroup(String account, String groupId) {
        return result(call(baseUrl, "join_group", "1.0", "account", account, "group_id", groupId));
    }

    public ApiResult renameGroup(String account, String groupName) {
        return result(call(baseUrl, "rename_group", "1.0", "account", account, "group_name", groupName));
    }

    public ApiResult queryItems() {
        return result(call(baseUrl, "query_items", "1.0"));
    }

    public ApiResult addItem(ItemModel item) {
        return result(call(baseUrl, "add_item", "1.0", "item", toJson(item)));
    }

    public ApiResult updateItem(ItemModel item) {
        return result(call(baseUrl, "update_item", "1.0", "item", toJson(item)));
    }

    public ApiResult addItemBean(ItemBean item) {
        return result(call(baseUrl, "add_item_bean", "1.0", "item", toJson(item)));
    }

    public ApiResult updateItemBean(ItemBean item) {
        return result(call(baseUrl, "update_item_bean", "1.0", "item", toJson(item)));
    }

    /** Sets ("1") or cancels ("0") the members as top contacts; the value is the top contacts (MemberInfo) set. */
    public ApiResult setTopContacts(ArrayList<MemberInfo> members, String flag) {
        JSONArray list = new JSONArray();
        for (MemberInfo m : members) {
            list.put(toJson(m));
        }
        return listResult(call(baseUrl, "set_top_contact", "1.0", "username", AccountManager.getInstance().getAccount(), "members", list, "flag", flag), MemberInfo.class);
    }

    /** The circle rooms of a company's departments under parentId: list of CircleRoom {roomId, deptId, parentId}. */
    public ApiResult queryCircles(String enterCode, String user, String deptId, String parentId) {
        return listResult(call(baseUrl, "query_circles", "1.0", "enter_code", enterCode, "username", user,
                "deptid", deptId, "parentid", parentId), CircleRoom.class);
    }

    // ---- share ----

    /** The address to share for a channel (value: String). */
    public ApiResult getShareUrl(String channelType, String url) {
        ApiResult r = result(call(baseUrl, "get_share_url", "1.0", "channel_type", channelType, "url", url));
        JSONObject json = (JSONObject) r.getValue();
        if (json != null) {
            r.setValues(json.optString("website"));
        }
        return r;
    }

    /** Reports content (a page link) to the server; type "B" is a page report. */
    public ApiResult reportContent(String content, String type) {
        return result(call(baseUrl, "report_content", "1.0", "content", content, "report_type", type));
    }

    /** Reports a finished share. */
    public ApiResult reportShare(String channelType, String url) {
        return result(call(baseUrl, "report_share", "1.0", "channel_type", channelType, "url", url));
    }

    /** The body of a GET of url, or "" when it fails. */
    public String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            return c.getResponseCode() == 200 ? read(c.getInputStream()) : "";
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return "";
        } finally {
            connection = null;
        }
    }

    // ---- the protocol ----

    private JSONObject call(String base, String action, String version, Object... fields) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.put((String) fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return send(base, action, version, body);
    }

    /** POSTs the envelope with the fields; the answer, or null when there is none. */
    private JSONObject send(String base, String action, String version, JSONObject fields) {
        if (StringUtils2.isEmpty(base)) {
            return null;
        }
        HttpURLConnection c = null;
        try {
            JSONObject env = new JSONObject();
            env.put("id", String.valueOf(ids.incrementAndGet()));
            env.put("version", version);
            env.put("type", action);
            env.put("action", "request");
            env.put("source", source);
            JSONArray names = fields.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                env.put(names.getString(i), fields.get(names.getString(i)));
            }
            c = (HttpURLConnection) new URL(buildUrl(base, action, version)).openConnection();
            connection = c;
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(env.toString().getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() != 200) {
                return null;
            }
            return new JSONObject(read(c.getInputStream()));
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, action + ": " + e.getMessage(), e);
            return null;
        } finally {
            connection = null;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString("UTF-8");
    }

    private static String status(JSONObject json) {
        return json == null ? "" : json.optString("status");
    }

    /** {status, desc} and the whole answer as the value; status "-1" when there is no answer. */
    private static ApiResult result(JSONObject json) {
        ApiResult r = new ApiResult();
        if (json == null) {
            r.setStatus("-1");
            r.setDesc("");
        } else {
            r.setStatus(json.optString("status"));
            r.setDesc(json.optString("desc"));
            r.setValues(json);
        }
        return r;
    }

    /** result(json) with the answer's "list" read into objects of cls as the value. */
    private static ApiResult listResult(JSONObject json, Class<?> cls) {
        ApiResult r = result(json);
        if (json != null) {
            r.setValues(readList(json.optJSONArray("list"), cls));
        }
        return r;
    }

    private static ArrayList<Object> readList(JSONArray array, Class<?> cls) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(fromJson(o, cls));
            }
        }
        return list;
    }

    /** An object of cls with its public fields (String, number, boolean, List, object) read from json keys of the same name. */
    private static Object fromJson(JSONObject json, Class<?> cls) {
        try {
            Object obj = cls.newInstance();
            for (Field f : cls.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !json.has(f.getName())) {
                    continue;
                }
                Class<?> t = f.getType();
                String name = f.getName();
                if (t == String.class) {
                    f.set(obj, json.optString(name));
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, json.optInt(name));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, json.optLong(name));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(obj, json.optBoolean(name));
                } else if (t == double.class || t == Double.class) {
                    f.set(obj, json.optDouble(name));
                } else if (List.class.isAssignableFrom(t) && f.getGenericType() instanceof ParameterizedType) {
                    Object arg = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        f.set(obj, readList(json.optJSONArray(name), (Class<?>) arg));
                    }
                } else if (json.optJSONObject(name) != null && !t.isPrimitive()) {
                    f.set(obj, fromJson(json.optJSONObject(name), t));
                }
            }
            return obj;
        } catch (Exception e) {
            throw new IllegalStateException(cls.getName() + ": " + e.getMessage(), e);
        }
    }

    /** The public String, number and boolean fields of obj as JSON. */
    private static JSONObject toJson(Object obj) {
        JSONObject json = new JSONObject();
        if (obj == null) {
            return json;
        }
        for (Field f : obj.getClass().getFields()) {
            try {
                Object v = f.get(obj);
                if (!Modifier.isStatic(f.getModifiers()) && (v instanceof String || v instanceof Number || v instanceof Boolean)) {
                    json.put(f.getName(), v);
                }
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
        return json;
    }
}
