package com.ralreno.core.util.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Opens the phone's contact editor with a number from a web page, to add it or add it to a
 * contact. A single instance like GetRecord; the host activity passes its results to
 * onActivityResult.
 */
public class EditContacts {
	public static final int REQUEST_EDIT = 3104;
	private static EditContacts instance;
	private Context ctx;
	private EditContactsListener listener;

	public static EditContacts getInstance(Context ctx, EditContactsListener listener) {
		if (instance == null) {
			instance = new EditContacts();
			instance.ctx = ctx;
			instance.listener = listener;
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public void openEditContacts(String enterNum) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, enterNum);
		try {
			((Activity) ctx).startActivityForResult(intent, REQUEST_EDIT);
		} catch (Exception e) {
			returnResult(false);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EDIT && instance != null) {
			instance.returnResult(resultCode == Activity.RESULT_OK);
		}
	}

	private void returnResult(boolean ok) {
		if (listener != null) {
			listener.editcontacts("{\"status\":\"" + (ok ? "1" : "0") + "\"}");
		}
	}

	public interface EditContactsListener {
		void editcontacts(String result);
	}
}
