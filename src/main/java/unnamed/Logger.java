package unnamed;

import android.util.Log;

/** The app's log: android.util.Log, filtered by logLevel (an android.util.Log priority). */
public class Logger {
    public static int logLevel = Log.INFO;

    public static void debug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable e) {
        if (logLevel <= Log.DEBUG) Log.d(tag, String.valueOf(msg), e);
    }

    public static void info(String tag, String msg) {
        if (logLevel <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (logLevel <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (logLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        if (logLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg), e);
    }
}
