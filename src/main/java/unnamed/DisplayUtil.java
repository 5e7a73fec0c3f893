package unnamed;

import android.content.Context;

/** Screen unit conversions. */
public class DisplayUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
