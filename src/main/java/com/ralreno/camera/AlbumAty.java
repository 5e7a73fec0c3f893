package com.ralreno.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralreno.core.util.js.GetVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a video for a web page (isJs) from the album and copies it to a local file. With extra
 * willUpload=false the path goes to GetVideo.returnVideoLocal ("" if none was picked); otherwise
 * (type 258) to GetVideo.returnVideo, and a cancel just frees GetVideo for the next request.
 */
public class AlbumAty extends Activity {
	private static final int REQUEST_VIDEO = 1;

	protected Intent videoIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			try {
				startActivityForResult(videoIntent(), REQUEST_VIDEO);
			} catch (Exception e) {
				onActivityResult(REQUEST_VIDEO, RESULT_CANCELED, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			path = copy(data.getData());
		}
		boolean local = !getIntent().getBooleanExtra("willUpload", true);
		GetVideo getVideo = GetVideo.getInstance(this, null);
		if (local) {
			getVideo.returnVideoLocal(path == null ? "" : path);
		} else if (path != null) {
			getVideo.returnVideo(path);
		} else {
			GetVideo.clear();
		}
		finish();
	}

	private String copy(Uri uri) {
		File file = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}
}
