// Stand-in for the conference servers (phone meetings and live video conferences): they dial phones; this keeps the meetings, members, minutes and call states the app reads and changes, and places no call.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone meetings (conference_*): a member's status is "0" hung up, "1" being called (an invite or
 * a new meeting), "2" in the call (the host, and whoever the phone network connects). Live video
 * conferences (video_conference, video_conf_*): members with call_status and speak; every change of
 * the member list bumps serialize_num, and a removal must name the current one. With im set, each
 * change (a member's mute, unmute or kick too) is told to the conference's members (and one
 * removed) over IM from sender 901 (type 45).
 */
public class ConfArea implements BackendServer.Area {
    static final int MAX_MEMBERS = 16;

    private final JSONObject balance;
    private final Map<String, JSONObject> meetings = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> videoConfs = new LinkedHashMap<String, JSONObject>();
    /** Invitation notices sent by IM (conf_id, tousername, notify_type), in order. */
    public final List<JSONObject> notices = new ArrayList<JSONObject>();
    /** The IM server the live-conference notices go through (null: none are sent). */
    public volatile XmppServer im;
    private int serial = 9100;

    ConfArea(BackendServer server) throws Exception {
        JSONObject data = new JSONObject(new String(BackendServer.readData("conf.json"), "UTF-8"));
        balance = data.getJSONObject("balance");
        JSONArray ms = data.getJSONArray("meetings");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i).put("started", System.currentTimeMillis());
            meetings.put(m.getString("conferencename"), m);
        }
        JSONArray vs = data.getJSONArray("video_conferences");
        for (int i = 0; i < vs.length(); i++) {
            JSONObject v = vs.getJSONObject(i).put("serialize_num", "1").put("conf_status", "1");
            JSONArray members = v.getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                members.getJSONObject(j).put("memberId", "m" + (++serial));
            }
            videoConfs.put(v.getString("conf_id"), v);
        }
    }

    @Override
    public synchronized JSONObject handle(String action, JSONObject req) throws Exception {
        if (action.startsWith("conference_")) {
            return meeting(action, req);
        }
        if (action.equals("video_conference") || action.startsWith("video_conf_")) {
            return video(action, req);
        }
        return null;
    }

    // ---- phone meetings ----

    private JSONObject meeting(String action, JSONObject req) throws Exception {
        String user = req.optString("username");
        if (action.equals("conference_balance")) {
            return BackendServer.ok().put("balance", balance.optString(user, "0"));
        }
        if (action.equals("conference_list")) {
            JSONArray list = new JSONArray();
            for (JSONObject m : meetings.values()) {
                if (member(m, user) != null) {
                    list.put(view(m));
                }
            }
            return BackendServer.ok().put("conferences", list);
        }
        if (action.equals("conference_create")) {
            JSONArray called = req.optJSONArray("members");
            if (called == null || called.length() == 0) {
                return BackendServer.fail("1", "No members to call");
            }
            if (called.length() + 1 > MAX_MEMBERS) {
                return BackendServer.fail("2", "At most " + MAX_MEMBERS + " members");
            }
            if (Integer.parseInt(balance.optString(user, "0")) <= 0) {
                return BackendServer.fail("3", "No minutes left");
            }
            JSONObject m = new JSONObject().put("conferencename", "c" + (++serial)).put("host", user)
                    .put("subject", req.optString("subject")).put("started", System.currentTimeMillis())
                    .put("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("members", new JSONArray().put(new JSONObject().put("username", user).put("status", "2")));
            for (int i = 0; i < called.length(); i++) {
                call(m, called.getString(i));
            }
            meetings.put(m.getString("conferencename"), m);
            return view(m).put("status", "0").put("desc", "");
        }
        JSONObject m = meetings.get(req.optString("conferencename"));
        if (m == null) {
            return BackendServer.fail("4", "No such meeting");
        }
        if (action.equals("conference_call_status")) {
            return view(m).put("status", "0").put("desc", "");
        }
        if (action.equals("conference_invite")) {
            JSONArray called = req.optJSONArray("members");
            int added = 0;
            for (int i = 0; called != null && i < called.length(); i++) {
                added += member(m, called.getString(i)) == null ? 1 : 0;
            }
            if (m.getJSONArray("members").length() + added > MAX_MEMBERS) {
                return BackendServer.fail("2", "At most " + MAX_MEMBERS + " members");
            }
            for (int i = 0; called != null && i < called.length(); i++) {
                call(m, called.getString(i));
            }
            return BackendServer.ok();
        }
        if (action.equals("conference_kick")) {
            JSONObject member = member(m, req.optString("member"));
            if (member == null) {
                return BackendServer.fail("5", "Not a member");
            }
            member.put("status", "0");
            return BackendServer.ok();
        }
        if (action.equals("conference_destroy")) {
            if (!user.equals(m.getString("host"))) {
                return BackendServer.fail("6", "Only the host ends a meeting");
            }
            meetings.remove(m.getString("conferencename"));
            return BackendServer.ok();
        }
        return null;
    }

    /** Dials a number into the meeting: added if new, then marked as being called. */
    private void call(JSONObject m, String number) throws Exception {
        JSONObject member = member(m, number);
        if (member == null) {
            member = new JSONObject().put("username", number);
            m.getJSONArray("members").put(member);
        }
        member.put("status", "1");
    }

    private static JSONObject member(JSONObject m, String number) {
        JSONArray members = m.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optString("username").equals(number)) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject view(JSONObject m) throws Exception {
        return new JSONObject().put("conferencename", m.getString("conferencename"))
                .put("subject", m.optString("subject")).put("starttime", m.optString("starttime"))
                .put("spantime", String.valueOf((System.currentTimeMillis() - m.getLong("started")) / 1000))
                .put("members", new JSONArray(m.getJSONArray("members").toString()));
    }

    // ---- live video conferences ----

    private JSONObject video(String action, JSONObject req) throws Exception {
        if (action.equals("video_conference")) {
            String id = req.optString("conferencename");
            JSONObject v = videoConfs.get(id);
            if (v == null) {
                v = new JSONObject().put("conf_id", id).put("conf_pass", String.valueOf(1000 + serial % 9000))
                        .put("serialize_num", "0").put("conf_status", "1").put("members", new JSONArray());
                videoConfs.put(id, v);
                videoMember(v, req.optString("callermobile")).put("call_status", "2");
            }
            for (String number : req.optString("calledmobile").split(",")) {
                if (!number.trim().isEmpty()) {
                    videoMember(v, number.trim()).put("call_status", "1");
                }
            }
            return bump(v);
        }
        JSONObject v = videoConfs.get(req.optString("conf_id"));
        if (v == null) {
            return BackendServer.fail("4", "No such conference");
        }
        switch (action) {
            case "video_conf_get_conf_info":
                return BackendServer.ok().put("serialize_num", v.getString("serialize_num"))
                        .put("conf_status", v.getString("conf_status")).put("conf_pass", v.getString("conf_pass"))
                        .put("memberlist", v.getJSONArray("members"));
            case "video_conf_get_conf_pass":
                return BackendServer.ok().put("conf_pass", v.getString("conf_pass"));
            case "video_conf_member_op": {
                JSONObject member = byField(v, "memberId", req.optString("memberid"));
                if (member == null) {
                    return BackendServer.fail("5", "Not a member");
                }
                String op = req.optString("operate");
                if (op.equals("mute") || op.equals("unmute")) {
                    member.put("speak", op.equals("mute") ? "0" : "1");
                } else if (op.equals("kick")) {
                    member.put("call_status", "0");
                } else {
                    return BackendServer.fail("1", "Unknown operation");
                }
                tellAll(v);
                return BackendServer.ok();
            }
            case "video_conf_member_manage": {
                if (!"delete".equals(req.optString("opt_type"))) {
                    return BackendServer.fail("1", "Unknown operation");
                }
                if (!v.getString("serialize_num").equals(req.optString("serialize_num"))) {
                    return BackendServer.fail("7", "The member list has changed");
                }
                JSONObject member = byField(v, "mobile", req.optString("tousername"));
                if (member == null) {
                    return BackendServer.fail("5", "Not a member");
                }
                JSONArray members = v.getJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    if (members.get(i) == member) {
                        members.remove(i);
                        break;
                    }
                }
                tell(v, member);
                return bump(v);
            }
            case "video_conf_invite_notify":
                if (byField(v, "mobile", req.optString("tousername")) == null) {
                    return BackendServer.fail("5", "Not a member");
                }
                notices.add(new JSONObject().put("conf_id", v.getString("conf_id"))
                        .put("tousername", req.optString("tousername")).put("notify_type", req.optString("notify_type")));
                return BackendServer.ok();
            case "video_conf_change_live_user":
                if (byField(v, "mobile", req.optString("to_live_user")) == null) {
                    return BackendServer.fail("5", "Not a member");
                }
                v.put("live_user", req.optString("to_live_user"));
                return BackendServer.ok();
            default:
                return null;
        }
    }

    private JSONObject videoMember(JSONObject v, String mobile) throws Exception {
        JSONObject member = byField(v, "mobile", mobile);
        if (member == null) {
            member = new JSONObject().put("mobile", mobile).put("memberId", "m" + (++serial)).put("speak", "1");
            v.getJSONArray("members").put(member);
        }
        return member;
    }

    private JSONObject bump(JSONObject v) throws Exception {
        v.put("serialize_num", String.valueOf(Integer.parseInt(v.getString("serialize_num")) + 1));
        tellAll(v);
        return BackendServer.ok();
    }

    private void tellAll(JSONObject v) throws Exception {
        JSONArray members = v.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            tell(v, members.getJSONObject(i));
        }
    }

    /** The conference server's notice that the live conference's member list changed (type 45). */
    private void tell(JSONObject v, JSONObject member) throws Exception {
        if (im != null) {
            im.notice("901", member.getString("mobile"), "m1_extend_msg" + XmppServer.TOKEN + "|||type=45|||conf_id=" + v.getString("conf_id"));
        }
    }

    private static JSONObject byField(JSONObject v, String field, String value) {
        JSONArray members = v.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optString(field).equals(value)) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    /** The state of a meeting or a live conference, for a test's checks. */
    public synchronized JSONObject state(String id) {
        return meetings.containsKey(id) ? meetings.get(id) : videoConfs.get(id);
    }
}
