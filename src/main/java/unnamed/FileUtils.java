package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers. The boolean ones answer false on any failure. */
public class FileUtils {

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** True for the path of an existing plain file. */
	public static boolean isValidPath(String path) {
		return path != null && new File(path).isFile();
	}

	/** Copies src to dst (a folder takes it under its own name), making dst's folder; an existing dst is kept unless overwrite. */
	public static boolean copyFile(String src, String dst, boolean overwrite) {
		File from = new File(src);
		File to = new File(dst);
		if (to.isDirectory()) {
			to = new File(to, from.getName());
		}
		if (!from.isFile() || (to.exists() && !overwrite)) {
			return false;
		}
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(from);
			try {
				return write(in, new FileOutputStream(to));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean write(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} finally {
			out.close();
		}
	}

	public static boolean writeFile(byte[] content, String path, boolean append) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(content);
				return true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** The file's bytes, or null if it can't be read. */
	public static byte[] readBytes(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				write(in, out);
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** Deletes a folder with all it holds. */
	public static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}
}
