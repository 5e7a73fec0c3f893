package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects cached on disk under a key: one serialized file each in the app's cache folder.
 */
public class CacheStore {

    private static File file(String key, Context context) {
        return new File(new File(context.getCacheDir(), "objects"), key.replaceAll("[^\\w.-]", "_"));
    }

    public static void put(Serializable object, String key, Context context) {
        File f = file(key, context);
        f.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(object);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, "cache write " + key + ": " + e);
        }
    }

    /** Returns null where nothing (readable) is cached under key. */
    public static Object get(String key, Context context) {
        File f = file(key, context);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void remove(String key, Context context) {
        file(key, context).delete();
    }
}
