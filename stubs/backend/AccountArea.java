// Stand-in for the app server's account actions: SMS codes (register, find password, change mobile, third-party bind, telecom verify), passwords, delivery addresses and per-user settings; the carrier's one-key login always refuses.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account part of the app server. An SMS code is issued per mobile by send_verify_code (or
 * send_telecom_smscode) and is good for one successful check; a check with another code is refused
 * (status "4"). A register check of a new mobile makes a user with a generated password, who can then
 * log in by mobile. Addresses and the location-monitor settings are kept per user in memory, seeded
 * from account.json.
 */
public class AccountArea implements BackendServer.Area {
    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>(); // mobile -> code
    private final Map<String, JSONArray> addresses = new ConcurrentHashMap<String, JSONArray>(); // userid -> list
    private final Map<String, String> locSwitch = new ConcurrentHashMap<String, String>(); // userid -> "1"/"0"
    private final JSONObject allowed;
    private int nextId = 1;

    AccountArea(BackendServer server) throws Exception {
        this.server = server;
        JSONObject data = new JSONObject(new String(BackendServer.readData("account.json"), "UTF-8"));
        allowed = data.optJSONObject("loc_moniter_allowed");
        JSONObject seeded = data.optJSONObject("addresses");
        for (Iterator<String> it = seeded.keys(); it.hasNext(); ) {
            String userId = it.next();
            addresses.put(userId, new JSONArray(seeded.getJSONArray(userId).toString()));
        }
    }

    /** The last SMS code sent to a mobile (what the user reads on the phone), or null. */
    public String smsCode(String mobile) {
        return codes.get(plain(mobile));
    }

    /** The user who logs in by that mobile, or null. */
    public JSONObject userOfMobile(String mobile) {
        return server.findUser("0", mobile);
    }

    @Override
    public synchronized JSONObject handle(String action, JSONObject req) throws Exception {
        switch (action) {
            case "send_verify_code":
            case "send_telecom_smscode":
                if (plain(req.optString("mobile")).isEmpty()) {
                    return BackendServer.fail("1", "Mobile number required");
                }
                codes.put(plain(req.optString("mobile")), String.format("%06d", random.nextInt(1000000)));
                return BackendServer.ok();
            case "check_verify_code": {
                String mobile = plain(req.optString("mobile"));
                if (!takeCode(mobile, req.optString("code"))) {
                    return BackendServer.fail("4", "Wrong verification code");
                }
                JSONObject user = server.findUser("0", mobile);
                if (user == null && "1".equals(req.optString("find"))) {
                    return BackendServer.fail("2", "Account does not exist");
                }
                String status = user == null ? "0" : "5";
                user = user == null ? newUser(mobile) : user;
                return new JSONObject().put("status", "1".equals(req.optString("find")) ? "0" : status).put("desc", "")
                        .put("password", user.optString("password"));
            }
            case "bind_third_party": {
                String mobile = plain(req.optString("mobile"));
                if (!takeCode(mobile, req.optString("code"))) {
                    return BackendServer.fail("1", "Wrong verification code");
                }
                JSONObject user = server.findUser("0", mobile);
                return BackendServer.ok().put("pwd", (user == null ? newUser(mobile) : user).optString("password"));
            }
            case "verify_telecom_smscode": {
                String mobile = plain(req.optString("mobile"));
                if (!takeCode(mobile, req.optString("smsCode"))) {
                    return BackendServer.fail("1", "Wrong verification code");
                }
                JSONObject user = server.findUser("0", mobile);
                String pwd = (user == null ? newUser(mobile) : user).optString("password");
                return BackendServer.ok().put("data", new JSONObject().put("loginPwd", pwd).toString());
            }
            case "change_mobile": {
                JSONObject user = server.userById(req.optString("userid"));
                String mobile = plain(req.optString("mobile"));
                if (user == null || !user.optString("password").equals(req.optString("password"))) {
                    return BackendServer.fail("9", "Wrong password");
                }
                if (server.findUser("0", mobile) != null) {
                    return BackendServer.fail("2", "The mobile number is used by another account");
                }
                if (!takeCode(mobile, req.optString("code"))) {
                    return BackendServer.fail("4", "Wrong verification code");
                }
                JSONObject member = server.memberOf(user);
                (member != null ? member : user).put("mobile", mobile);
                return BackendServer.fail("01", "The mobile number is changed, please log in again");
            }
            case "one_key_login":
                // the carrier's number lookup is a sign-in service that can't be had here: always refused
                return BackendServer.fail("1", "One-key login is not available");
            case "change_password": {
                JSONObject user = server.findUser("0", req.optString("account"));
                if (user == null || !user.optString("password").equals(req.optString("password"))
                        || req.optString("new_password").isEmpty()) {
                    return BackendServer.fail("1", "Wrong password");
                }
                user.put("password", req.optString("new_password"));
                return BackendServer.ok();
            }
            case "get_loc_moniter_setting":
            case "get_loc_moniter_switch":
            case "set_loc_moniter_switch": {
                String userId = URLDecoder.decode(req.optString("userkey"), "UTF-8");
                if (server.userById(userId) == null) {
                    return BackendServer.fail("2", "Account does not exist");
                }
                if ("get_loc_moniter_setting".equals(action)) {
                    return BackendServer.fail("1", "").put("value", allowed.optString(userId, "0"));
                }
                if ("set_loc_moniter_switch".equals(action)) {
                    locSwitch.put(userId, req.optString("state"));
                }
                return BackendServer.fail("1", "").put("value", locSwitch.containsKey(userId) ? locSwitch.get(userId) : "0");
            }
            case "get_address_list":
            case "save_address":
            case "delete_address":
                return address(action, req);
            default:
                return null;
        }
    }

