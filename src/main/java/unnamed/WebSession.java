package unnamed;

import android.net.Uri;

/**
 * Where the web login cookie (CASTGC) goes: cookieUrl is the web server's address (a setting, set by
 * whoever knows it), and refresh() derives the cookie's domain from it.
 */
public class WebSession {
	public static String cookieUrl = "";
	public static String cookieDomain = "";

	public static synchronized void refresh() {
		String host = Uri.parse(cookieUrl).getHost();
		cookieDomain = host == null ? "" : host;
	}
}
