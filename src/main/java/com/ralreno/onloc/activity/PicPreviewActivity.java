package com.ralreno.onloc.activity;

import android.os.Bundle;

import com.ralreno.onloc.widget.ScaleImageView;

/** Shows the picture of the extra "localPath". */
public class PicPreviewActivity extends android.app.Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScaleImageView picture = new ScaleImageView(this);
        picture.setLocalPath(getIntent().getStringExtra("localPath"));
        setContentView(picture);
    }
}
