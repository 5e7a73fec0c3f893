package com.ralreno.core.util.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Takes (source "2") or picks (any other source) a photo for a web page. A single instance like
 * GetRecord. The host activity passes its results to onActivityResult; the listener gets the JSON
 * result and the path of the local copy ("" when nothing was taken).
 */
public class GetPhoto {
	public static final int REQUEST_PHOTO = 3101;
	private static GetPhoto instance;
	private Context ctx;
	private GetPhotoListener listener;

	public static GetPhoto getInstance(Context ctx, GetPhotoListener listener) {
		if (instance == null) {
			instance = new GetPhoto();
			instance.ctx = ctx;
			instance.listener = listener;
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public void getPhoto(String source) {
		Intent intent;
		if ("2".equals(source)) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		try {
			((Activity) ctx).startActivityForResult(intent, REQUEST_PHOTO);
		} catch (Exception e) {
			returnPhoto(null);
		}
	}

	/** The copy and the listener run on a worker thread: getPhotoFile uploads from the listener. */
	public static void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		final GetPhoto photo = instance;
		if (requestCode != REQUEST_PHOTO || photo == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				photo.returnPhoto(resultCode == Activity.RESULT_OK && data != null ? photo.copy(data) : null);
			}
		}).start();
	}

	/** Copies the picked image (or the camera's thumbnail) to the cache dir; null on failure. */
	private String copy(Intent data) {
		try {
			File file = new File(ctx.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			try {
				Uri uri = data.getData();
				if (uri != null) {
					InputStream in = ctx.getContentResolver().openInputStream(uri);
					try {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	private void returnPhoto(String path) {
		JSONObject jo = new JSONObject();
		try {
			if (path == null) {
				jo.put("status", "0");
			} else {
				jo.put("status", "1");
				jo.put("content", Base64.encodeToString(GetRecord.getBytesFromFile(new File(path)), Base64.NO_WRAP));
				jo.put("imageType", "jpg");
				jo.put("imagePath", path);
			}
		} catch (Exception e) {
		}
		if (listener != null) {
			listener.getPhoto(jo.toString(), path == null ? "" : path);
		}
	}

	public interface GetPhotoListener {
		void getPhoto(String res, String path);
	}
}
