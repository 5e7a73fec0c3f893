package com.ralreno.oncon.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.AppLifecycleManager;
import unnamed.DialogCallback;
import unnamed.DialogUtil;
import unnamed.Logger;
import unnamed.RegStatusManager;
import unnamed.SharePanel;

/**
 * Adds a phone contact (the contacts tab's title button): a name and a mobile, both required. A
 * failed add is reported with the ONCON_ADDSYSCONTACT_FAIL broadcast, which the tab toasts. A
 * number that is not a user of the app (query_reg_status) is offered the SMS invite.
 */
public class AddContactActivity extends BaseActivity implements RegStatusManager.RegStatusListener {
    private EditText nameEdit;
    private EditText mobileEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.add_contact));
        nameEdit = (EditText) findViewById(R.id.name);
        mobileEdit = (EditText) findViewById(R.id.add_contact_mobile);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.save) {
            String name = nameEdit.getText().toString().trim();
            final String mobile = mobileEdit.getText().toString().trim();
            if (name.length() == 0 || mobile.length() == 0) {
                toastToMessage(getString(R.string.please_enter) + getString(name.length() == 0 ? R.string.detail_name : R.string.mobile));
                return;
            }
            if (!addPhoneContact(name, mobile)) {
                AppLifecycleManager.sendPackageBroadcast(MyApplication.getInstance(), new Intent("ONCON_ADDSYSCONTACT_FAIL"));
            }
            final RegStatusManager regStatus = new RegStatusManager(this, AccountManager.getInstance().getAccount());
            regStatus.setListener(this);
            new Thread() {
                public void run() {
                    regStatus.query(mobile);
                }
            }.start();
        }
    }

    private boolean addPhoneContact(String name, String mobile) {
        try {
            Uri raw = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
            if (raw == null) {
                return false;
            }
            long rawId = Long.parseLong(raw.getLastPathSegment());
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            return getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values) != null;
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return false;
        }
    }

    /** A user of the app: done; otherwise the SMS invite is offered first. */
    @Override
    public void onRegStatusChanged(final String mobile, final String status) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (RegStatusManager.REGISTERED.equals(status)) {
                    finish();
                    return;
                }
                DialogUtil.showConfirmDialog(AddContactActivity.this, R.string.invite_tip, R.string.invite,
                        R.string.dialog_cancel, false, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                SharePanel.getInstance(AddContactActivity.this).sendSms(mobile);
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onRegStatusList(List<String[]> list) {
    }
}
