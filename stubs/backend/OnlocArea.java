// Stand-in for the location (onloc) server: the mobile-status JSON action, the onloc HTTP API at /onloc (GBK JSON bodies) and the UDP push server, on loopback.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The onloc server. A phone is known by its mobile (a member of a seeded company); its location
 * account is opened on request, its rule comes from onloc.json, the fixes it uploads are kept and
 * answer the colleague and trace queries. A request is POSTed to /onloc as GBK JSON {type, mobile,
 * ...}; the answer is UTF-8 JSON {status: "1" ok, message, ...}. Pushes go over UDP to the address
 * a phone last sent its heartbeat (its mobile, GBK) from.
 */
public class OnlocArea implements BackendServer.Area {
    private final BackendServer server;
    private final JSONObject data;
    private final Map<String, Boolean> opened = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, String> auth = new ConcurrentHashMap<String, String>();
    private final Map<String, List<JSONObject>> fixes = new ConcurrentHashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> reports = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, SocketAddress> phones = new ConcurrentHashMap<String, SocketAddress>();
    private final DatagramSocket udp;

    OnlocArea(BackendServer server) throws Exception {
        this.server = server;
        data = new JSONObject(new String(BackendServer.readData("onloc.json"), "UTF-8"));
        JSONArray open = data.optJSONArray("opened");
        for (int i = 0; open != null && i < open.length(); i++) {
            opened.put(open.optString(i), true);
        }
        server.context("/onloc", ex -> serve(ex));
        udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        server.seed.getJSONObject("addresses").put("UDP_PORT", String.valueOf(udp.getLocalPort()));
        Thread t = new Thread(this::listen, "onloc-udp");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public JSONObject handle(String action, JSONObject req) throws Exception {
        if (!"get_mobile_status".equals(action)) {
            return null;
        }
        String mobile = req.optString("mobile");
        if (member(mobile) == null) {
            return BackendServer.fail("2", "No location account");
        }
        return opened.containsKey(mobile) ? BackendServer.fail("1", "Opened") : BackendServer.fail("3", "Not opened");
    }

    /** The fixes a phone uploaded, oldest first. */
    public List<JSONObject> fixes(String mobile) {
        List<JSONObject> list = fixes.get(mobile);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    public boolean isOpened(String mobile) {
        return opened.containsKey(mobile);
    }

    /** The last report of a type (mobileStatusUpload, mobileLogPost, ...) a phone sent, or null. */
    public JSONObject report(String mobile, String type) {
        return reports.get(mobile + "/" + type);
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** Whether the phone's heartbeat has been heard. */
    public boolean isOnline(String mobile) {
        return phones.containsKey(mobile);
    }

    /** Sends a command 0003 push with the TLV body to the phone; false when it never sent a heartbeat. */
    public boolean push(String mobile, String tlv) throws Exception {
        SocketAddress to = phones.get(mobile);
        if (to == null) {
            return false;
        }
        byte[] b = ("m1_extend_msg@@@ralreno-oncon@@@v1.0|||codeid=0003|||text=" + tlv).getBytes("GBK");
        udp.send(new DatagramPacket(b, b.length, to));
        return true;
    }

    private void listen() {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                phones.put(new String(p.getData(), 0, p.getLength(), "GBK").trim(), p.getSocketAddress());
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(HttpExchange ex) {
        try {
            JSONObject req = new JSONObject(new String(BackendServer.readAll(ex.getRequestBody()), "GBK"));
            JSONObject answer = onloc(req.optString("type"), req.optString("mobile"), req);
            byte[] out = answer.toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the exchange is gone
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject onloc(String type, String mobile, JSONObject req) throws Exception {
        JSONObject member = member(mobile);
        if (member == null) {
            return answer("0", "Unknown mobile");
        }
        if ("poiSearch".equals(type)) {
            return poiSearch(req);
        }
        if ("routePlan".equals(type)) {
            return routePlan(req);
        }
        if ("mobileOpenAccount".equals(type)) {
            opened.put(mobile, true);
            return answer("1", "Opened");
        }
        if (!opened.containsKey(mobile)) {
            return answer("0", "No location account");
        }
        switch (type) {
            case "locRuleGet": {
                JSONObject rule = data.getJSONObject("rule");
                return answer("1", "").put("dayStartTime", rule.optString("dayStartTime"))
                        .put("dayEndTime", rule.optString("dayEndTime")).put("interval", rule.optInt("interval"));
            }
            case "locationUpload": {
                if (!"0".equals(req.optString("locationStatus"))) {
                    return answer("0", "Location failed: " + req.optString("locationStatusErrorDesc"));
                }
                JSONObject fix = new JSONObject().put("latitude", Double.parseDouble(req.optString("latitude")))
                        .put("longitude", Double.parseDouble(req.optString("longitude")))
                        .put("accuracy", req.optString("accuracy")).put("locationType", req.optString("locType"))
                        .put("locationTime", req.optString("submitTime"));
                fixes.computeIfAbsent(mobile, k -> new CopyOnWriteArrayList<JSONObject>()).add(fix);
                return answer("1", "");
            }
            case "mobileLocAuthGet":
                return auth.containsKey(mobile) ? answer("1", auth.get(mobile)) : answer("0", "No choice made");
            case "mobileLocAuthUpload": {
                String a = req.optString("auth");
                if (!"1".equals(a) && !"2".equals(a)) {
                    return answer("0", "auth must be 1 or 2");
                }
                auth.put(mobile, a);
                return answer("1", a);
            }
            case "mobileStatusUpload":
            case "mobileLogPost":
                reports.put(mobile + "/" + type, req);
                return answer("1", "");
            case "positionInfoQuery": {
                JSONArray list = new JSONArray();
                JSONArray mobiles = req.optJSONArray("mobiles");
                for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
                    List<JSONObject> f = fixes(mobiles.optString(i));
                    if (!f.isEmpty() && colleague(member, mobiles.optString(i)) != null) {
                        list.put(locInfo(colleague(member, mobiles.optString(i)), f.get(f.size() - 1)));
                    }
                }
                return answer("1", "").put("list", list);
            }
            case "positionLogQuery": {
                JSONObject who = colleague(member, req.optString("toMobile"));
                if (who == null) {
                    return answer("0", "Not a colleague");
                }
                JSONArray list = new JSONArray();
                for (JSONObject fix : fixes(req.optString("toMobile"))) {
                    if (fix.optString("locationTime").replace("-", "").startsWith(req.optString("date"))) {
                        list.put(locInfo(who, fix));
                    }
                }
                return answer("1", "").put("list", list);
            }
            case "getDepTreeBySimid": {
                JSONObject company = server.company(member.optString("enter_code"));
                return answer("1", "").put("depts", company.optJSONArray("depts")).put("members", company.optJSONArray("members"));
            }
            default: {
                JSONObject templates = data.optJSONObject("templates");
                if (templates != null && templates.has(type)) {
                    return answer("1", templates.optString(type));
                }
                return answer("0", "Unknown type " + type);
            }
        }
    }

    /** The seeded places whose name holds the keyword within radius metres, nearest first, ten a page. */
    private JSONObject poiSearch(JSONObject req) throws Exception {
        double lat = req.optDouble("latitude"), lng = req.optDouble("longitude");
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray pois = data.optJSONArray("pois");
        for (int i = 0; pois != null && i < pois.length(); i++) {
            JSONObject p = pois.getJSONObject(i);
            double d = metres(lat, lng, p.optDouble("latitude"), p.optDouble("longitude"));
            if (p.optString("name").contains(req.optString("keyword")) && d <= req.optInt("radius")) {
                found.add(new JSONObject(p.toString()).put("distance", (int) d));
            }
        }
        found.sort((a, b) -> a.optInt("distance") - b.optInt("distance"));
        JSONArray list = new JSONArray();
        int from = req.optInt("page") * 10;
        for (int i = from; i < found.size() && i < from + 10; i++) {
            list.put(found.get(i));
        }
        return answer("1", "").put("list", list);
    }

    /** A straight route between the points, timed at the mode's speed (walk 1.2, transit 6, drive 10 m/s). */
    private JSONObject routePlan(JSONObject req) throws Exception {
        double speed = "walk".equals(req.optString("mode")) ? 1.2 : "transit".equals(req.optString("mode")) ? 6 : 10;
        double d = metres(req.optDouble("startLat"), req.optDouble("startLng"), req.optDouble("endLat"), req.optDouble("endLng"));
        JSONArray points = new JSONArray()
                .put(new JSONObject().put("latitude", req.optDouble("startLat")).put("longitude", req.optDouble("startLng")))
                .put(new JSONObject().put("latitude", req.optDouble("endLat")).put("longitude", req.optDouble("endLng")));
        return answer("1", req.optString("mode")).put("points", points).put("distance", (int) d).put("duration", (int) (d / speed));
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371009 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private JSONObject locInfo(JSONObject who, JSONObject fix) throws Exception {
        JSONObject o = new JSONObject(fix.toString());
        return o.put("empId", who.optString("empid")).put("empName", who.optString("name"))
                .put("empMobileNo", who.optString("mobile")).put("positionType", "1");
    }

    /** The member of the mobile's company with that mobile, or null. */
    private JSONObject colleague(JSONObject member, String mobile) {
        JSONObject company = server.company(member.optString("enter_code"));
        JSONArray ms = company == null ? new JSONArray() : company.optJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
            if (ms.optJSONObject(i).optString("mobile").equals(mobile)) {
                return ms.optJSONObject(i);
            }
        }
        return null;
    }

    /** The company member with the mobile (with its enter_code), or null. */
    private JSONObject member(String mobile) throws Exception {
        JSONArray cs = server.seed.optJSONArray("companies");
        for (int c = 0; c < cs.length(); c++) {
            JSONArray ms = cs.optJSONObject(c).optJSONArray("members");
            for (int i = 0; i < ms.length(); i++) {
                if (!mobile.isEmpty() && ms.optJSONObject(i).optString("mobile").equals(mobile)) {
                    return new JSONObject(ms.optJSONObject(i).toString()).put("enter_code", cs.optJSONObject(c).optString("enter_code"));
                }
            }
        }
        return null;
    }

    private static JSONObject answer(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }
}
