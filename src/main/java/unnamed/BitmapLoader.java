package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Decodes local image files. */
public class BitmapLoader {
	private static final int THUMB_SIZE = 256;
	private static final BitmapLoader INSTANCE = new BitmapLoader();

	public static BitmapLoader getInstance() {
		return INSTANCE;
	}

	/** The full image; a missing file throws, an undecodable one gives null. */
	public Bitmap decodeFile(String path) throws IOException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		return BitmapFactory.decodeFile(path);
	}

	/** A thumbnail of at most about THUMB_SIZE pixels a side, or null. */
	public static Bitmap loadLocal(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
