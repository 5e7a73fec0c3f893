// Stand-in for the NXP MIFARE SDK's log (renamed SamLog in the code; closed library): hands on to android.util.Log.
package unnamed;

import android.util.Log;

public class SamLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
