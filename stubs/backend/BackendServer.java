// Stand-in for the app's servers (the app server's JSON API, server-address config, login): one HTTP server on 127.0.0.1 with in-memory state seeded from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays the app server on loopback. A request is the JSON envelope {id, version, type, action:
 * "request", source, ...fields} POSTed to /&lt;action&gt;/&lt;version&gt;; the answer is {status, desc, ...},
 * status "0" ok. Actions: get_server_address, query_server_info, login, sync_contacts, get_profile,
 * get_recommend_attention, get_nickname, get_me_menu, report_location; and POST /analytics/upload (log files).
 */
public class BackendServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    final JSONObject seed;
    /** An area's part of the server (stubs/backend/*Area.java): answers its own JSON actions, null for others. */
    public interface Area {
        JSONObject handle(String action, JSONObject req) throws Exception;
    }

    private final List<Area> areas = new CopyOnWriteArrayList<Area>();
    final Map<String, String> tokens = new ConcurrentHashMap<String, String>(); // token -> userid
    private final Map<String, Boolean> synced = new ConcurrentHashMap<String, Boolean>(); // userid -> had a full sync
    private final Map<String, JSONObject> locations = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

    private BackendServer(int port) throws Exception {
        seed = new JSONObject(new String(readSeed(), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        // each area registers here: areas.add(new XxxArea(this));
        areas.add(new FcArea(this));
        areas.add(new LibArea(this));
        areas.add(new ConfArea(this));
        areas.add(new WebArea(this));
        areas.add(new AccountArea(this));
        areas.add(new TabsArea(this));
        areas.add(new ContactsArea(this));
        areas.add(new OnlocArea(this));
        areas.add(new PayArea(this));
        areas.add(new ChatArea(this));
        areas.add(new LuckyArea(this));
        server.start();
    }

    /** Serves a path other than the JSON API (pages, files, uploads); the longest matching path wins. */
    public void context(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Starts a server with fresh state from the seed; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: " + e.getMessage(), e);
        }
    }

    public String url() {
        return url;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The registered area of a class (tests read its state). */
    public <T extends Area> T area(Class<T> type) {
        for (Area a : areas) {
            if (type.isInstance(a)) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** How many requests of an action were served. */
    public int count(String action) {
        Integer n = counts.get(action);
        return n == null ? 0 : n;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("backend stand-in at " + s.url());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        int code = 200;
        JSONObject answer;
        String path = ex.getRequestURI().getPath();
        String action = "";
        try {
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            if (path.startsWith("/analytics/upload")) {
                action = "analytics_upload";
                answer = ok();
            } else {
                String[] parts = path.replaceAll("^/+", "").split("/");
                action = parts[0];
                JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                if (!"POST".equals(ex.getRequestMethod())) {
                    code = 405;
                    answer = fail("405", "POST only");
                } else {
                    answer = handle(action, req);
                    if (answer == null) {
                        code = 404;
                        answer = fail("404", "Unknown action: " + action);
                    }
                }
            }
        } catch (Exception e) {
            code = 400;
            answer = fail("400", "Bad request: " + e.getMessage());
        }
        counts.merge(action, 1, Integer::sum);
        try {
            byte[] out = answer.toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private JSONObject handle(String action, JSONObject req) throws Exception {
        switch (action) {
            case "get_server_address":
                return ok().put("addresses", addresses());
            case "query_server_info": {
                JSONObject user = findUser("0", req.optString("account"));
                user = user != null ? user : findUser("1", req.optString("account"));
                if (user == null) {
                    return fail("2", "Account does not exist").put("list", new JSONArray());
                }
                JSONObject server = new JSONObject().put("type", "0").put("host", "127.0.0.1")
                        .put("port", String.valueOf(port())).put("salt", "").put("loginmode", "0");
                return ok().put("list", new JSONArray().put(server));
            }
            case "login":
                return login(req);
            case "sync_contacts":
                return syncContacts(req);
            case "get_profile": {
                JSONObject user = userById(req.optString("userid"));
                if (user == null) {
                    return fail("2", "Account does not exist");
                }
                JSONObject m = memberOf(user);
                return ok().put("userid", user.optString("userid")).put("nickname", user.optString("nickname"))
                        .put("name", m == null ? user.optString("nickname") : m.optString("name"))
                        .put("mobile", m == null ? "" : m.optString("mobile"))
                        .put("enter_code", user.optString("enter_code")).put("position", m == null ? "" : m.optString("position"));
            }
            case "get_recommend_attention": {
                JSONArray list = new JSONArray();
                JSONObject user = findUser("0", req.optString("mobile"));
                JSONObject company = user == null ? null : company(user.optString("enter_code"));
                JSONArray members = company == null ? new JSONArray() : company.optJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject m = members.getJSONObject(i);
                    if (!m.optString("empid").equals(user.optString("empid"))) {
                        list.put(new JSONObject().put("enter_code", company.optString("enter_code")).put("empid", m.optString("empid")));
                    }
                }
                return ok().put("list", list);
            }
            case "get_nickname": {
                JSONObject user = findUser("0", req.optString("mobile"));
                return user == null ? fail("2", "Account does not exist") : ok().put("nickname", user.optString("nickname"));
            }
            case "get_me_menu":
                return ok().put("list", seed.has("me_menu") ? seed.getJSONArray("me_menu") : new JSONArray());
            case "report_location": {
                String userId = tokens.get(req.optString("token"));
                if (userId == null || !userId.equals(req.optString("userid"))) {
                    return fail("9", "Not logged in");
                }
                locations.put(userId, new JSONObject().put("lat", req.optDouble("lat")).put("lng", req.optDouble("lng"))
                        .put("time", req.optString("time")));
                return ok();
            }
            default:
                for (Area a : areas) {
                    JSONObject answer = a.handle(action, req);
                    if (answer != null) {
                        return answer;
                    }
                }
                return null;
        }
    }

    /** The logged-in user of a request's token, or null. */
    String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---- login and contacts ----

    private JSONObject login(JSONObject req) throws Exception {
        String name = req.optString("username").trim();
        String password = req.optString("password");
        if (name.isEmpty() || password.isEmpty()) {
            return fail("1", "Account and password are required");
        }
        JSONObject user = findUser(req.optString("logintype", "0"), name);
        if (user == null) {
            return fail("2", "Account does not exist");
        }
        if ("aesbase64".equals(req.optString("enctype"))) {
            password = aesDecrypt(password);
        }
        String right = user.optString("password");
        if (password == null || !(password.equals(right) || password.equalsIgnoreCase(md5Hex(right)))) {
            return fail("3", "Wrong password");
        }
        JSONObject m = memberOf(user);
        String mobile = m == null ? user.optString("mobile") : m.optString("mobile");
        if (mobile.isEmpty()) {
            return fail("7", "A mobile number must be bound to this account");
        }
        if (!req.optString("nickname").isEmpty()) {
            user.put("nickname", req.optString("nickname"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.values().remove(user.optString("userid"));
        tokens.put(token, user.optString("userid"));
        return ok().put("userid", user.optString("userid")).put("mobile", mobile)
                .put("jid", mobile)
                .put("enter_code", user.optString("enter_code")).put("token", token).put("syncstate", "0")
                .put("nickname", user.optString("nickname")).put("name", m == null ? user.optString("nickname") : m.optString("name"));
    }

    private JSONObject syncContacts(JSONObject req) throws Exception {
        String userId = tokens.get(req.optString("token"));
        if (userId == null || !userId.equals(req.optString("userid"))) {
            return fail("9", "Not logged in");
        }
        JSONArray orgs = new JSONArray(), depts = new JSONArray(), members = new JSONArray();
        JSONObject company = company(userById(userId).optString("enter_code"));
        boolean full = "0".equals(req.optString("syncstate")) || !synced.containsKey(userId);
        if (company != null && full) {
            String code = company.optString("enter_code"), enterName = company.optString("enter_name");
            orgs.put(new JSONObject().put("enter_code", code).put("enter_name", enterName)
                    .put("real_name", company.optString("real_name")).put("additional", ""));
            Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
            JSONArray ds = company.optJSONArray("depts");
            JSONArray ms = company.optJSONArray("members");
            for (int i = 0; i < ds.length(); i++) {
                JSONObject d = ds.getJSONObject(i);
                int n = 0;
                for (int j = 0; j < ms.length(); j++) {
                    n += d.optString("deptid").equals(ms.getJSONObject(j).optString("deptid")) ? 1 : 0;
                }
                byId.put(d.optString("deptid"), d);
                depts.put(new JSONObject(d.toString()).put("enter_code", code).put("mem_num", n));
            }
            for (int j = 0; j < ms.length(); j++) {
                JSONObject m = new JSONObject(ms.getJSONObject(j).toString());
                JSONObject d = byId.get(m.optString("deptid"));
                m.put("enter_code", code).put("enter_name", enterName).put("enterid", company.optString("enterid"))
                        .put("deptname", d.optString("deptname")).put("deptab", d.optString("deptab"))
                        .put("parentid", d.optString("parentid")).put("deptseq", d.optString("deptseq"))
                        .put("fax", m.optString("fax")).put("op", "1").put("visible", "1");
                members.put(m);
            }
        }
        synced.put(userId, true);
        return ok().put("orgs", orgs).put("depts", depts).put("members", members);
    }

    /** By work number (logintype "1"), else by account name or mobile ("+86"/"0086" ignored). */
    JSONObject findUser(String loginType, String name) {
        String n = name == null ? "" : name.replace(" ", "").replace("-", "").trim();
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        }
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            JSONObject m = memberOf(u);
            boolean match = "1".equals(loginType) ? n.equals(u.optString("empid"))
                    : n.equalsIgnoreCase(u.optString("account")) || n.equals((m != null ? m : u).optString("mobile"));
            if (!n.isEmpty() && match) {
                return u;
            }
        }
        return null;
    }

    JSONObject userById(String userId) {
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("userid").equals(userId)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    JSONObject company(String code) {
        JSONArray cs = seed.optJSONArray("companies");
        for (int i = 0; i < cs.length(); i++) {
            if (cs.optJSONObject(i).optString("enter_code").equals(code)) {
                return cs.optJSONObject(i);
            }
        }
        return null;
    }

    JSONObject memberOf(JSONObject user) {
        JSONObject c = company(user.optString("enter_code"));
        JSONArray ms = c == null ? new JSONArray() : c.optJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
            if (ms.optJSONObject(i).optString("empid").equals(user.optString("empid"))) {
                return ms.optJSONObject(i);
            }
        }
        return null;
    }

    /** The seed's addresses with {url}, {host} and {port} filled in. */
    JSONObject addresses() throws Exception {
        JSONObject src = seed.optJSONObject("addresses"), out = new JSONObject();
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String k = it.next();
            out.put(k, src.optString(k).replace("{url}", url).replace("{host}", "127.0.0.1")
                    .replace("{port}", String.valueOf(port())));
        }
        return out;
    }

    // ---- helpers ----

    static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "0").put("desc", "");
    }

    static JSONObject fail(String status, String desc) {
        try {
            return new JSONObject().put("status", status).put("desc", desc);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's StringUtils2.encrypt reversed: AES/CBC/PKCS5, key = AppConfig.ENCRYPT_KEY's first 16 bytes, IV = key. */
    private static String aesDecrypt(String base64) {
        try {
            byte[] k = new byte[16];
            byte[] kb = unnamed.AppConfig.ENCRYPT_KEY.getBytes("UTF-8");
            System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return new String(c.doFinal(Base64.getDecoder().decode(base64.trim())), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readSeed() throws Exception {
        String prop = System.getProperty("backend.seed");
        if (prop != null) {
            return readAll(new FileInputStream(prop));
        }
        return readData("seed.json");
    }

    /** A data file of stubs/backend (an area's seed). */
    static byte[] readData(String name) throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
        return readAll(in != null ? in : new FileInputStream(new File("stubs/backend/" + name)));
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
