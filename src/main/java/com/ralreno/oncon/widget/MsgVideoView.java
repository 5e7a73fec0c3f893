/*
 * Shows a video message's thumbnail in a chat bubble and prefers a local file. setMessage picks a
 * local thumbnail path. When no local file exists, it uses a temp-dir path and a download URL
 * built from the thumbnail file id instead. loadThumbnail either loads the local file or downloads
 * with Glide, saves the bitmap to the temp path and then reloads it from disk. Each local load
 * first sizes the image view from the file's dimensions in setWH, keeping the longer side between
 * the minimum and maximum width.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.IOException;

import unnamed.DensityUtils;

/**
 * 视频消息 优先加载本地缩略图
 */
public class MsgVideoView extends FrameLayout {
	/*** 最小宽度 */
	private static final int minWidth = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_min_w);
	/*** 最大宽度 */
	private static final int maxWidth = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_max_w);
	/**
	 * These layout params are static, so every instance shares the same objects; default and tall
	 * are both min wide by max high.
	 */
	private static final LayoutParams defaultParams = new LayoutParams(minWidth, maxWidth);// 设置一个默认参数
	private static final LayoutParams tallParams = new LayoutParams(minWidth, maxWidth);// 高过宽的情况
	private static final LayoutParams wideParams = new LayoutParams(maxWidth, minWidth);// 宽过高的情况

	public BubbleImageView imageView;
	public ImageView playIcon;
	public ImageView loadingView;
	private float density;
	private Handler handler;
	private boolean incoming;
	private Resources resources;

	public MsgVideoView(Context context) {
		super(context);
		initView();
	}

	public MsgVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initView();
    }


	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_video, this);
		imageView = (BubbleImageView) findViewById(R.id.message_image_image);
		playIcon = (ImageView) findViewById(R.id.message_play_image);
		loadingView = (ImageView) findViewById(R.id.camera_loading);


		resources = MyApplication.getInstance().getResources();
		density = resources.getDisplayMetrics().density;
		handler = new Handler();
	}

	public void setMessage(SIXmppMessage message) {
		try {

		// Reset on every bind and set to 1 below for messages that were not received, so a
		// recycled view never keeps the previous value.
		imageView.direction = 0;

		String videoPath = "";
		String videoUrl = "";

		// thumbnailPath is preferred over imagePath.
		if (!TextUtils.isEmpty(message.thumbnailPath)) {
			videoPath = message.thumbnailPath;
		} else if (!TextUtils.isEmpty(message.imagePath)) {
			videoPath = message.imagePath;
		}

		// The file id is used only when neither stored path names an existing file.
		if ((TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) && !TextUtils.isEmpty(message.thumbnailFileId)) {

			String tempPath = IMDataDB.FILE_TEMP_DIC + message.thumbnailFileId;
			// The temp path is used only if it resolves inside the temp directory; otherwise the
			// path is empty and the download is shown but not saved.
			videoPath = isInsideDir(IMDataDB.FILE_TEMP_DIC, tempPath) ? tempPath : "";
			// File ids of 11 characters or fewer give no URL; longer ones drop their first 11
			// characters before being joined to the download base. For example, a 20-character id
			// contributes its last 9.
			videoUrl = message.thumbnailFileId.length() > 11 ? FastdfsHttp.DOWNLOAD_URL + message.thumbnailFileId.substring(11) : "";

		}


		incoming = SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType;
		if(!incoming) {
			imageView.direction = 1;
		}
		// If both the path and the url are empty, loadThumbnail changes nothing.
		loadThumbnail(videoPath, videoUrl);

			 } catch (Exception e) {

			 // Failures are only logged, and the view keeps what it showed before.
			 e.printStackTrace();

		 } 
	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve ".." and symbolic links before the comparison. A trailing
			// separator on dir makes the prefix end with one, so "/d/tmp/" does not match
			// "/d/tmpx/a".
			String prefix = (dir.endsWith("/") || dir.endsWith(File.separator)) ? base + File.separator : base;
			// The path must be strictly longer than the prefix, so the directory itself does not
			// count as inside. For example, "/d/tmp/../x" becomes "/d/x" and fails.
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			// A path that cannot be made canonical counts as outside.
			return false;
		}
	}

	/*** 加载缩略图 */
	private void loadThumbnail(final String localPath, String url) {
		File file = null;
		if (!TextUtils.isEmpty(localPath)) {
			file = new File(localPath);
		}
		if (file != null && file.exists()) {// 本地图片存在
			loadLocalImage(localPath);
		} else {
			if(!TextUtils.isEmpty(url)) {
				// Shows the default picture at the default size while the download runs.
				resetImage();
				//缩略图不存在，或者已被清除
				Glide.with(MyApplication.getInstance()).load(url).listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, String model,
											   Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
												  String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
												  boolean isFirstResource) {
						if(!TextUtils.isEmpty(localPath)) {
							// The downloaded bitmap is written to the temp path, so later binds
							// find a local file and skip the network.
							DensityUtils.saveBitmap(localPath, ((GlideBitmapDrawable) resource.getCurrent()).getBitmap());

							// Posted so that sizing and the local load run on the thread that
							// created the view, after the save has finished.
							handler.post(new Runnable() {

								@Override
								public void run() {
									loadLocalImage(localPath);
								}
							});
						}
						// Returning false lets Glide still place the downloaded drawable in the
						// view until the local reload replaces it.
						return false;
					}
				}).placeholder(incoming ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing).dontAnimate().into(this.imageView);
			}

		}
	}

	private void resetImage() {
		imageView.setLayoutParams(defaultParams);
		imageView.setMaxWidth(maxWidth);
		// The max height also uses maxWidth, so the placeholder fits in a square of that size.
		imageView.setMaxHeight(maxWidth);
		imageView.setImageResource(R.drawable.defaultpic);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	private void setWH(String localPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 值为true不加载图片仅获取图片尺寸
		BitmapFactory.decodeFile(localPath, options);
		// The file's pixel sizes are scaled by the screen density before any comparison.
		int height = (int) (options.outHeight * density);
		int width = (int) (options.outWidth * density);
		// With integer division this holds only when the height is at least four times the width:
		// 1200×300 counts as tall, while 1000×300 falls through to scaling.
		if (height/width > 3) {// 高超过宽的3倍，即为特高
			imageView.setLayoutParams(tallParams);
		} else if (width/height > 3) {
			imageView.setLayoutParams(wideParams);
		} else {
			double ratio = 1;
			// The longer side is clamped into [minWidth, maxWidth] and the other side is scaled by
			// the same ratio. For example, at density 2 an image of 200×100 becomes 400×200; if
			// maxWidth were 360, the width becomes 360, the ratio 0.9 and the height 180.
			if (height > width) {// 高过宽
				int newHeight = height;
				if (height > maxWidth) {// 高超过了最大宽度
					newHeight = maxWidth;
				} else if (height < minWidth) {// 高小于最小宽度
					newHeight = minWidth;
				}
				ratio = ((double) newHeight) / ((double) height);
				width = (int) (width * ratio);
				height = newHeight;
			} else {// 宽过高
				int newWidth = width;
				if (width > maxWidth) {// 宽超过了最大宽度
					newWidth = maxWidth;
				} else if (width < minWidth) {// 宽小于最小宽度
					newWidth = minWidth;
				}
				ratio = ((double) newWidth) / ((double) width);
				height = (int) (height * ratio);
				width = newWidth;
			}
			imageView.setLayoutParams(new LayoutParams(width, height));
		}
	}

	/*** 加载本地图片 */
	private void loadLocalImage(String localPath) {
		// The view is sized before the load starts, so Glide fits the image into its final box.
		setWH(localPath);
		Glide.with(MyApplication.getInstance()).load(localPath).dontAnimate().fitCenter().listener(new RequestListener<String, GlideDrawable>() {

			@Override
			public boolean onException(Exception e, String model,
									   Target<GlideDrawable> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource,
										  String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
										  boolean isFirstResource) {
				// Once loaded, the image is aligned to the start, replacing the FIT_CENTER set by
				// resetImage.
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				return false;
			}
		}).placeholder(incoming ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing).into(imageView);
	}
}
