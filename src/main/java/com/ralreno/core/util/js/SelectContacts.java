package com.ralreno.core.util.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a phone contact for a web page. A single instance like GetRecord; the host
 * activity passes its results to onActivityResult.
 */
public class SelectContacts {
	public static final int REQUEST_SELECT = 3103;
	private static SelectContacts instance;
	private Context ctx;
	private SelectContactsListener listener;

	public static SelectContacts getInstance(Context ctx, SelectContactsListener listener) {
		if (instance == null) {
			instance = new SelectContacts();
			instance.ctx = ctx;
			instance.listener = listener;
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public void selectContacts() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			((Activity) ctx).startActivityForResult(intent, REQUEST_SELECT);
		} catch (Exception e) {
			returnContacts(null);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SELECT || instance == null) {
			return;
		}
		JSONArray list = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			Cursor c = null;
			try {
				c = instance.ctx.getContentResolver().query(data.getData(), new String[] {
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				list = new JSONArray();
				while (c != null && c.moveToNext()) {
					JSONObject item = new JSONObject();
					item.put("name", c.getString(0));
					item.put("mobile", c.getString(1));
					list.put(item);
				}
			} catch (Exception e) {
				list = null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		instance.returnContacts(list);
	}

	private void returnContacts(JSONArray list) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", list == null ? "0" : "1");
			if (list != null) {
				jo.put("contacts", list);
			}
		} catch (JSONException e) {
		}
		if (listener != null) {
			listener.selectContacts(jo.toString());
		}
	}

	public interface SelectContactsListener {
		void selectContacts(String result);
	}
}
