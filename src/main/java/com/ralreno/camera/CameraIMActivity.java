package com.ralreno.camera;

import android.content.Intent;
import android.provider.MediaStore;

/** Like AlbumAty, but the video is recorded with the camera. */
public class CameraIMActivity extends AlbumAty {

	@Override
	protected Intent videoIntent() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}
}
