package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

import java.util.UUID;

/** A device id for when the phone gives none: made once at random and kept in preferences. */
public class DeviceInfo2 {

	public static synchronized String getFallbackDeviceId() {
		SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("device_info", Context.MODE_PRIVATE);
		String id = prefs.getString("fallback_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("fallback_id", id).commit();
		}
		return id;
	}
}
