// Stand-in for the app server's contacts part (CONTACTS): contact detail, registration, top contacts, circle rooms, public accounts, the customer directory, the network query and album files.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * JSON actions get_contact_detail, query_reg_status, query_top_contact, set_top_contact,
 * get_domain_photos (1.0 reply {response:{result, object}}), query_circles, query_public_accounts,
 * search_public_accounts, list_customer_dept, get_operate_authority, add_customer_info,
 * upd_customer_info; POST /network_query ({mobile} -> {status "200", network}); GET /album/FILE (a
 * PNG of a seeded album photo). State (top contacts, customers) lives in memory, seeded from
 * contacts.json and the companies of seed.json.
 */
public class ContactsArea implements BackendServer.Area {
    private final BackendServer server;
    private final JSONObject data;
    final Map<String, Set<String>> topContacts = new ConcurrentHashMap<String, Set<String>>(); // userid -> mobiles
    private int nextCustomer = 100;

    public ContactsArea(BackendServer server) throws Exception {
        this.server = server;
        data = new JSONObject(new String(BackendServer.readData("contacts.json"), "UTF-8"));
        server.context("/network_query", this::networkQuery);
        server.context("/album/", this::album);
    }

    @Override
    public synchronized JSONObject handle(String action, JSONObject req) throws Exception {
        switch (action) {
            case "get_contact_detail": {
                JSONObject m = member(req.optString("mobile"));
                if (m == null) {
                    return BackendServer.fail("2", "No such contact");
                }
                JSONObject company = server.company(m.optString("enter_code"));
                JSONArray items = new JSONArray()
                        .put(new JSONObject().put("name", "Company").put("content", company.optString("enter_name")))
                        .put(new JSONObject().put("name", "Department").put("content", deptName(company, m.optString("deptid"))));
                boolean self = m.optString("mobile").equals(req.optString("username"));
                return BackendServer.ok().put("detail_status", self ? 0 : 1).put("items", items);
            }
            case "query_reg_status": {
                JSONArray list = new JSONArray();
                JSONArray mobiles = req.optJSONArray("mobiles");
                for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
                    String mobile = mobiles.optString(i);
                    list.put(new JSONObject().put("mobile", mobile).put("status", server.findUser("0", mobile) != null ? "1" : "0"));
                }
                return BackendServer.ok().put("list", list);
            }
            case "query_top_contact": {
                JSONObject user = server.findUser("0", req.optString("username"));
                if (user == null) {
                    return BackendServer.fail("2", "Unknown user");
                }
                return BackendServer.ok().put("value", tops(user).contains(req.optString("mobile")) ? "1" : "0");
            }
            case "set_top_contact": {
                JSONObject user = server.findUser("0", req.optString("username"));
                JSONArray members = req.optJSONArray("members");
                String flag = req.optString("flag");
                if (user == null || members == null || members.length() == 0) {
                    return BackendServer.fail("2", "Bad parameters");
                }
                if (!"0".equals(flag) && !"1".equals(flag)) {
                    return BackendServer.fail("3", "Bad operation");
                }
                Set<String> tops = tops(user);
                for (int i = 0; i < members.length(); i++) {
                    String mobile = members.getJSONObject(i).optString("mobile");
                    if ("1".equals(flag) && member(mobile) != null) {
                        tops.add(mobile);
                    } else if ("0".equals(flag)) {
                        tops.remove(mobile);
                    }
                }
                JSONArray list = new JSONArray();
                for (String mobile : tops) {
                    JSONObject m = member(mobile);
                    list.put(new JSONObject().put("mobile", mobile).put("name", m.optString("name"))
                            .put("position", m.optString("position")));
                }
                return BackendServer.ok().put("list", list);
            }
            case "get_domain_photos": {
                JSONObject m = member(req.optString("mobile"));
                JSONArray files = m == null ? null : companyData(m.optString("enter_code")).optJSONObject("albums").optJSONArray(m.optString("mobile"));
                JSONArray photos = new JSONArray();
                for (int i = 0; files != null && i < files.length(); i++) {
                    photos.put(new JSONObject().put("url", files.getString(i)).put("small", files.getString(i)).put("mid", files.getString(i)));
                }
                return new JSONObject().put("response", new JSONObject().put("result", m == null ? "1" : "0").put("object", photos));
            }
            case "query_circles": {
                JSONArray list = new JSONArray();
                JSONArray circles = companyData(req.optString("enter_code")).optJSONArray("circles");
                for (int i = 0; circles != null && i < circles.length(); i++) {
                    if (circles.getJSONObject(i).optString("parentId").equals(req.optString("parentid"))) {
                        list.put(circles.getJSONObject(i));
                    }
                }
                return BackendServer.ok().put("list", list);
            }
            case "query_public_accounts": {
                JSONObject user = server.findUser("0", req.optString("username"));
                String code = req.optString("industry_code");
                JSONArray list = new JSONArray();
                JSONArray all = data.getJSONArray("public_accounts");
                for (int i = 0; i < all.length(); i++) {
                    if (code.isEmpty() || code.equals(all.getJSONObject(i).optString("industry_code"))) {
                        list.put(account(all.getJSONObject(i), user));
                    }
                }
                return BackendServer.ok().put("industry", data.getJSONArray("industries")).put("data", list);
            }
            case "search_public_accounts": {
                JSONObject user = server.findUser("0", req.optString("username"));
                String keyword = req.optString("keyword").toLowerCase();
                JSONArray list = new JSONArray();
                JSONArray all = data.getJSONArray("public_accounts");
                for (int i = 0; i < all.length() && !keyword.isEmpty(); i++) {
                    if (all.getJSONObject(i).optString("pubaccount_name").toLowerCase().contains(keyword)) {
                        list.put(account(all.getJSONObject(i), user));
                    }
                }
                return BackendServer.ok().put("data", list);
            }
            case "list_customer_dept": {
                JSONObject company = server.company(req.optString("enter_code"));
                if (company == null) {
                    return BackendServer.fail("2", "Unknown company");
                }
                String dept = req.optString("dept_id");
                JSONArray depts = new JSONArray();
                JSONArray ds = company.getJSONArray("depts");
                for (int i = 0; i < ds.length(); i++) {
                    if (ds.getJSONObject(i).optString("parentid").equals(dept)) {
                        depts.put(new JSONObject().put("dept_id", ds.getJSONObject(i).optString("deptid"))
                                .put("dept_name", ds.getJSONObject(i).optString("deptname")).put("parent_id", dept));
                    }
                }
                String flag = manager(req) ? "M" : "R";
                JSONArray customers = new JSONArray();
                JSONArray cs = companyData(company.optString("enter_code")).getJSONArray("customers");
                for (int i = 0; i < cs.length(); i++) {
                    if (cs.getJSONObject(i).optString("dept_id").equals(dept)) {
                        customers.put(new JSONObject(cs.getJSONObject(i).toString()).put("operate_flag", flag));
                    }
                }
                return BackendServer.ok().put("dept_list", depts).put("customer_list", customers);
            }
            case "get_operate_authority":
                return BackendServer.ok().put("operate_flag", manager(req) ? "M" : "R");
            case "add_customer_info":
            case "upd_customer_info": {
                if (!manager(req)) {
                    return BackendServer.fail("4", "No authority");
                }
                if (req.optString("client_name").trim().isEmpty()) {
                    return BackendServer.fail("2", "The name is required");
                }
                JSONArray cs = companyData(req.optString("enter_code")).getJSONArray("customers");
                JSONObject c = null;
                if ("upd_customer_info".equals(action)) {
                    for (int i = 0; i < cs.length() && c == null; i++) {
                        c = cs.getJSONObject(i).optString("client_id").equals(req.optString("client_id")) ? cs.getJSONObject(i) : null;
                    }
                    if (c == null) {
                        return BackendServer.fail("3", "No such customer");
                    }
                } else {
                    c = new JSONObject().put("client_id", "C" + (nextCustomer++));
                    cs.put(c);
                }
                for (String k : new String[] {"client_name", "client_nickname", "client_sex", "mphone", "email", "dept_id"}) {
                    if (req.has(k)) {
                        c.put(k, req.optString(k));
                    }
                }
                return BackendServer.ok().put("client_id", c.optString("client_id"));
            }
            default:
                return null;
        }
    }

    private boolean manager(JSONObject req) throws Exception {
        JSONArray managers = companyData(req.optString("enter_code")).optJSONArray("customer_managers");
        for (int i = 0; managers != null && i < managers.length(); i++) {
            if (managers.optString(i).equalsIgnoreCase(req.optString("operator"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject account(JSONObject a, JSONObject user) throws Exception {
        JSONArray attended = user == null ? null : data.getJSONObject("attended").optJSONArray(user.optString("userid"));
        boolean attend = false;
        for (int i = 0; attended != null && i < attended.length(); i++) {
            attend |= attended.optString(i).equals(a.optString("pubaccount_id"));
        }
        return new JSONObject(a.toString()).put("is_attend", attend ? "1" : "0");
    }

    private Set<String> tops(JSONObject user) {
        return topContacts.computeIfAbsent(user.optString("userid"), k -> new LinkedHashSet<String>());
    }

    private JSONObject companyData(String enterCode) throws Exception {
        JSONObject c = data.getJSONObject("companies").optJSONObject(enterCode);
        return c != null ? c : new JSONObject().put("customers", new JSONArray()).put("albums", new JSONObject());
    }

    /** The member of a seeded company with that mobile (with its enter_code), or null. */
    private JSONObject member(String mobile) throws Exception {
        JSONArray cs = server.seed.optJSONArray("companies");
        for (int i = 0; i < cs.length(); i++) {
            JSONArray ms = cs.getJSONObject(i).optJSONArray("members");
            for (int j = 0; j < ms.length(); j++) {
                if (ms.getJSONObject(j).optString("mobile").equals(mobile) && !mobile.isEmpty()) {
                    return new JSONObject(ms.getJSONObject(j).toString()).put("enter_code", cs.getJSONObject(i).optString("enter_code"));
                }
            }
        }
        return null;
    }

    private static String deptName(JSONObject company, String deptId) throws Exception {
        JSONArray ds = company.optJSONArray("depts");
        for (int i = 0; i < ds.length(); i++) {
            if (ds.getJSONObject(i).optString("deptid").equals(deptId)) {
                return ds.getJSONObject(i).optString("deptname");
            }
        }
        return "";
    }

    private void networkQuery(HttpExchange ex) {
        try {
            JSONObject req = new JSONObject(new String(BackendServer.readAll(ex.getRequestBody()), "UTF-8"));
            JSONObject m = member(req.optString("mobile"));
            String network = m == null ? null : companyData(m.optString("enter_code")).optJSONObject("networks").optString(m.optString("mobile"), null);
            JSONObject answer = new JSONObject().put("status", network == null ? "404" : "200").put("network", network == null ? "" : network);
            send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            send(ex, 400, "text/plain", new byte[0]);
        }
    }

    /** A seeded album photo: a solid square whose colour follows the file name. */
    private void album(HttpExchange ex) {
        String file = ex.getRequestURI().getPath().substring("/album/".length());
        try {
            boolean known = false;
            JSONArray cs = data.getJSONObject("companies").names();
            for (int i = 0; cs != null && i < cs.length(); i++) {
                known |= data.getJSONObject("companies").getJSONObject(cs.getString(i)).getJSONObject("albums").toString().contains("\"" + file + "\"");
            }
            if (!known) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((file.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } catch (Exception e) {
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
