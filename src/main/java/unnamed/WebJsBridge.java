package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Handles parameters that web links hand to the app. "gz_<account>" (gz: follow) asks to follow a
 * public account; it is sent as the broadcast ACTION_FOLLOW_ACCOUNT with extra "account".
 */
public class WebJsBridge {
	public static final String ACTION_FOLLOW_ACCOUNT = "com.ralreno.oncon.FOLLOW_ACCOUNT";
	private final Context context;

	public WebJsBridge(Context context) {
		this.context = context;
	}

	public void handleParam(String param) {
		if (param != null && param.startsWith("gz_") && param.length() > 3) {
			followAccount(param.substring(3));
		}
	}

	public void followAccount(String account) {
		Intent intent = new Intent(ACTION_FOLLOW_ACCOUNT);
		intent.setPackage(context.getPackageName());
		intent.putExtra("account", account);
		context.sendBroadcast(intent);
	}
}
