package unnamed;

import android.util.Log;

public class LogUtil {
    /**
     * Routes all debug output through one call to Log.d.
     */
    public static void debug(String tag,String message) {
        Log.d(tag, message);
    }
}
