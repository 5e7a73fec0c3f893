package com.ralreno.onloc.common.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** String helpers of the location module. */
public class StringUtil {

    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    public static String repNull(String s) {
        return s == null ? "" : s;
    }

    /** A double as plain decimal text (no exponent). */
    public static String parseStringFromDouble(double d) {
        return new BigDecimal(Double.toString(d)).toPlainString();
    }

    /** The date as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
