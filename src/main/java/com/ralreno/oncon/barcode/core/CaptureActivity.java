package com.ralreno.oncon.barcode.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The QR code scanner (the title buttons' scan item); the camera is the device's, so it shows its title. */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scan_title);
        TextView text = new TextView(this);
        text.setText(R.string.scan_title);
        setContentView(text);
    }
}
