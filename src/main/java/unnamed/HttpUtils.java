package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP helpers. */
public class HttpUtils {

    /** POSTs the stream (closed afterwards) as the body and returns the reply as UTF-8 text. */
    public static String upload(String url, InputStream in) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            InputStream reply = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((n = reply.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            reply.close();
            return bytes.toString("UTF-8");
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
