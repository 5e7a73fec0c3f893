package unnamed;

import android.content.Context;
import android.util.Log;

/** Records page views and user actions of the screens. */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackPage(String page) {
        Log.d(TAG, "page " + page);
    }

    public static void track(Context context, String code, String label, String value) {
        Log.d(TAG, "event " + code + (label != null ? " " + label : "") + (value != null ? " " + value : ""));
    }
}
