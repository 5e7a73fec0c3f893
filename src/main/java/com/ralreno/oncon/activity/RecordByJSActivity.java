package com.ralreno.oncon.activity;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralreno.core.util.js.GetRecord;
import com.ralreno.oncon.R;

import java.io.File;

/**
 * Records a sound for a web page: the button starts recording, a second tap stops it and hands
 * the AMR file to GetRecord.returnRecord. Leaving without recording returns nothing.
 */
public class RecordByJSActivity extends FragmentBaseActivity {
	private MediaRecorder recorder;
	private String filePath;
	private Button recordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_by_js);
		recordButton = (Button) findViewById(R.id.record_button);
		recordButton.setText(R.string.record_start);
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	private void startRecord() {
		filePath = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			recordButton.setText(R.string.record_stop);
		} catch (Exception e) {
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
			Toast.makeText(this, R.string.record_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		try {
			recorder.stop();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			recordButton.setText(R.string.record_start);
			Toast.makeText(this, R.string.record_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		recorder.release();
		recorder = null;
		GetRecord.getInstance(this, null).returnRecord(filePath);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
