/*
 * Uploads cached form records for the signed-in user in the background. onStart starts one upload
 * thread at a time, guarded by the static running flag, and that thread runs uploadCachedFiles
 * over every record in an AppFormBgDao opened in onCreate. For each record it builds a folder
 * under external storage, writes the record's content there as a README, copies any listed media
 * into it, zips the folder beside itself and sends the zip with postCacheFile. A record is deleted
 * from the store only when the last post returns a non-null result.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.common.util.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.AppFormBg;
import unnamed.AppFormBgDao;
import unnamed.DateParser;
import unnamed.FileListParser;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.NetworkChecker;

/**
 * 用来数据缓存
 */
public class CacheDataUploadService extends BaseService {

    private static CacheDataUploadService instance;
    /**
     * Built once when the class loads, from the external storage root, the package name and
     * "oncon". For package p this gives <external>/p/oncon/, and cacheDirPath becomes
     * <external>/p/oncon/cacheDir.
     */
    private final static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + MyApplication.getInstance().getPackageName()
            + File.separator + "oncon" + File.separator;
    private final static String cacheDirPath = storageRoot + "cacheDir";

    AppFormBgDao cacheStore;
    /**
     * Static, so it guards the whole process. Only an onStart that finds it false starts an upload
     * thread; the thread sets it back to false when it is done.
     */
    static boolean running = false;
    NetworkChecker configChecker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        configChecker = new NetworkChecker(this);
        // The store is bound to the user id read here, so this instance reads and deletes records
        // for that user only.
        cacheStore = new AppFormBgDao(AccountManager.getInstance().getUserId());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (!running) {
            running = true;
            new Thread(new UploadRunnable()).start();
        }
    }

    class UploadRunnable implements Runnable {
        @Override
        public void run() {
            uploadCachedFiles();
            running = false;
        }
    }

    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * For each cached record the item's own folder under cacheDir is made first. Only after the
     * README is written are media copied, zipped and posted. A record whose last post is answered
     * is removed from the cache store. Any Throwable ends the whole loop, so one failing record
     * skips all later ones.
     */
    public void uploadCachedFiles() {
        try {
            Map<String, AppFormBg> appFormBgs = cacheStore.getAll();
            for (Map.Entry<String, AppFormBg> entry : appFormBgs.entrySet()) {
                AppFormBg appFormBg = entry.getValue();
                // mkdirs creates cacheDir and the record's folder together, so the two existence
                // checks below normally pass. If mkdirs fails, they skip the record.
                new File(buildCacheDirPath(appFormBg.itemId)).mkdirs();
                //确认本地上传缓存文件夹存在，并存储README
                if (FileUtils.exists(cacheDirPath)) {
                    // Each buildCacheDirPath call appends DateParser.formatNow() (the day), so
                    // these paths match unless the day changes in between.
                    if (FileUtils.exists(buildCacheDirPath(appFormBg.itemId))) {
                        // If writing the README fails, the record is skipped without being
                        // deleted, so it is tried again on a later start.
                        if (saveContent(appFormBg.content, buildReadmePath(appFormBg.appId, appFormBg.fnCode, appFormBg.itemId))) {
                            //向本地缓存读取信息
                            String path = appFormBg.attachment;
                            FileListParser parser = new FileListParser(path);
                            String uploaded = null;
                            // attachment is parsed as a JSON array of objects with filepath and
                            // filetype. Each entry with filetype "1", "2" or "3" copies one file,
                            // re-zips the whole folder and posts again. With three such entries,
                            // the folder is sent three times and uploaded keeps only the third
                            // answer. If every entry has another filetype, uploaded stays null and
                            // the record is kept. With no array or an empty one, only the README
                            // folder is zipped and posted once.
                            if (parser.getArray() != null && parser.getArray().length() > 0) {
                                JSONArray fileArray = parser.getArray();
                                for (int i = 0; i < fileArray.length(); i++) {
                                    JSONObject tempObj = fileArray.getJSONObject(i);
                                    String filePath = tempObj.getString("filepath");
                                    String filetype = tempObj.getString("filetype");
                                    if (filetype.equals("1")) {
                                        copyMediaToCache(1, filePath, buildCacheDirPath(appFormBg.itemId));
                                        ZipUtils.zip(buildCacheDirPath(appFormBg.itemId), cacheDirPath);
                                        uploaded = postCacheFile(buildCacheDirPath(appFormBg.itemId) + ".zip", appFormBg.fnCode, appFormBg.itemId);
                                    } else if (filetype.equals("2")) {
                                        copyMediaToCache(2, filePath, buildCacheDirPath(appFormBg.itemId));
                                        ZipUtils.zip(buildCacheDirPath(appFormBg.itemId), cacheDirPath);
                                        uploaded = postCacheFile(buildCacheDirPath(appFormBg.itemId) + ".zip", appFormBg.fnCode, appFormBg.itemId);
                                    } else if (filetype.equals("3")) {
                                        copyMediaToCache(3, filePath, buildCacheDirPath(appFormBg.itemId));
                                        ZipUtils.zip(buildCacheDirPath(appFormBg.itemId), cacheDirPath);
                                        uploaded = postCacheFile(buildCacheDirPath(appFormBg.itemId) + ".zip", appFormBg.fnCode, appFormBg.itemId);
                                    }
                                }
                            } else {
                                //压缩文件
                                ZipUtils.zip(buildCacheDirPath(appFormBg.itemId), cacheDirPath);
                                //上传文件到后台
                                uploaded = postCacheFile(buildCacheDirPath(appFormBg.itemId) + ".zip", appFormBg.fnCode, appFormBg.itemId);
                            }
                            // The last post carries the whole folder; once it is answered the record is sent.
                            if (uploaded != null) {
                                cacheStore.deleteItem(appFormBg.appId, appFormBg.fnCode, appFormBg.itemId);
                            }

                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * 向cacheDir中写readme
     */
    public boolean saveContent(String fileContent, String filePath) {
        // Returns true only when writeFile reports success. A null fileContent or any write error
        // is caught, logged as a warning and gives false.
        boolean result = false;
        try {
            byte[] content = fileContent.getBytes("UTF-8");
            result = FileUtils.writeFile(content, filePath, false);
        } catch (Throwable e) {
            Logger.warn(AppConstants.LOG_TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 向cacheDir中写媒体文件
     */
    public boolean copyMediaToCache(int filetype, String filePath, String Target) {
        // filetype 1, 2 and 3 resolve filePath under the photos, videos and voices folders of
        // storageRoot. Any other value copies nothing and returns false. uploadCachedFiles ignores
        // this result, so the zip and post go ahead with whatever the folder holds.
        boolean result = false;
        switch (filetype) {
            case 1:
                //照片
                result = FileUtils.copyFile(storageRoot + "photos" + File.separator + filePath, Target, true);
                break;
            case 2:
                //视频
                result = FileUtils.copyFile(storageRoot + "videos" + File.separator + filePath, Target, true);
                break;
            case 3:
                //音频
                result = FileUtils.copyFile(storageRoot + "voices" + File.separator + filePath, Target, true);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 产生readme文件存储路径
     */
    public String buildReadmePath(String appName, String fnCode, String itemId) {
        // uploadCachedFiles passes appId as appName. For example, appId "a1", fnCode "f2" and
        // itemId "9" give <item folder>/a1_f2_readme.txt.
        return buildCacheDirPath(itemId) + File.separator + appName + "_" + fnCode + "_readme" + ".txt";
    }

    /**
     * 产生存储路径
     *
     * @param itemId
     * @return
     */
    public String buildCacheDirPath(String itemId) {
        // The folder is named <mobile>_<itemId>_<DateParser.formatNow()>, so the same itemId maps
        // to a new folder whenever formatNow returns a new value. postCacheFile reads this path
        // plus ".zip".
        return cacheDirPath + File.separator + AccountManager.getInstance().getMobile() + "_" + itemId + "_" + DateParser.formatNow();
    }

    /**
     * Sends the file at filepath as the raw POST body to cacheUploadUrl, with id, mobile, appid,
     * fncode and itemid in the query string. It returns the text inside <result>…</result> of a
     * 200 reply. A missing file, a non-200 status, a body not wrapped that way, or any exception
     * gives null. For example, " <result>ok</result>\n" is trimmed and yields "ok", while
     * "<result></result>" yields an empty string that is not null.
     */
    public String postCacheFile(String filepath, String fncode, String itemid) {
        String result = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream os = null;
        FileInputStream fis = null;
        // The do-while(false) body runs once; break skips the whole request when the file does not
        // exist.
        do {
            File uploadFile = new File(filepath);
            if (uploadFile != null && !uploadFile.exists()) {
                break;
            }
            try {
                URL url = new URL(AppConstants.cacheUploadUrl + "?id=" + generateRequestId() + "&mobile=" + AccountManager.getInstance().getMobile() +
                        "&appid=" + AppConstants.APP_ID + "&fncode=" + fncode + "&itemid=" + itemid);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-type", "application/octet-stream");
                conn.setRequestProperty("Accept-Encoding", "gzip,   deflate");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                // Connecting and reading each wait up to 180000 ms, three minutes, and the upload
                // thread is blocked for that time.
                conn.setConnectTimeout(180000);
                conn.setReadTimeout(180000);
                byte[] b = new byte[1024];
                fis = new FileInputStream(uploadFile);
                os = conn.getOutputStream();
                int i = 0;
                // The file is copied into the request body 1024 bytes at a time. getResponseCode
                // then completes the exchange.
                while ((i = fis.read(b)) != -1) {
                    os.write(b, 0, i);
                }
                os.flush();
                int respcode = conn.getResponseCode();
                if (respcode == 200) {
                    in = conn.getInputStream();
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    byte[] bBuf = new byte[1024];
                    while ((i = in.read(bBuf)) != -1) {
                        bout.write(bBuf, 0, i);
                    }
                    bBuf = bout.toByteArray();
                    bout.close();
                    result = new String(bBuf, "UTF-8").trim();
                    // the result is formatted like: <result>xxxxxx</result>
                    if (result.startsWith("<result>") && result.endsWith("</result>")) {
                        result = result.substring("<result>".length(), result.lastIndexOf("</result>"));
                    } else {
                        result = null;
                    }
                }
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            } finally {
                // The stream closes and disconnect run after both success and exception.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e1) {
                    Logger.error(AppConstants.LOG_TAG, e1.getMessage(), e1);
                }
            }
        } while (false);

        return result;
    }

    public int generateRequestId() {
        Random random = new Random();
        // nextInt(899999) gives 0 to 899998, so the id ranges from 100000 to 999998 and always has
        // six digits. Two calls can return the same id.
        return random.nextInt(899999) + 100000;
    }
}
