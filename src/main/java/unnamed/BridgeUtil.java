package unnamed;

/**
 * The URLs of the BridgeWebView bridge. The page (asset js/yxbridge.js) signals a queued message
 * by loading "yixin://__QUEUE_MESSAGE__/", and hands data back by loading
 * "yixin://return/&lt;function&gt;/&lt;data&gt;".
 */
public class BridgeUtil {
	public static final String OVERRIDE_SCHEMA = "yixin://";
	public static final String RETURN_DATA = OVERRIDE_SCHEMA + "return/";
	public static final String JS_ASSET = "js/yxbridge.js";

	/** "javascript:YixinJSBridge._fetchQueue();" gives "_fetchQueue". */
	public static String parseFunctionName(String javascript) {
		String name = javascript.replace("javascript:YixinJSBridge.", "");
		int end = name.indexOf('(');
		return end == -1 ? name : name.substring(0, end);
	}

	/** "yixin://return/_fetchQueue/[...]" gives "_fetchQueue". */
	public static String getFunctionFromReturnUrl(String url) {
		String rest = url.replace(RETURN_DATA, "");
		int slash = rest.indexOf('/');
		return slash == -1 ? rest : rest.substring(0, slash);
	}

	/** "yixin://return/_fetchQueue/[...]" gives "[...]"; null when there is no data part. */
	public static String getDataFromReturnUrl(String url) {
		String rest = url.replace(RETURN_DATA, "");
		int slash = rest.indexOf('/');
		return slash == -1 ? null : rest.substring(slash + 1);
	}
}
