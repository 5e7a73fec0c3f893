package unnamed;

/** Fields of the usage-report records and where they are uploaded (server config ANALYTICS_UPLOAD). */
public class AnalyticsConfig {
    public static String uploadUrl = "";
    public static String imei;
    public static String newUserFlag = "0";
    public static String userId = "";
    public static String module = "";
    public static String extData1 = "";
    public static String extData2 = "";
}
