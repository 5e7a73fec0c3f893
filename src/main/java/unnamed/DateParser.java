package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time and timestamps as text.
 */
public class DateParser {

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return getCurrentTime("-", ":");
    }

    /** Now as year, month and day joined by dateSep, then hours, minutes and seconds joined by timeSep. */
    public static String getCurrentTime(String dateSep, String timeSep) {
        return new SimpleDateFormat("yyyy" + quote(dateSep) + "MM" + quote(dateSep) + "dd HH" + quote(timeSep) + "mm" + quote(timeSep) + "ss",
                Locale.US).format(new Date());
    }

    /** A separator as quoted pattern text; an empty one adds nothing. */
    private static String quote(String sep) {
        return "".equals(sep) ? "" : "'" + sep + "'";
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Today as "yyyyMMdd" (CacheDataUploadService's folder of the day). */
    public static String formatNow() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Now as "yyyyMMddHHmmssSSS". */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /** A duration as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A date as year, month and day joined by dateSep, then "HH:mm". */
    public static String formatDate(Date date, String dateSep) {
        return new SimpleDateFormat("yyyy" + quote(dateSep) + "MM" + quote(dateSep) + "dd HH:mm", Locale.US).format(date);
    }
}
