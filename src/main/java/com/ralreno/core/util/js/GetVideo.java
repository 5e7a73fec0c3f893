/*
 * Opens an album or a video-recording screen and relays the chosen video back to a
 * GetVideoListener. One static instance keeps the first Context and listener until clear() is
 * called. returnVideo wraps the path in JSON with a status and a fixed "mp4" type, while
 * returnVideoLocal passes the bare path.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralreno.camera.AlbumAty;
import com.ralreno.camera.CameraIMActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;

public class GetVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Later calls return the existing instance and ignore the new ctx and listener until clear()
	 * resets it.
	 */
	public static GetVideo getInstance(Context ctx, GetVideoListener mGetVideoListener) {
		if (instance == null) {
			instance = new GetVideo(ctx, mGetVideoListener);
		}
		return instance;
	}

	@SuppressWarnings("static-access")
	public static void clear() {
		instance = null;
	}
	// 仅录制视频界面
	private static int RECORD_ONLY = 2;
	// 从本地文件中选择
	private static int CHOISE_LOCAL_FILE = 1;

	private Context ctx;
	private static GetVideo instance;
	private GetVideoListener mGetVideoListener;

	private GetVideo(Context ctx, GetVideoListener mGetVideoListener) {
		this.ctx = ctx;
		this.mGetVideoListener = mGetVideoListener;
	}

	/**
	 * 获取视频单视频上传
	 */
	public void getVideo() {
		// Sets the same extras as getVideo(int) uses for any type other than RECORD_ONLY.
		Intent intent = new Intent(ctx, AlbumAty.class);
		intent.putExtra("isJs", true);
		intent.putExtra("type", 258);
		ctx.startActivity(intent);
	}

	public void getVideo(int type) {
		// Only 2 opens the recorder. Any other value, including CHOISE_LOCAL_FILE (1), opens the
		// album.
		if (type == RECORD_ONLY) {// 仅录制视频界面
			Intent intent = new Intent(ctx, CameraIMActivity.class);
			intent.putExtra("isJs", true);
			intent.putExtra("type", 258);
			ctx.startActivity(intent);
		} else {// 全部展示
			Intent intent = new Intent(ctx, AlbumAty.class);
			intent.putExtra("isJs", true);
			intent.putExtra("type", 258);
			ctx.startActivity(intent);
		}
	}

	/**
	 * 获取本地视频
	 * 
	 * @param cameraType
	 *            2:仅录制视频界面 1：本地文件简视频
	 */
	public void getVideoLocal(String cameraType) {

		// The string comparison lets a null cameraType fall through to the album. These launches
		// set willUpload false instead of a type.
		if ("2".equals(cameraType)) {// 仅录制视频界面
			Intent intent = new Intent(ctx, CameraIMActivity.class);
			intent.putExtra("isJs", true);
			intent.putExtra("willUpload", false);
			ctx.startActivity(intent);
		} else {// 全部展示
			Intent intent = new Intent(ctx, AlbumAty.class);
			intent.putExtra("isJs", true);
			intent.putExtra("willUpload", false);
			ctx.startActivity(intent);
		}
	}

	/**
	 * 录制视频返回
	 */
	public void returnVideo(String filePath) {
		JSONObject jo = new JSONObject();
		try {
			// videoType is fixed to "mp4" whatever the path's extension is.
			jo.put("status", "1");
			jo.put("videoPath", filePath);
			jo.put("videoType", "mp4");
			Log.d(AppConstants.LOG_TAG, "videoPath === " + filePath + " , videoType === " + "mp4".toUpperCase());
		} catch (Exception e) {
			try {
				jo.put("status", "0");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		} catch (Error e) {
			try {
				jo.put("status", "0");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		} finally {
			// Runs in every case, so the listener still gets JSON with status "0" if building the
			// object failed.
			if (mGetVideoListener != null) {
				mGetVideoListener.getVideo(jo.toString());
			}
		}
	}

	/**
	 * 返回本地视频:videoPath
	 */
	public void returnVideoLocal(String videoPath) {
		// Unlike returnVideo, this passes the raw path and no JSON wrapper.
		Log.d(AppConstants.LOG_TAG, "videoPath === " + videoPath + " , videoType === " + "mp4".toUpperCase());
		if (mGetVideoListener != null) {
			mGetVideoListener.getVideo(videoPath);
		}
	}

	public interface GetVideoListener {
		void getVideo(String filePath);
	}
}
