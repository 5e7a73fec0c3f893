// Stand-in for the friend-circle (blog) server: posts, shares, feeds, likes, comments and deleting, plus the photo files; in-memory, seeded from fc.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Blog actions: put_user_blog (2.0 answers {response:{result}}, 3.0 {status, feedId}), share_user_blog
 * ({response:{result, object: feed id}}), get_user_blog (newest first, pageNo/pageSize, scope "my" = the
 * phone's own), send_message with message_class "blog" (key like/unlike/comment on feed message_id),
 * query_blog_flag (flag = feed id, blogId = the user deleting it: only the poster may). Feed photos
 * ("fc/<name>") are served under /photo/fc/ (GET, beside the head images of /photo/) and stored there by PUT.
 */
public class FcArea implements BackendServer.Area {
    private final BackendServer server;
    private final List<JSONObject> blogs = new ArrayList<JSONObject>(); // newest first
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger ids = new AtomicInteger(100);

    public FcArea(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = new JSONObject(new String(BackendServer.readData("fc.json"), "UTF-8").replace("{url}", server.url()));
        JSONArray bs = seed.getJSONArray("blogs");
        long now = System.currentTimeMillis();
        for (int i = 0; i < bs.length(); i++) {
            JSONObject b = bs.getJSONObject(i);
            b.put("createTime", String.valueOf(now - b.optLong("minutesAgo") * 60000L)).remove("minutesAgo");
            blogs.add(b);
            JSONArray photos = b.optJSONArray("photoList");
            for (int j = 0; photos != null && j < photos.length(); j++) {
                String src = photos.getJSONObject(j).getString("src");
                files.put(src, png(src.hashCode()));
            }
        }
        server.context("/photo/fc/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serveFile(ex);
            }
        });
    }

    @Override
    public JSONObject handle(String action, JSONObject req) throws Exception {
        switch (action) {
            case "put_user_blog":
                return post(req);
            case "share_user_blog":
                return share(req);
            case "get_user_blog":
                return feed(req);
            case "send_message":
                return "blog".equals(req.optString("message_class")) ? feedback(req) : null;
            case "query_blog_flag":
                return delete(req.optString("flag"), req.optString("blogId"));
            default:
                return null;
        }
    }

    /** The poster's user id, from the phone the app sends. */
    private String userOf(String phone) {
        JSONObject user = server.findUser("0", phone);
        return user == null ? null : user.optString("userid");
    }

    /** The user's mobile: the company member's, as the login answers it. */
    private String mobileOf(String userId) {
        JSONObject user = server.userById(userId);
        JSONObject m = user == null ? null : server.memberOf(user);
        return m != null ? m.optString("mobile") : user == null ? "" : user.optString("mobile");
    }

    private JSONObject post(JSONObject req) throws Exception {
        boolean v3 = "3.0".equals(req.optString("version"));
        String userId = userOf(req.optString("phone"));
        if (userId == null) {
            return v3 ? BackendServer.fail("2", "Account does not exist") : legacy("2", null);
        }
        JSONObject b = newBlog(userId, req.optString("phone"), "1");
        b.put("detail", req.optString("content")).put("resType", req.optString(v3 ? "resType" : "type", "blog"))
                .put("videos", req.optString("videos"));
        JSONArray photos = new JSONArray();
        for (String s : req.optString("streams").split(",")) {
            if (s.trim().length() > 0) {
                photos.put(new JSONObject().put("src", s.trim()).put("small", s.trim()).put("mid", s.trim()));
            }
        }
        b.put("photoList", photos);
        JSONObject place = req.optJSONObject("locationDetail");
        if (place != null) {
            b.put("locationDetail", place).put("location", place.optString("locationContent"));
        }
        add(b);
        return v3 ? BackendServer.ok().put("feedId", b.getString("id")) : legacy("0", null);
    }

    private JSONObject share(JSONObject req) throws Exception {
        String userId = userOf(req.optString("phone"));
        if (userId == null) {
            return legacy("2", null);
        }
        JSONObject b = newBlog(userId, req.optString("phone"), "2");
        b.put("detail", req.optString("myContent")).put("shareContent", req.optString("shareContent"))
                .put("link", req.optString("link")).put("icon", req.optString("icon"))
                .put("shareType", req.optString("shareType")).put("location", req.optString("location"))
                .put("resType", "blog");
        add(b);
        return legacy("0", b.getString("id"));
    }

    private JSONObject newBlog(String userId, String phone, String postType) throws Exception {
        return new JSONObject().put("id", "F" + ids.incrementAndGet()).put("userId", userId).put("mobile", phone)
                .put("postType", postType).put("createTime", String.valueOf(System.currentTimeMillis()))
                .put("commentList", new JSONArray()).put("feedLikeUserList", new JSONArray());
    }

    private synchronized void add(JSONObject blog) {
        blogs.add(0, blog);
    }

    private synchronized JSONObject feed(JSONObject req) throws Exception {
        String me = userOf(req.optString("phone"));
        int page = Math.max(1, parse(req.optString("pageNo"), 1));
        int size = Math.max(1, parse(req.optString("pageSize"), 10));
        List<JSONObject> seen = new ArrayList<JSONObject>();
        for (JSONObject b : blogs) {
            if (!"my".equals(req.optString("scope")) || b.optString("userId").equals(me)) {
                seen.add(b);
            }
        }
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(seen.size(), page * size); i++) {
            result.put(seen.get(i));
        }
        return legacy("0", new JSONObject().put("result", result));
    }

    private synchronized JSONObject feedback(JSONObject req) throws Exception {
        JSONObject b = find(req.optString("message_id"));
        String sender = req.optString("sender");
        if (b == null || server.userById(sender) == null) {
            return legacy("1", null);
        }
        String key = req.optString("key");
        if ("comment".equals(key)) {
            if (req.optString("message").trim().isEmpty()) {
                return legacy("1", null);
            }
            String to = req.optString("receiver");
            b.getJSONArray("commentList").put(new JSONObject().put("id", "C" + ids.incrementAndGet()).put("userId", sender)
                    .put("mobile", mobileOf(sender)).put("toMobile", to.equals(b.optString("userId")) ? "" : mobileOf(to))
                    .put("toUserId", to.equals(b.optString("userId")) ? "" : to).put("content", req.optString("message"))
                    .put("createTime", String.valueOf(System.currentTimeMillis())).put("feedId", b.getString("id")));
            return legacy("0", null);
        }
        JSONArray likes = b.getJSONArray("feedLikeUserList");
        for (int i = likes.length() - 1; i >= 0; i--) {
            if (sender.equals(likes.getJSONObject(i).optString("userId"))) {
                likes.remove(i);
            }
        }
        if ("like".equals(key)) {
            likes.put(new JSONObject().put("userId", sender).put("phone", mobileOf(sender)).put("feedId", b.getString("id"))
                    .put("nickname", server.userById(sender).optString("nickname")));
        } else if (!"unlike".equals(key)) {
            return legacy("1", null);
        }
        return legacy("0", null);
    }

    private synchronized JSONObject delete(String feedId, String userId) throws Exception {
        JSONObject b = find(feedId);
        if (b == null || !b.optString("userId").equals(userId)) {
            return legacy("1", null);
        }
        blogs.remove(b);
        return legacy("0", null);
    }

    private JSONObject find(String feedId) {
        for (JSONObject b : blogs) {
            if (b.optString("id").equals(feedId)) {
                return b;
            }
        }
        return null;
    }

    /** Synchronized access to the feed for checks: the blog with this id, or null. */
    public synchronized JSONObject blog(String feedId) {
        return find(feedId);
    }

    private static JSONObject legacy(String result, Object object) throws Exception {
        JSONObject response = new JSONObject().put("result", result);
        if (object != null) {
            response.put("object", object);
        }
        return new JSONObject().put("response", response);
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private void serveFile(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/photo/".length());
            int code = 200;
            byte[] out = new byte[0];
            if ("PUT".equals(ex.getRequestMethod())) {
                files.put(name, BackendServer.readAll(ex.getRequestBody()));
            } else if (files.containsKey(name)) {
                out = files.get(name);
            } else {
                code = 404;
            }
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** A 16x16 PNG of one colour, for a seeded photo. */
    private static byte[] png(int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes("US-ASCII");
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
