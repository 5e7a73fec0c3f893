package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/** Analytics events, handed to UMeng. The attributes and label are not sent. */
public class EventStatistics {

	public static void onEvent(Context context, String eventId, Map<String, String> attributes, String label) {
		MobclickAgent.onEvent(context, eventId);
	}
}
