// Backend stand-in, web part: the test pages of the web container (/web/...), the FastDFS file server
// (/fdfs/upload, /fdfs/<path>) and the cached-form upload of CacheDataUploadService (/cache_upload).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebArea implements BackendServer.Area {
    /** FastDFS files: path under /fdfs/ -> bytes. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Cached-form uploads as received: {query, entries: [zip entry names]}. */
    private final List<JSONObject> uploads = new CopyOnWriteArrayList<JSONObject>();

    WebArea(BackendServer server) {
        server.context("/web/", this::page);
        server.context("/fdfs/", this::fdfs);
        server.context("/cache_upload", this::cacheUpload);
    }

    @Override
    public JSONObject handle(String action, JSONObject req) {
        return null;
    }

    /**
     * /web/&lt;name&gt;.html: a page titled &lt;name&gt; that, once the JSApi bridge is ready, invokes the call
     * given in its hash ({"func","params"}) and shows the reply; /web/download/&lt;name&gt;: a file to
     * download; anything else: 404.
     */
    private void page(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/web/download/") && !name.isEmpty()) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
            send(ex, 200, "application/octet-stream", ("file " + name).getBytes("UTF-8"));
        } else if (name.endsWith(".html")) {
            String title = name.substring(0, name.length() - 5);
            String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                    + "<a href=\"" + title + "_next.html\">next</a><pre id=\"reply\"></pre><script>"
                    + "document.addEventListener('YixinJSBridgeReady', function () {"
                    + " var call = decodeURIComponent(location.hash.substring(1)); if (!call) { return; }"
                    + " call = JSON.parse(call);"
                    + " YixinJSBridge.invoke(call.func, call.params, function (r) {"
                    + " document.getElementById('reply').textContent = r.err_msg; }); });"
                    + "</script></body></html>";
            send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /** POST /fdfs/upload (multipart field "file") keeps the file and answers its id "group1/M00/&lt;n&gt;/&lt;name&gt;"; GET /fdfs/&lt;n&gt;/&lt;name&gt; gives it back. */
    private void fdfs(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().substring("/fdfs/".length());
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.equals("upload")) {
                byte[] body = BackendServer.readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                String text = new String(body, "ISO-8859-1");
                int head = text.indexOf("\r\n\r\n") + 4;
                int end = text.indexOf("\r\n" + boundary, head);
                int fn = text.indexOf("filename=\"");
                String name = text.substring(fn + 10, text.indexOf('"', fn + 10));
                String stored = (files.size() + 1) + "/" + name;
                files.put(stored, text.substring(head, end).getBytes("ISO-8859-1"));
                send(ex, 200, "text/plain", ("group1/M00/" + stored).getBytes("UTF-8"));
                return;
            }
            byte[] file = files.get(path);
            if (file != null) {
                send(ex, 200, "application/octet-stream", file);
                return;
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("bad upload: " + e).getBytes("UTF-8"));
            return;
        }
        send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    /** POST /cache_upload?id&amp;mobile&amp;appid&amp;fncode&amp;itemid with a zip body: kept, answered &lt;result&gt;ok&lt;/result&gt;; GET lists what was kept. */
    private void cacheUpload(HttpExchange ex) throws java.io.IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                JSONArray entries = new JSONArray();
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(BackendServer.readAll(ex.getRequestBody())));
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    entries.put(e.getName());
                }
                uploads.add(new JSONObject().put("query", ex.getRequestURI().getRawQuery()).put("entries", entries));
                send(ex, 200, "text/xml", "<result>ok</result>".getBytes("UTF-8"));
            } else {
                send(ex, 200, "application/json", new JSONArray(uploads).toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("bad upload: " + e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
