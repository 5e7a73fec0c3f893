package unnamed;

/** Compares dotted version texts ("1.2.10" > "1.2.9"); a non-numeric part counts as 0. */
public class VersionUtil {

	/** True when server is a newer version than installed; false if either is empty. */
	public static boolean needsUpdate(String installed, String server) {
		if (StringUtils2.isEmpty(installed) || StringUtils2.isEmpty(server)) {
			return false;
		}
		String[] a = installed.trim().split("\\.");
		String[] b = server.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return y > x;
			}
		}
		return false;
	}

	private static int toInt(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
