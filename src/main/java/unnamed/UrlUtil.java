package unnamed;

/**
 * The activity named by a native app's URL host part ("scheme://com.example.MainActivity?x=y"):
 * the part before any query, when it is a full class name; otherwise "".
 */
public class UrlUtil {

	public static String getActivityName(String hostPart) {
		String name = hostPart;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.trim();
		return name.indexOf('.') > 0 && !name.endsWith(".") ? name : "";
	}
}
