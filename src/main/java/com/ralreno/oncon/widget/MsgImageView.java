/*
 * Shows an image message inside a bubble. It uses a local image file when one exists; otherwise it
 * downloads the thumbnail with Glide, saves it to a temp path and then shows it from disk.
 * setMessage picks the local path and the download URL, and loadImage chooses between showing the
 * file and downloading. displayLocalImage first sizes the view through setWH, then loads the file.
 * The message field set in setMessage supplies the Glide placeholder colour, so setMessage must
 * run before any load. The size limits and LayoutParams are static, so every instance shares them.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import unnamed.DensityUtils;

/**
 * 图片消息视图：本地图片存在时直接显示，否则下载缩略图后显示
 */
public class MsgImageView extends LinearLayout {
	/**
	 * Read once when the class loads. Both values bound width and height alike, not just width.
	 */
	private static final int minWidth = MyApplication.getInstance()
			.getResources()
			.getDimensionPixelSize(R.dimen.image_min_w);
	private static final int maxWidth = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_max_w);
	/**
	 * defaultParams and tallParams are both minWidth wide and maxWidth high, while wideParams
	 * swaps the two. Each is a single object shared by every instance.
	 */
	private static final LayoutParams defaultParams = new LayoutParams(minWidth, maxWidth);
	private static final LayoutParams tallParams = new LayoutParams(minWidth, maxWidth);
	private static final LayoutParams wideParams = new LayoutParams(maxWidth, minWidth);

	public BubbleImageView imageView;
	public TextView textView;
	private Resources resources;
	/**
	 * Created in initView on the constructing thread's looper. Glide callbacks post back to that
	 * thread through it.
	 */
	private Handler handler;
	/**
	 * Display density. setWH multiplies decoded pixel bounds by it before comparing them with the
	 * size limits.
	 */
	private float density;
	private SIXmppMessage message;

	public MsgImageView(Context context) {
		super(context);
		initView();
	}


	public MsgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MsgImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_image, this);
		imageView = (BubbleImageView) findViewById(R.id.message_image_image);
		textView = (TextView) findViewById(R.id.message_image_text);
		resources = MyApplication.getInstance().getResources();
		density = resources.getDisplayMetrics().density;
		handler = new Handler();
	}

	public void setMessage(final SIXmppMessage message) {
		try {
		this.message = message;
		// 图片的来源为xmppmessage，
		// 根据上行消息之前缓存到本地的path进行显示
		imageView.direction = 0;
		if (SIXmppMessage.SourceType.SEND_MESSAGE == message.sourceType) {
			imageView.direction = 1;
		}
		String downurl = "";
		// The URL uses the file id with its first 11 characters dropped: a 15-character id adds
		// its last 4. An id of 11 characters or fewer leaves the URL empty, so no download starts.
		if (!TextUtils.isEmpty(message.thumbnailFileId)&&message.thumbnailFileId.length() > 11) {
			downurl = FastdfsHttp.DOWNLOAD_URL + message.thumbnailFileId.substring(11);
		}
		String target = "";
		// 缩略图优先级
		// 1 ： 原图
		// 2 ： 本地缩略图
		// 3 ： 下载缩略图
		if (!TextUtils.isEmpty(message.imagePath)) {
			target = message.imagePath;
		} else if (!TextUtils.isEmpty(message.thumbnailPath)) {
			target = message.thumbnailPath;
		}
		File file = null;
		if (!TextUtils.isEmpty(target)) {
			file = new File(target);
		}
		// If neither imagePath nor thumbnailPath is an existing file, the target becomes the temp
		// dir plus the full, unstripped id. The downloaded thumbnail is saved there, so the next
		// bind finds it locally.
		if (!(null != file && file.exists())) {
			if (!TextUtils.isEmpty(message.thumbnailFileId)) {
				target = IMDataDB.FILE_TEMP_DIC + message.thumbnailFileId;
			} 
		}

		loadImage(target, downurl);
		} catch (Exception e) {
			Log.e("MsgImageView", "setMessage failed", e);
			showPlaceholder();
		}
	}

	/**
	 * @param path：本地抽图路径
	 * @param url 下载抽图路径
	 */
	private void loadImage(final String path, String url) {
		File file = null;
		if (!TextUtils.isEmpty(path)) {
			file = new File(path);
		}
		// With no existing file and no URL nothing is set, so the view keeps whatever it showed
		// before.
		if (null != file && file.exists()) {
			displayLocalImage(path);
		} else {
			// 下载图片
			if (!TextUtils.isEmpty(url)) {
				showPlaceholder();
				Glide.with(MyApplication.getInstance())
				.load(url)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						// Returning false lets Glide handle the failure itself.
						return false;
					}
				
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
											boolean isFromMemoryCache, boolean isFirstResource) {
						// Downloaded bytes are written to path and then shown from there, so a
						// later bind finds the local file and skips the download.
						if (!TextUtils.isEmpty(path)) {
							DensityUtils.saveBitmap(path, ((GlideBitmapDrawable) resource.getCurrent()).getBitmap());
							
							// The display step is posted to the handler's thread after the bitmap
							// has been written.
							handler.post(new Runnable() {
								@Override
								public void run() {
									displayLocalImage(path);
								}
							});
						}
						// Returning false lets Glide also put the resource into imageView.
						return false;
					}
				})
				.placeholder(message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing)
				.centerCrop()
				.into(imageView);
			}
		}

	}

	/**
	 * 下载期间显示默认图片
	 */
	private void showPlaceholder() {
		// Fixed minWidth by maxWidth box with FIT_CENTER, used both during downloads and after
		// errors.
		imageView.setLayoutParams(defaultParams);
		imageView.setMaxWidth(maxWidth);
		imageView.setMaxHeight(maxWidth);
		imageView.setImageResource(R.drawable.defaultpic);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Decodes only the bounds (inJustDecodeBounds), so no pixels are allocated, then scales them
	 * by density.
	 */
	private void setWH(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int h = (int) (options.outHeight * density);
		int w = (int) (options.outWidth * density);
		// 竖长图
		if (h / w > 3) {
			imageView.setLayoutParams(tallParams);
		}
		// 横宽图
		else if (w / h > 3) {
			imageView.setLayoutParams(wideParams);
		} else {
			int width = 0;
			int heigth = 0;
			// The longer side is clamped into [minWidth, maxWidth] and the other side is scaled by
			// the same ratio. With limits 100 and 300, h=600 and w=400 give height 300, ratio 0.5,
			// width 200.
			if (h > w) {
				if (h > maxWidth) {
					heigth = maxWidth;
				} else if (h < minWidth) {
					heigth = minWidth;
				} else {
					heigth = h;
				}
				double wRatio = ((double) heigth) / h;
				width = (int) (w * wRatio);
			} else {
				if (w > maxWidth) {
					width = maxWidth;
				} else if (w < minWidth) {
					width = minWidth;
				} else {
					width = w;
				}
				double hRatio = (double) width / (double) w;
				heigth = (int) (h * hRatio);
			}

			LayoutParams layoutParams = new LayoutParams(width, heigth);
			imageView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Sizing happens before the load so the view already has its final box when Glide measures the
	 * target.
	 */
	private void displayLocalImage(final String path) {
		setWH(path);
		Glide.with(MyApplication.getInstance())
				.load(path)
				.centerCrop()
				.fitCenter()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						// Once the image is ready the scale type becomes FIT_START, replacing the
						// FIT_CENTER left by showPlaceholder.
						imageView.setScaleType(ImageView.ScaleType.FIT_START);
						return false;
					}

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}
				})
				.placeholder(message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE ? R.color.color_bg_msg_incoming :
						R.color.color_bg_msg_outgoing)
				.into(imageView);
	}
}
