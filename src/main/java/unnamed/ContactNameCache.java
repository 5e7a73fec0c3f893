package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Names of contacts by mobile number, looked up in the user's contact database; found names are kept in memory. */
public class ContactNameCache {
    private static final Map<String, String> names = new HashMap<String, String>();

    public ContactNameCache(Context context) {
    }

    /** The contact's name, or the number itself when it is not a contact. */
    public String getDisplayName(String mobile) {
        return getDisplayName(mobile, true, false);
    }

    /**
     * The contact's name. When the number is not a contact: the number if fallbackToMobile, else "".
     * withMobile appends " (number)" to a found name.
     */
    public String getDisplayName(String mobile, boolean fallbackToMobile, boolean withMobile) {
        if (StringUtils2.isEmpty(mobile)) {
            return "";
        }
        String name = lookup(mobile, false);
        if (StringUtils2.isEmpty(name)) {
            return fallbackToMobile ? mobile : "";
        }
        return withMobile ? name + " (" + mobile + ")" : name;
    }

    /** Whether the number belongs to a contact; refresh skips the memory cache. */
    public static boolean exists(String mobile, boolean refresh) {
        return !StringUtils2.isEmpty(lookup(mobile, refresh));
    }

    private static String lookup(String mobile, boolean refresh) {
        String key = StringUtils2.normalizeMobile(mobile);
        synchronized (names) {
            if (!refresh && names.containsKey(key)) {
                return names.get(key);
            }
        }
        String name = "";
        String userId = AccountManager.getInstance().getUserId();
        if (!StringUtils2.isEmpty(userId)) {
            ArrayList<AppRequestParams> members = new ContactDao(userId).findMembersByMobile(key);
            if (members != null && !members.isEmpty()) {
                name = StringUtils2.nullToEmpty(members.get(0).name);
            }
        }
        if (name.length() > 0) {
            synchronized (names) {
                names.put(key, name);
            }
        } else {
            synchronized (names) {
                names.remove(key);
            }
        }
        return name;
    }
}
