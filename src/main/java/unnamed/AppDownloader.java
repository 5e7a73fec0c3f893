package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file by HTTP GET into a folder, under the URL's last path segment. An update goes
 * to "<name without extension>_temp" instead, which the caller renames when complete. While it
 * runs the URL is marked in AppFileCache; setRunning(false) stops it.
 */
public class AppDownloader {
	private final AppFileCache fileCache;
	private volatile boolean running = true;
	private volatile boolean finished;

	public AppDownloader(Context context) {
		fileCache = new AppFileCache(context);
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean download(String url, File dir, DownloadListener2 listener) throws IOException {
		return download(url, dir, listener, false);
	}

	public boolean download(String url, File dir, DownloadListener2 listener, boolean isUpdate) throws IOException {
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (isUpdate) {
			name = MoreAppManager.removeExtension(name) + "_temp";
		}
		dir.mkdirs();
		finished = false;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		fileCache.add(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				fileCache.remove(url);
				if (listener != null) {
					listener.onProgress(0, 2);
				}
				return false;
			}
			if (listener != null) {
				listener.onStart(conn.getContentLength());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				byte[] buf = new byte[8192];
				int n;
				while (running && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					if (listener != null) {
						listener.onProgress(n, 0);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!running) {
				fileCache.remove(url);
				return false;
			}
			return true;
		} catch (IOException e) {
			fileCache.remove(url);
			throw e;
		} finally {
			conn.disconnect();
		}
	}
}
