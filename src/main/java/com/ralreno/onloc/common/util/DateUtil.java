package com.ralreno.onloc.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current time as text, with the given date and time separators. */
public class DateUtil {
    /** "yyyy-MM-dd HH:mm:ss". */
    public static String getFullDateTimeString(String dateSep, String timeSep) {
        return format("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss");
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String getDateTimeString(String dateSep, String timeSep) {
        return format("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm");
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern.replace("'", ""), Locale.US).format(new Date());
    }
}
