package com.ralreno.oncon.barcode.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

import unnamed.AppLifecycleManager;

/**
 * The QR code scanner (the title buttons' scan item). The camera is the device's: it hands off to the
 * scanner app as OpenScan does (the ZXing SCAN intent), then opens a web address in WebViewActivity
 * and gives any other code to AppLifecycleManager.handleQrCode (a contact's code).
 */
public class CaptureActivity extends Activity {
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scan_title);
        TextView text = new TextView(this);
        text.setText(R.string.scan_title);
        setContentView(text);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null
                ? data.getStringExtra("SCAN_RESULT") : null;
        if (code != null && (code.startsWith("http://") || code.startsWith("https://"))) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", code);
            startActivity(intent);
        } else if (code != null) {
            AppLifecycleManager.handleQrCode(code);
        }
        finish();
    }
}
