package unnamed;

import java.io.File;
import java.util.zip.ZipFile;

/** A zip file on disk; isValid tells whether it opens as a zip. */
public class ZipArchive {
	private final File file;

	public ZipArchive(String path) {
		file = new File(path);
	}

	public File getFile() {
		return file;
	}

	public boolean isValid() {
		try {
			new ZipFile(file).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
