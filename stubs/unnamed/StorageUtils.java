// Stand-in for the Alipay security SDK's storage check (renamed StorageUtils in the code).
package unnamed;

import android.os.Environment;

public class StorageUtils {
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
