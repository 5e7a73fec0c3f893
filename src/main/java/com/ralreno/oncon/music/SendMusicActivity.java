package com.ralreno.oncon.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Confirms the song to send (extras songId, songName, singer): "send" returns RESULT_OK with them. */
public class SendMusicActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("songName"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView song = new TextView(this);
		song.setText(getIntent().getStringExtra("songName") + " - " + getIntent().getStringExtra("singer"));
		layout.addView(song);
		Button send = new Button(this);
		send.setText(R.string.im_send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		layout.addView(send);
		setContentView(layout);
	}
}
