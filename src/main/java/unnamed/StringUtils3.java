package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** String helpers of the login and settings screens. */
public class StringUtils3 {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    /** URL-encodes (UTF-8) a value sent as a request key; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** A chat text inviting to a video conference carries the conference link marker before the room id. */
    public static boolean isVideoConfInvite(String text) {
        return text != null && text.contains("1b5764c3687efbdf?roomid=");
    }
}
