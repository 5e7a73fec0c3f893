package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Day labels for the friend-circle feed: today, yesterday, or the date. */
public class DateGrouper {

    /** "Today", "Yesterday" or yyyy-MM-dd for the day of time (ms). */
    public static String getGroupLabel(Context context, long time) {
        int days = daysAgo(time);
        if (days == 0) return context.getString(R.string.today);
        if (days == 1) return context.getString(R.string.yesterday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** HH:mm today, otherwise the day label and HH:mm. */
    public static String format(Context context, long time) {
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        return daysAgo(time) == 0 ? hm : getGroupLabel(context, time) + " " + hm;
    }

    private static int daysAgo(long time) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        if (time >= start) return 0;
        return (int) ((start - time - 1) / 86400000L) + 1;
    }
}
