// Stand-in for the Alipay security SDK's config file reader (renamed ConfigFileReader in the code): the System property of that name, else <external storage>/.SystemConfig/<file>.
package unnamed;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

public class ConfigFileReader {
	public static String read(String file) {
		String config = System.getProperty(file);
		if (!StringUtils.isEmpty(config) || !StorageUtils.isExternalStorageAvailable()) {
			return config;
		}
		File f = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + file);
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
		} catch (Exception e) {
			return null;
		}
	}
}
