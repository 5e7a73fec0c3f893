/*
 * Glide data fetcher that serves a DownloadTarget from local storage, downloading it over HTTP
 * first when no file exists at its path. loadStream checks for the saved file. Otherwise
 * downloadToFile opens the connection, compares sizes, checks the status and passes the body to
 * writeStream, which copies it to the path, and loadStream then opens that file. The opened stream
 * is kept in a field so that cleanup can close it once Glide is done. Failures caught inside
 * downloadToFile are logged, and loadStream then returns null.
 */
package unnamed;

import android.os.Environment;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadFetcher implements DataFetcher {
    private final DownloadTarget target;
    private InputStream stream;
    private volatile boolean cancelled;

    @Override
    public Object loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public FileDownloadFetcher(DownloadTarget target) {
        this.target = target;
    }

    public InputStream loadStream(Priority priority) throws Exception {

        // A file already present at the path is served as is, with no size check and no network
        // access.
        File savedFile = new File(target.path);

        if (savedFile.exists()) {

            stream = new FileInputStream(target.path);
            return stream;

        }

        // False means the download failed or the server did not answer 200.
        if (!downloadToFile()) {

            return null;

        }

        stream = new FileInputStream(target.path);
        return stream;

    }

    @Override
    public void cleanup() {
        // Close errors are ignored. The field is always reset, so a second cleanup does nothing.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {

        } finally {
            stream = null;
        }
    }

    @Override
    public String getId() {
        // Glide keys its caches on this id, so targets that share an id share cached results.
        return target.id;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private boolean downloadToFile() {

        String loadPath = target.url; // 下载地址
        String savePath = target.path; // 保存地址

        File file = new File(savePath);
        File path = file.getParentFile();
        String fileName = file.getName();

        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {

            URL url = new URL(loadPath);

            conn = (HttpURLConnection) url.openConnection();

            // Both timeouts are 60 seconds. Exceeding either throws, and the catch below turns
            // that into false.
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);

            conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");

            // HttpURLConnection throws an IOException here for error statuses, which also ends in
            // the catch.
            inStream = conn.getInputStream();

            // getContentLength returns -1 when the server sends no length, so an existing file
            // never matches it in that case.
            int filesize = conn.getContentLength();

            Logger.info(AppConstants.DOWNLOAD_TAG, "fileName=" + fileName + ";filesize=" + filesize);

            if (!path.exists() && !path.isDirectory()) {

                path.mkdirs();

            }

            if (file.exists()) { // 若文件已经存在，则不复制

                // A file whose length equals the announced size counts as complete. A file with
                // any other length is deleted and downloaded again.
                if (file.length() == filesize) {

                    Logger.info(AppConstants.DOWNLOAD_TAG, "The file has already exists.");
                    return true;

                } else {

                    Logger.info(AppConstants.DOWNLOAD_TAG, "The file has already exists, but size=" + file.length() + ";filesize=" + filesize);
                    file.delete();

                }

            }

            // 返回值不为200时，取信息失败
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {

                return false;

            }

            // The body is written only after the 200 check, so an error page is never saved as the
            // image.
            writeStream(inStream);
            return true;

        } catch (Exception e) {

            Logger.error(AppConstants.DOWNLOAD_TAG, e.getMessage(), e);
            return false;

        } finally {
            // 关闭输入流
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ex) {
                    Logger.error(AppConstants.DOWNLOAD_TAG, ex.getMessage(), ex);
                }
            }
            // 关闭HttpURLConnection
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    Logger.error(AppConstants.DOWNLOAD_TAG, ex.getMessage(), ex);
                }
            }

        }
    }

    private void writeStream(InputStream inStream) {

        String sdState = Environment.getExternalStorageState();

        // Nothing is written unless external storage reports MEDIA_MOUNTED.
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {

            File file = new File(target.path);

            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(file);

                // Copies in 2048-byte chunks until read returns -1 at the end of the body.
                byte[] buffer = new byte[2048];
                int len = 0;

                while ((len = inStream.read(buffer)) != -1) {

                    fos.write(buffer, 0, len);

                }

                fos.flush();
                fos.close();

            } catch (FileNotFoundException e) {

                // When the FileOutputStream cannot be created, fos stays null and no file is made.
                Logger.error(AppConstants.DOWNLOAD_TAG, e.getMessage(), e);

            } catch (IOException e) {

                // Write errors are logged and the partial file is removed. downloadToFile still
                // returns true, and loadStream then fails to find the file.
                Logger.error(AppConstants.DOWNLOAD_TAG, e.getMessage(), e);
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        Logger.error(AppConstants.DOWNLOAD_TAG, ex.getMessage(), ex);
                    }
                }
                file.delete();

            }

        } else {

            Logger.info(AppConstants.DOWNLOAD_TAG, "NO SDCard.");

        }

    }

}
