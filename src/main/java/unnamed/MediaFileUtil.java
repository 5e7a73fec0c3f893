/*
 * Builds per-app media folders on external storage and writes bitmaps there as JPEG files.
 * getMediaDir composes the external root, the package name, Files and Cameras plus a subfolder for
 * the type, creating it if absent. saveImage and saveThumbnail both write through it, returning
 * the file path or an empty string when writing fails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述：用于格式化存储录音/录视频产生的文件
 */
public class MediaFileUtil {

    /**
     * Resolved once when the class loads, so every path shares the same root.
     */
    private static final File externalDir = Environment.getExternalStorageDirectory();   //获取外部存储路径

    /**
     * 获取对应类型文件存储目录路径
     * TYPE：1照片 2缩略图   3录制的视频
     */
    public static String getMediaDir(Context context, int type) {
        String path = externalDir.getAbsolutePath() + File.separator + context.getPackageName()
                + File.separator + "Files" + File.separator + "Cameras" + File.separator;
        // Types other than 1, 2 and 3 add no subfolder and return the Cameras folder itself.
        switch (type) {
            case 1:
                path = path + "Image" + File.separator;
                break;
            case 2:
                path = path + "Thumbnail" + File.separator;
                break;
            case 3:
                path = path + "Video" + File.separator;
                break;
        }
        File directory = new File(path);
        if (!directory.exists()) {
            // mkdirs also creates every missing parent folder.
            directory.mkdirs();
        }
        return path;
    }

    public static String saveImage(Context context, Bitmap bitmap) {
        String path = getMediaDir(context, 1);
        long dateTaken = System.currentTimeMillis();
        // Names use the current time in milliseconds, as picture_<millis>.jpg.
        String filename = "picture_" + dateTaken + ".jpg";
        filename = path + File.separator + filename;
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // Quality 100 is the highest JPEG setting; the buffered stream is flushed and
                // closed before the finally closes the underlying file stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } finally {
                fos.close();
            }
        }  catch (IOException e) {
            e.printStackTrace();
            // An empty string reports failure to the caller instead of an exception.
            filename = "";
        }
        return filename;
    }

    public static String saveThumbnail(Context context, String videoPath, Bitmap bitmap) {
        String path = getMediaDir(context, 2);
        // The thumbnail name is videoPath with every "mp4" replaced by "jpg", e.g. clip.mp4
        // becomes clip.jpg, appended to the thumbnail folder as it stands.
        String thumbPath = path + File.separator + videoPath.replace("mp4", "jpg");
        try {
            FileOutputStream fos = new FileOutputStream(thumbPath);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } finally {
                fos.close();
            }
        }  catch (IOException e) {
            e.printStackTrace();
            // Failure returns an empty string, as in saveImage.
            thumbPath = "";
        }
        return thumbPath;
    }
}
