package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a url to a file on a background thread and reports success to the callback (on that thread). */
public class ImageDownloader {

    public interface DownloadCallback {
        void onDownloaded(boolean isSuccess);
    }

    public void download(final String url, final String path, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = save(url, new File(path));
                if (callback != null) callback.onDownloaded(ok);
            }
        }).start();
    }

    static boolean save(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
            }
            in.close();
            return file.length() > 0;
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            file.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
