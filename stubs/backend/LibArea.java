// Stand-in for the log-upload (analytics) server and the photo server of head images: LIB's part of the backend stand-in.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /analytics/upload?...&amp;filename=NAME with the log file as the body: kept under its name,
 * answered {status:"0"}. GET /photo/MOBILE: the head image of a seeded member, 404 for others.
 */
public class LibArea implements BackendServer.Area {
    private final BackendServer server;
    private final byte[] head;
    /** The uploaded log files by name. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    LibArea(BackendServer server) throws Exception {
        this.server = server;
        head = BackendServer.readData("lib_head.png");
        server.context("/analytics/upload", this::upload);
        server.context("/photo/", this::photo);
    }

    @Override
    public JSONObject handle(String action, JSONObject req) {
        return null;
    }

    private void upload(HttpExchange ex) {
        try {
            byte[] body = BackendServer.readAll(ex.getRequestBody());
            String name = null;
            for (String pair : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("filename=")) {
                    name = pair.substring("filename=".length());
                }
            }
            JSONObject answer;
            if (!"POST".equals(ex.getRequestMethod()) || name == null || name.isEmpty() || body.length == 0) {
                answer = BackendServer.fail("1", "A file and its name are required");
            } else {
                uploads.put(name, body);
                answer = BackendServer.ok();
            }
            send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes());
        }
    }

    private void photo(HttpExchange ex) {
        String mobile = ex.getRequestURI().getPath().substring("/photo/".length());
        send(ex, isMember(mobile) ? 200 : 404, "image/png", isMember(mobile) ? head : new byte[0]);
    }

    private boolean isMember(String mobile) {
        JSONArray companies = server.seed.optJSONArray("companies");
        for (int i = 0; companies != null && i < companies.length(); i++) {
            JSONArray members = companies.optJSONObject(i).optJSONArray("members");
            for (int j = 0; members != null && j < members.length(); j++) {
                if (mobile.equals(members.optJSONObject(j).optString("mobile"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
