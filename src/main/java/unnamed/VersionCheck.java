/*
 * Reports whether the device SDK level, read once at class load, reaches a given level.
 */
package unnamed;

import android.os.Build;

class VersionCheck {
	private static final int sdkInt = Build.VERSION.SDK_INT;

	public static final boolean isSdkAtLeast(int ver) {
		return sdkInt >= ver;
	}

}
