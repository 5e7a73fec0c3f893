/*
 * Displays a video conference invitation as a card with a title, a description, an image and an
 * enter button that joins the room. setMessage takes the room id from the message text and at once
 * shows whatever conference data the loader returns. A later asynchronous result is accepted only
 * while the view is still bound to the same message id. Refreshes go through RefreshHandler, so
 * updateView runs on the thread that created the view. Tags and long-click listeners are passed on
 * to the inner root layout.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import unnamed.ImagePathConfig;
import unnamed.ImMessageUtils;
import unnamed.ActionHandler;
import unnamed.StringUtils3;
import unnamed.VideoConf;
import unnamed.ImageLoader;

/**
 * 视频会议
 */
public class MsgVideoConfView extends LinearLayout {

	public ImageView imageView;
	public TextView titleView;
	public TextView contentView;
	public TextView enterView;
	public LinearLayout rootLayout;
	private String roomId;
	private VideoConf videoConf;
	private String messageId;
	private StringUtils3 confLoader;
	private ActionHandler confController;


	/**
	 * Bound to the looper of the thread that constructs the view.
	 */
	private RefreshHandler refreshHandler = new RefreshHandler();

	@SuppressLint("HandlerLeak")
	class RefreshHandler extends Handler {

		private RefreshHandler() {
		}

		@Override
		public void handleMessage(final Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				// What 0 is the only code sent; it redraws from the current videoConf.
				case 0:
					updateView();
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Resolved once when the class loads, from the application's resources rather than the view's
	 * context.
	 */
	public static final int spaceSmall = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp3);
	public static final int spaceMedium = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp8);
	public static final int spaceLarge = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp10);

	public MsgVideoConfView(Context context) {
		super(context);
		initView();
	}

	public MsgVideoConfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgVideoConfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgVideoConfView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initView();
    }

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_videoconf, this);
		imageView = (ImageView) findViewById(R.id.image);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		enterView = (TextView) findViewById(R.id.enter);
		rootLayout = (LinearLayout) findViewById(R.id.rootLL);
		confLoader = new StringUtils3(getContext());
	}

	public void setMessage(SIXmppMessage message) {
		// A new controller is made on each bind, using the current context.
		confController = new ActionHandler(getContext());
		try {
			messageId = message.id;
			String content = message.textContent;
			// The room id is everything after the fixed marker in the message text.
			roomId = content.substring(content.indexOf("1b5764c3687efbdf?roomid=") + "1b5764c3687efbdf?roomid=".length());
			// The returned value is shown at once; onLoaded later replaces it and posts a refresh
			// to the handler's thread, unless the view has since been bound to another message.
			final String loadId = message.id;
			videoConf = confLoader.loadConf(message.id, roomId, new StringUtils3.ConfLoadListener() {
				@Override
				public void onLoaded(VideoConf video) {
					if (!TextUtils.equals(loadId, messageId)) {
						return;
					}
					videoConf = video;
					refreshHandler.sendEmptyMessage(0);
				}
			});
			// Shows the value returned by loadConf straight away; updateView does nothing while it
			// is null.
			updateView();

			enterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The room id is passed as both arguments, and it is read at click time, so it
					// belongs to the message bound most recently.
					confController.joinVideoConf(roomId,roomId);
				}
			});


		} catch (Exception e) {
			// Any failure while parsing or loading resets the card to blank, unclickable and
			// showing the default icon, so a recycled view keeps nothing from a previous message.
			videoConf = null;
			roomId = null;
			enterView.setOnClickListener(null);
			titleView.setText("");
			contentView.setText("");
			imageView.setImageResource(R.drawable.ic_msg_videoconf);
		}
	}

	private void updateView() {
		if (videoConf != null) {

			titleView.setText(videoConf.title);
			contentView.setText(videoConf.content);
			// With an empty image URL the image view keeps whatever it already shows.
			if (!TextUtils.isEmpty(videoConf.imageUrl)) {

				String url = videoConf.imageUrl;
				String imageNameDefault = TextUtils.isEmpty(url) ? "" : ImMessageUtils.getFileName(url);

				// The cache file name joins the message id with the file name taken from the URL,
				// so each message gets its own cached image.
				String localPath = ImagePathConfig.imageCacheDir + messageId + imageNameDefault;
				ImageLoader.load(getContext(), url, localPath, R.drawable.ic_msg_videoconf, imageView);


			}
		}
	}

	@Override
	public void setTag(int key, Object tag) {
		// The tag is copied to the root layout as well, so listeners set on the root can read the
		// same tag.
		super.setTag(key, tag);
		rootLayout.setTag(key, tag);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// super is not called, so the listener goes only to the inner root layout and long presses
		// are handled there.
		rootLayout.setOnLongClickListener(l);
	}

}
