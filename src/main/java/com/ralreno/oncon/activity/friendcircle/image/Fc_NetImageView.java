/*
 * Shows one zoomable image page: a PhotoView plus a progress indicator, bound to a local cache
 * path and an optional remote URL. bindImage records both and installs a long-press listener (path
 * toast and menu) and a tap listener (finish the activity). loadImage then either uses the cached
 * file or downloads it, and the outcome is posted to ImageHandler. The handler loads the file into
 * the PhotoView with Glide or shows an error toast. The long-press menu saves the image or decodes
 * a QR code from a downsampled copy of the cached file.
 */
package com.ralreno.oncon.activity.friendcircle.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;

import unnamed.AppConstants;
import unnamed.DensityUtils;
import unnamed.ImageDownloader;
import unnamed.PhotoItem;
import unnamed.QrCodeDecoder;
import unnamed.QrCodeResultDialog;
import unnamed.ImageMenuDialog;
import unnamed.PhotoViewAttacher;

/**
 * 
 * 网络图片显示
 * 
 */
public class Fc_NetImageView extends AbsoluteLayout {
	public PhotoView photoView;	
	public LinearLayout progressView;
	/**
	 * Local cache file path; loadImage, the Glide load, saving and QR decoding all read it, so
	 * bindImage must run before loadImage.
	 */
	public String imagePath;
	public ImageMenuDialog menuDialog;
	
	/**
	 * When null and no cached file exists, loadImage does nothing and the progress indicator stays
	 * visible.
	 */
	private String imageUrl;
	
	private int screenWidth;
	private int screenHeight;
	
	private QrCodeDecoder qrDecoder;
	public PhotoItem photoItem;
	private Result qrResult;
	private boolean hasQrCode;

	/**
	 * A Handler created with no Looper argument binds to the constructing thread's Looper, so the
	 * view updates run there whichever thread delivers the download callback.
	 */
	private ImageHandler handler = new ImageHandler();

	public Fc_NetImageView(Context context) {
		super(context);

		initView();
	}

	public Fc_NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public Fc_NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_net_image, this);
		photoView = (PhotoView)findViewById(R.id.image);
		progressView = (LinearLayout)findViewById(R.id.progress);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		qrDecoder = new QrCodeDecoder();
	}

	public void bindImage(final String imagePath, String imageUrl,PhotoItem photoItem) {
		this.imagePath = imagePath;
		this.imageUrl = imageUrl;
		// bindImageUrl passes null here, which keeps any PhotoItem bound earlier.
		if(photoItem!=null){
			this.photoItem=photoItem;
		}
		
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(getContext(),
						"当前图片的地址为:" + imagePath,
						Toast.LENGTH_SHORT).show();
				showMenu();// 长按弹出功能
				return true;
			}
		});
		
		// 点击关闭
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View v, float x, float y) {
				((Fc_ImageBatchShowActivity)getContext()).finish();
				
			}
		});
	}

	public void bindImageUrl(String imagePath, String imageUrl) {
         bindImage(imagePath,imageUrl,null);
	}

	public void loadImage() {
		File file = new File(imagePath);
		File file2 = new File(imagePath.concat(".tmp"));
		// A non-empty file or an existing ".tmp" sibling counts as ready, but message 1 always
		// loads imagePath itself, not the ".tmp" file.
		if ((file.exists() && file.length() > 0) || (file2).exists()) {
			handler.sendEmptyMessage(1);
		} else if (imageUrl != null) {
			// Parent directories are created first so the downloader can write to imagePath.
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			new ImageDownloader().download(imageUrl, imagePath, new ImageDownloader.DownloadCallback() {
				@Override
				public void onDownloaded(boolean ret) {
					if (ret) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});
		}

	}

	class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Message 1 means the file is ready to show; message 2 means the download failed.
				switch (msg.what) {

				case 1: {
					if (photoView != null) {
						// thumbnail(0.1f) first shows a copy at a tenth of the size while the full
						// image decodes; dontAnimate skips Glide's transition.
						Glide
								.with(MyApplication.getInstance()).load(imagePath).dontAnimate().thumbnail(0.1f).into(photoView);
						hideProgress();
					}
					break;
				}

				case 2: {
					((BaseActivity) getContext())
							.toastToMessage(R.string.im_imageshow_error);
					break;
				}
				default:
					break;
				}// switch
				super.handleMessage(msg);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds no resources; the activity calls this for each page in onDestroy.
	 */
	public void release() {
	}

	/**
	 * 隐藏进度框
	 */
	private void hideProgress() {
		try {
			progressView.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * 控制采样压缩的倍数，否则易内存溢出
	 */
	private BitmapFactory.Options createOptions(int inSampleSize) {
		System.gc();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		return opts;
	}

	/**
	 * inJustDecodeBounds reads only the dimensions without allocating pixels. Examples: 120x100
	 * returns 0, 600x400 returns 2, and 800x600 returns 4; 100x300 also returns 4, because 2
	 * requires both sides to lie in [150, 700).
	 */
	private int sampleSizeFor(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		String path = imagePath;
		BitmapFactory.decodeFile(path, options);
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		Log.d(AppConstants.LOG_TAG, "outHeight === " + outHeight + ", outWidth === " + outWidth);
		if (outHeight < 150 && outWidth < 150) { // 小图不压缩
			return 0;
		} else if (outHeight >= 150 && outHeight < 700 && outWidth >= 150 && outWidth < 700) {
			return 2;
		} else {
			return 4;
		}
	}


	private void showMenu() {
		menuDialog = new ImageMenuDialog((Fc_ImageBatchShowActivity)getContext());
		// Each long press builds a new dialog, and each action clears menuDialog after it runs.
		menuDialog.addItem(R.string.save_qrcode, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 图片另存为
				DensityUtils.saveImage((Fc_ImageBatchShowActivity)getContext(),imagePath, DensityUtils.DEFAULT_SAVE_DIR);
				menuDialog = null;
			}
		}, false);
		menuDialog.addItem(R.string.decode_pic_qrcode, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int sampleSize;
				Bitmap bmp = null;
				sampleSize = sampleSizeFor(imagePath);
				// The three cases cover every value sampleSizeFor returns, so one decode always
				// runs, although decodeFile itself can still return null.
				switch (sampleSize) {
				case 0:
					bmp = BitmapFactory.decodeFile(imagePath,
							createOptions(sampleSize));
					break;
				case 2:
					bmp = BitmapFactory.decodeFile(imagePath,
							createOptions(sampleSize));
					break;
				case 4:
					bmp = BitmapFactory.decodeFile(imagePath,
							createOptions(sampleSize));
					break;
				}

				qrResult = qrDecoder.decode(bmp);
				if (qrResult != null) {
					hasQrCode = true;
					Toast.makeText(getContext(), "当前图片含有二维码!",
							Toast.LENGTH_SHORT).show();
					new QrCodeResultDialog((Fc_ImageBatchShowActivity)getContext()).handleResult(qrResult, true, AppConstants.QR_SCAN_FROM_IMAGE);
				} else {
					hasQrCode = false;
					Toast.makeText(getContext(), "当前图片不含有二维码!",
							Toast.LENGTH_SHORT).show();
				}
				menuDialog = null;
			}
		}, false);

		// The menu is anchored to the activity's topLayout view, placed at the bottom, centred
		// horizontally.
		menuDialog.showAtLocation((View) ((Fc_ImageBatchShowActivity)getContext()).findViewById(R.id.topLayout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
