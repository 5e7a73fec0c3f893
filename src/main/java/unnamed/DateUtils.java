package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: DateUtils
 * @Description: 日期工具类
 * 
 */
class DateUtils {

    /**
     * @Title: parseDate
     * @Description: 使用预设格式提取字符串日期
     * 
     * @param strDate
     * @param pattern
     * @return Date
     * @throws ParseException
     */
    public static Date parseDate(String strDate, String pattern)
            throws ParseException {
        // A new SimpleDateFormat is made per call because one shared instance is not safe across
        // threads.
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.parse(strDate);
    }

    /**
     * @Title: formatDate
     * @Description: 格式化日期
     * 
     * @return String
     */
    public static String formatDate(long d, String pattern) {
        return formatDate(new Date(d), pattern);
    }

    /**
     * 格式化日期
     * 
     * @param d
     *            the d
     * @param pattern
     *            the pattern
     * 
     * @return the string
     */
    public static String formatDate(Date d, String pattern) {
        // Same reason as parseDate. The pattern uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(d);
    }

}
