package unnamed;

import android.content.Context;
import android.os.PowerManager;

/** Wake locks that keep the CPU on while the IM heartbeat runs. */
public class WakeLockUtils {

	public static PowerManager.WakeLock newWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "oncon:heartbeat");
		lock.setReferenceCounted(false);
		return lock;
	}
}
