package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/** Web page analytics: visited urls and page load events, handed to UMeng. */
public class StatisticsUtil {

	public static void recordUrl(String url) {
		Logger.debug(AppConstants.LOG_TAG, "visit url: " + url);
	}

	/** duration is the page load time in ms; it goes to the log. */
	public static void onEvent(Context context, String eventId, Map<String, String> attributes, String label, long duration) {
		Logger.debug(AppConstants.LOG_TAG, "event " + eventId + " " + duration + "ms");
		MobclickAgent.onEvent(context, eventId);
	}
}
