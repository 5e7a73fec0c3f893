/*
 * Performs a BaseRequest2 over HttpURLConnection and packs the status, body and headers into an
 * HttpResponse. performRequest copies the request's parameter map and optionally rewrites the URL.
 * It then opens and configures the connection via createConnection and adds the map as request
 * headers. Next, applyMethod sets the verb and writes any body, and only then is the response code
 * read. Reading the body falls back to the error stream, so error replies still return their
 * content. HTTPS connections get the injected SSLSocketFactory or, if none was given, a new
 * TlsSocketFactory.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpUrlStack implements HttpStack {

    /**
     * Optional; when null, request URLs are used unchanged.
     */
    private final UrlRewriter urlRewriter;
    /**
     * Optional; when null, each HTTPS connection gets its own new TlsSocketFactory.
     */
    private final SSLSocketFactory sslSocketFactory;

    public interface UrlRewriter {
        /**
         * Returns a URL to use instead of the provided one, or null to indicate this URL should not
         * be used at all.
         */
        public String rewrite(String originalUrl);
    }

    public HttpUrlStack() {
        this(null);
    }

    public HttpUrlStack(UrlRewriter urlRewriter) {
        this(urlRewriter, null);
    }

    public HttpUrlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        this.urlRewriter = urlRewriter;
        this.sslSocketFactory = sslSocketFactory;
    }

    private HttpURLConnection createConnection(URL url, BaseRequest2<?> request) throws IOException {
        // Goes through the overridable openConnection, so a subclass can supply the connection
        // object.
        HttpURLConnection connection = openConnection(url);
        // 这里设置请求超时和读取超时时间一样
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        // With caching off, every call reaches the server instead of a stored reply.
        connection.setUseCaches(false); // 设置cache
        connection.setDoInput(true);
        // The cast to HttpsURLConnection depends on this protocol check. Plain http connections
        // keep the default socket setup.
        if ("https".equals(url.getProtocol())) {
            if (sslSocketFactory!= null){
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            } else {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());
            }
        }
        return connection;
    }

    /**
     * GET POST PUT DELETE
     */
    private static void applyMethod(HttpURLConnection connection, BaseRequest2<?> request) throws IOException {
        // Codes map 0 to GET, 1 to POST, 2 to PUT and 3 to DELETE. Only POST and PUT write a body.
        // Any other code throws before a body is written.
        int method = request.getMethod();
        switch (method) {
            case 0: {
                connection.setRequestMethod("GET");
                break;
            }
            case 1: {
                connection.setRequestMethod("POST");
                writeBody(connection, request);
                break;
            }
            case 2: {
                connection.setRequestMethod("PUT");
                writeBody(connection, request);
                break;
            }
            case 3: {
                connection.setRequestMethod("DELETE");
                break;
            }
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static byte[] readResponseBody(HttpURLConnection connection) throws IOException {
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            // http 500和http404会出现异常
            in = connection.getErrorStream();
        }
        // getErrorStream returns null when there is no error body, and that case yields an empty
        // array rather than null.
        if (in == null) {
            return new byte[0];
        }
        byte[] buffer = new byte[1024];
        int count;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 1 KB chunks until read returns -1. The input stream is closed even if a read
        // throws.
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } finally {
            in.close();
        }
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    private static void writeBody(HttpURLConnection connection, BaseRequest2<?> request) throws IOException {
        byte[] body = request.getBody();
        // A null body leaves doOutput off and adds no Content-Type, so a POST or PUT without a
        // body sends headers only.
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", request.getBodyContentType());
            // Opening the output stream commits the request headers, so the Content-Type must be
            // added before this line.
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }

    protected HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpResponse performRequest(BaseRequest2<?> request) throws IOException {
        String url = request.getUrl();
        HashMap<String, String> map = new HashMap<String, String>();
        // The parameter map is copied here and sent below as request headers, not as a query
        // string or body.
        map.putAll(request.getParams());
        // Url重写
        if (urlRewriter != null) {
            String rewritten = urlRewriter.rewrite(url);
            // A null rewrite blocks the request with an IOException. RequestPerformer reports that
            // as a NetworkException because no response exists yet.
            if (rewritten == null) {
                throw new IOException("URL blocked by rewriter: " + url);
            }
            url = rewritten;
        }
        URL parsedUrl = new URL(url);
        HttpURLConnection connection = createConnection(parsedUrl, request);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }
        // Must follow the header loop: applyMethod may open the output stream, after which headers
        // can no longer be added.
        applyMethod(connection, request);
        int responseCode = connection.getResponseCode();
        // getResponseCode returns -1 when the reply carries no valid HTTP status line.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        byte[] responseContents = readResponseBody(connection);
        // Case-insensitive keys let callers find a header whatever capitalisation the server used.
        Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection stores the status line under a null key, which is skipped here.
            // For repeated headers only the first value is kept.
            if (entry.getKey() != null) {
                responseHeaders.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return new HttpResponse(responseCode, responseContents, responseHeaders);
    }

}
