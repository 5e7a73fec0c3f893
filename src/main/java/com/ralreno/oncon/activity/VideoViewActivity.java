package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays a downloaded video file (extra "local_path"). */
public class VideoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("local_path"));
        video.start();
    }
}
