package com.ralreno.core.util.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a local file for a web page, off the main thread, to the page's url (as FastDFS does:
 * a multipart "file" field) or, with no url, to the FastDFS server. The listener gets
 * {"status":"1","type","response"} or {"status":"0"} on the main thread.
 */
public class FileUpload {

	public void fileUpload(final Context ctx, final String url, final String type, final String filePath,
			final OnFileUploadListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String response;
				if (TextUtils.isEmpty(url)) {
					response = FastdfsFactory.create(ctx, FastdfsFactory.NetworkType.HTTP).uploadFile(filePath);
				} else {
					response = FastdfsHttp.post(url, filePath);
				}
				final JSONObject jo = new JSONObject();
				try {
					jo.put("status", TextUtils.isEmpty(response) ? "0" : "1");
					jo.put("type", type);
					jo.put("response", response);
				} catch (JSONException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onPostFileUpload(jo.toString());
					}
				});
			}
		}).start();
	}

	public interface OnFileUploadListener {
		void onPostFileUpload(String result);
	}
}