    private JSONObject address(String action, JSONObject req) throws Exception {
        String userId = server.userOfToken(req.optString("token"));
        if (userId == null || !userId.equals(req.optString("userid"))) {
            return BackendServer.fail("9", "Not logged in");
        }
        JSONArray list = addresses.get(userId);
        if (list == null) {
            list = new JSONArray();
            addresses.put(userId, list);
        }
        if ("get_address_list".equals(action)) {
            return BackendServer.ok().put("list", list);
        }
        String id = req.optString("address_id");
        int at = -1;
        for (int i = 0; i < list.length(); i++) {
            at = list.getJSONObject(i).optString("address_id").equals(id) ? i : at;
        }
        if ("delete_address".equals(action)) {
            if (at < 0) {
                return BackendServer.fail("2", "No such address");
            }
            list.remove(at);
            return BackendServer.ok();
        }
        for (String key : new String[] {"name", "mobile", "area_code", "detail"}) {
            if (req.optString(key).trim().isEmpty()) {
                return BackendServer.fail("1", key + " required");
            }
        }
        if (!id.isEmpty() && at < 0) {
            return BackendServer.fail("2", "No such address");
        }
        JSONObject a = new JSONObject().put("address_id", id.isEmpty() ? "n" + (nextId++) : id).put("name", req.optString("name"))
                .put("mobile", req.optString("mobile")).put("area_info", req.optString("area_info"))
                .put("area_code", req.optString("area_code")).put("detail", req.optString("detail"));
        if (at < 0) {
            list.put(a);
        } else {
            list.put(at, a);
        }
        return BackendServer.ok().put("address_id", a.optString("address_id"));
    }

    /** Whether the code is the one sent to the mobile; a right code is used up. */
    private boolean takeCode(String mobile, String code) {
        String sent = codes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private JSONObject newUser(String mobile) throws Exception {
        JSONObject user = new JSONObject().put("userid", "r" + mobile).put("account", mobile).put("mobile", mobile)
                .put("password", String.format("%08d", random.nextInt(100000000))).put("nickname", "");
        server.seed.getJSONArray("users").put(user);
        return user;
    }

    /** The mobile without "+86"/"0086". */
    private static String plain(String mobile) {
        String m = mobile == null ? "" : mobile.replace(" ", "").trim();
        return m.startsWith("+86") ? m.substring(3) : m.startsWith("0086") ? m.substring(4) : m;
    }
}
