package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips one file. */
public class ZipUtils2 {

    /** Writes a zip at dst holding the file src under its own name. */
    public static void zip(String src, String dst) throws IOException {
        File file = new File(src);
        InputStream in = new FileInputStream(file);
        ZipOutputStream out;
        try {
            out = new ZipOutputStream(new FileOutputStream(dst));
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            out.putNextEntry(new ZipEntry(file.getName()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
        } finally {
            in.close();
            out.close();
        }
    }
}
