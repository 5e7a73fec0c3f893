package com.ralreno.onloc.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Zips a file or folder, and unzips an archive into a folder. */
public class ZipUtils {

	/** Extracts every entry under destDir; false when the archive can't be read or an entry would leave destDir. */
	public static boolean unzip(String zipPath, String destDir) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				String root = new File(destDir).getCanonicalPath() + File.separator;
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File target = new File(destDir, entry.getName());
					if (!target.getCanonicalPath().startsWith(root)) {
						return false;
					}
					if (entry.isDirectory()) {
						target.mkdirs();
					} else {
						target.getParentFile().mkdirs();
						copy(zip.getInputStream(entry), new FileOutputStream(target));
					}
				}
				return true;
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes srcPath (a file, or a folder with its contents under its own name) to &lt;destDir&gt;/&lt;its name&gt;.zip. */
	public static void zip(String srcPath, String destDir) throws IOException {
		File src = new File(srcPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(destDir, src.getName() + ".zip")));
		try {
			add(out, src, src.getName());
		} finally {
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, name + "/" + child.getName());
				}
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
