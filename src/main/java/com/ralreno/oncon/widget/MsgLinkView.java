/*
 * Shows a link card in a chat bubble with a title, a description, an optional source row and a
 * thumbnail, all read from properties parsed out of the message text. initView inflates the layout
 * and fixes the width. setMessage stores the values in fields, fills the views, chooses the bubble
 * style by direction and starts the thumbnail load only when an image URL exists. Tapping the
 * bubble opens WebViewActivity with the stored link. Tags and long-click listeners are routed to
 * the inner bubble.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

import unnamed.ImagePathConfig;
import unnamed.ImMessageUtils;
import unnamed.ImageLoader;

public class MsgLinkView extends LinearLayout {

	public ImageView image;
	public TextView title;
	public TextView desc;
	public TextView source;
	public LinearLayout sourceLL;
	public LinearLayout content;
	public LinearLayout rootLL;
	private String titleText;
	private String descText;
	private String sourceText;
	private String imageUrl;
	private String linkUrl;
	private String msgId;


	public MsgLinkView(Context context) {
		super(context);
		initView();
	}

	public MsgLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MsgLinkView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_link, this);
		image = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		desc = (TextView) findViewById(R.id.desc);
		source = (TextView) findViewById(R.id.source);
		content = (LinearLayout) findViewById(R.id.content);
		sourceLL = (LinearLayout) findViewById(R.id.sourceLL);
		rootLL = (LinearLayout)findViewById(R.id.rootLL);
		// Three fifths of the screen width, e.g. 1080 * 3 / 5 = 648 px. It is fixed when the view
		// is built.
		LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
				BaseActivity.screenWidth * 3 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLL.setLayoutParams(contentLP);
	}

	public void setMessage(final SIXmppMessage message) {
		// Parsing sits outside the try, so an exception from parseExtMsg reaches the caller rather
		// than the reset branch.
		HashMap<String, String> properties = OnconIMMessage.parseExtMsg(message.textContent);
		try {
			msgId = message.id;
			titleText = properties.containsKey("title") ? properties.get("title") : "";
			title.setText(titleText);
			descText = properties.containsKey("desc") ? properties.get("desc") : "";
			desc.setText(descText);
			sourceText = properties.containsKey("source") ? properties.get("source") : "";
			// The source row is hidden for a null or empty source and shown otherwise.
			if (TextUtils.isEmpty(sourceText)) {
				sourceLL.setVisibility(View.GONE);
			} else {
				source.setText(sourceText);
				sourceLL.setVisibility(View.VISIBLE);
			}
			// This card reads the keys "link" and "img_url".
			linkUrl = properties.containsKey("link") ? properties.get("link") : "";
			imageUrl = properties.containsKey("img_url") ? properties.get("img_url") : "";
			if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
				content.setBackgroundResource(R.drawable.bg_msg_outgoing);
				sourceLL.setGravity(Gravity.RIGHT);
			} else {
				content.setBackgroundResource(R.drawable.bg_msg_incoming);
				sourceLL.setGravity(Gravity.LEFT);
			}
			// A load starts only when img_url is present. Otherwise the image view shows the
			// placeholder.
			if (!TextUtils.isEmpty(imageUrl)) {
				String url = imageUrl;
				String fileName = TextUtils.isEmpty(imageUrl) ? "" : ImMessageUtils.getFileName(imageUrl);
				// The cache path is the cache dir plus message id plus file name: id "m1" and
				// "a.jpg" give imageCacheDir + "m1a.jpg".
				String localPath = ImagePathConfig.imageCacheDir + msgId + fileName;
				ImageLoader.load(getContext(), url, localPath, R.drawable.file_post, image);
			} else {
				// Clears any Glide request on the image view, so a load from an earlier bind
				// cannot replace the placeholder after the view is reused.
				Glide.clear(image);
				image.setImageResource(R.drawable.file_post);
			}
			content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), WebViewActivity.class);
					// The link is read at click time and may be "" when the message had none.
					intent.putExtra("url", linkUrl);
					getContext().startActivity(intent);
				}
			});

		} catch (Exception e) {
			titleText = "";
			title.setText(titleText);
			descText = "";
			desc.setText(descText);
			sourceLL.setVisibility(View.GONE);
			linkUrl = "";
			imageUrl = "";
			image.setImageResource(R.drawable.file_post);
			content.setOnClickListener(null);
		}
	}

	@Override
	public void setTag(int key, Object tag) {
		// The tag is also copied onto the inner bubble, which is the view the click and long-click
		// listeners receive.
		super.setTag(key, tag);
		content.setTag(key, tag);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		// Only the inner bubble gets the listener; super is not called.
		content.setOnLongClickListener(onLongClickListener);
	}
}
