/*
 * Launches the recording screen and, when a file path comes back, reads the file, Base64-encodes
 * it and passes JSON with content, file type, formatted duration and path to the listener. One
 * static instance is kept until clear() is called, so the first caller's Context and listener stay
 * in use.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.ralreno.oncon.activity.RecordByJSActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringUtils2;
import unnamed.ImMessageUtils;

public class GetRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Later calls return the existing instance and ignore the new ctx and listener until clear()
	 * resets it.
	 */
	public static GetRecord getInstance(Context ctx, GetRecordListener mGetRecordListener) {
		if (instance == null) {
			instance = new GetRecord(ctx, mGetRecordListener);
		}
		return instance;
	}

	@SuppressWarnings("static-access")
	public static void clear() {
		instance = null;
	}

	private Context ctx;
	private static GetRecord instance;
	private GetRecordListener mGetRecordListener;

	private GetRecord(Context ctx, GetRecordListener mGetRecordListener) {
		this.ctx = ctx;
		this.mGetRecordListener = mGetRecordListener;
	}

	/**
	 * 获取录音
	 */
	public void getRecord() {
		// Nothing is returned here; results reach the listener only through returnRecord.
		Intent intent = new Intent(ctx, RecordByJSActivity.class);
		ctx.startActivity(intent);
	}

	public void returnRecord(String filePath) {
		try {
			JSONObject jo = new JSONObject();
			File f = new File(filePath);
			String fileType = "";
			// The type is the text after the last dot, so "/sdcard/a.amr" gives "amr". Without a
			// dot it stays "".
			if (!StringUtils2.isEmpty(filePath) && filePath.lastIndexOf(".") != -1) {
				fileType = filePath.substring(filePath.lastIndexOf(".") + ".".length());
			}
			// A missing file, or any Exception or Error while reading or encoding, produces no
			// callback at all.
			if (f.exists()) {
				byte[] imgByte = getBytesFromFile(f);
				// 录音时长
				long audioDuration = ImMessageUtils.getAudioDuration(filePath);
				String time = StringUtils2.formatAudioDuration(audioDuration);
				// NO_WRAP keeps the Base64 text on one line with no line breaks.
				String base64 = new String(Base64.encode(imgByte, Base64.NO_WRAP));
				jo.put("content", base64);
				jo.put("fileType", fileType);
				jo.put("time", time);
				jo.put("filePath", filePath);
				jo.put("status", "1");
				if (mGetRecordListener != null) {
					mGetRecordListener.getRecord(jo.toString(), filePath);
				}
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	/**
	 * Reads the whole file into memory in 1000-byte chunks. Returns null for null input or on
	 * IOException, and the finally block closes the stream on the failure path.
	 */
	public static byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1) {
				out.write(b, 0, n);
			}
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public interface GetRecordListener {
		void getRecord(String imgBase64, String filePath);
	}
}
