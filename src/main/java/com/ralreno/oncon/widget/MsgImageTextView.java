/*
 * Shows a news-style chat bubble with a title, a brief, an optional author row and an image, all
 * read from key/value properties parsed out of the message text. Every constructor ends in
 * initView, which inflates the layout and fixes the card width. setMessage copies the parsed
 * values into fields, fills the views and installs click listeners. Those listeners read the
 * fields when clicked, so they always use the most recently bound message. The bubble opens
 * IMNewsDetailActivity with those values, and the author row asks the WebJsBridge to follow the
 * public account.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;

import java.util.HashMap;

import unnamed.ImagePathConfig;
import unnamed.ImMessageUtils;
import unnamed.ImageLoader;
import unnamed.WebJsBridge;

public class MsgImageTextView extends LinearLayout {

	public ImageView image;
	public TextView title;
	public TextView brief;
	public TextView author;
	public LinearLayout authorLL;
	public LinearLayout content;
	public LinearLayout rootLL;
	private String newsTitle;
	private String newsBrief;
	private String authorName;
	private String pubAccount;
	private String imageUrl;
	private String detailUrl;
	private String msgId;
	private WebJsBridge webJsBridge;


	public MsgImageTextView(Context context) {
		super(context);
		initView();
	}

	public MsgImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MsgImageTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_imagetext, this);
		image = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		brief = (TextView) findViewById(R.id.brief);
		author = (TextView) findViewById(R.id.author);
		content = (LinearLayout) findViewById(R.id.content);
		authorLL = (LinearLayout) findViewById(R.id.authorLL);
		rootLL = (LinearLayout)findViewById(R.id.rootLL);
		// Width is three fifths of BaseActivity.screenWidth, multiplied before dividing: 1080 * 3
		// / 5 = 648 px. It is read once per view, so views built earlier keep their width if
		// screenWidth changes later.
		LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
				BaseActivity.screenWidth * 3 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLL.setLayoutParams(contentLP);
		webJsBridge = new WebJsBridge(getContext());
	}

	public void setMessage(final SIXmppMessage message) {
		// Parsing happens before the try, so an exception from parseExtMsg reaches the caller
		// instead of the reset branch below.
		HashMap<String, String> properties = OnconIMMessage.parseExtMsg(message.textContent);
		try {
			msgId = message.id;
			// A missing key becomes "" rather than keeping the previous message's value when the
			// view is reused in a list.
			newsTitle = properties.containsKey("title") ? properties.get("title") : "";
			title.setText(newsTitle);
			newsBrief = properties.containsKey("brief") ? properties.get("brief") : "";
			brief.setText(newsBrief);
			pubAccount = properties.containsKey("pub_account") ? properties.get("pub_account") : "";
			authorName = properties.containsKey("author") ? properties.get("author") : "";
			// TextUtils.isEmpty treats null like "", so the author row is hidden in either case.
			if (TextUtils.isEmpty(authorName)) {
				authorLL.setVisibility(View.GONE);
			} else {
				authorLL.setVisibility(View.VISIBLE);
				author.setText(authorName);
			}
			detailUrl = properties.containsKey("detail_url") ? properties.get("detail_url") : "";
			imageUrl = properties.containsKey("image_url") ? properties.get("image_url") : "";
			// Only SEND_MESSAGE gets the outgoing bubble with right-aligned author text. Every
			// other source type is styled as incoming.
			if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
				content.setBackgroundResource(R.drawable.bg_msg_outgoing);
				authorLL.setGravity(Gravity.RIGHT);
			} else {
				content.setBackgroundResource(R.drawable.bg_msg_incoming);
				authorLL.setGravity(Gravity.LEFT);
			}

			String url = imageUrl;
			// The cache path joins the cache dir, the message id and the file name. For id "m1"
			// and file name "a.jpg" it is imageCacheDir + "m1a.jpg". With no image URL the path is
			// just dir + id.
			String fileName = TextUtils.isEmpty(imageUrl) ? "" : ImMessageUtils.getFileName(imageUrl);
			String localPath = ImagePathConfig.imageCacheDir + msgId + fileName;
			// The load is requested even when the URL is empty, with file_post as the fallback
			// drawable.
			ImageLoader.load(getContext(), url, localPath, R.drawable.file_post, image);
			content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), IMNewsDetailActivity.class);
					intent.putExtra("key_news_url", detailUrl);
					intent.putExtra("key_news_title", newsTitle);
					intent.putExtra("msgIdStr", msgId);
					intent.putExtra("brief", newsBrief);
					intent.putExtra("pub_account", pubAccount);
					intent.putExtra("author", authorName);
					intent.putExtra("image_url", imageUrl);
					// The detail screen is told the message was sent only for SEND_MESSAGE.
					intent.putExtra("isSend", message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? true : false);
					getContext().startActivity(intent);
				}
			});
			authorLL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					webJsBridge.followAccount(pubAccount);
				}
			});

		} catch (Exception e) {
			Log.e("MsgImageTextView", "setMessage failed", e);
			title.setText("");
			brief.setText("");
			authorLL.setVisibility(View.GONE);
			image.setImageResource(R.drawable.file_post);
			content.setOnClickListener(null);
			authorLL.setOnClickListener(null);
		}
	}

	/**
	 * The tag is also copied onto the inner bubble, because the click and long-click listeners are
	 * attached there and receive that view.
	 */
	@Override
	public void setTag(int key, Object tag) {
		super.setTag(key, tag);
		content.setTag(key, tag);
	}

	/**
	 * The long-click listener goes only to the inner bubble and is not passed to super, so the
	 * outer layout itself gets none.
	 */
	@Override
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		content.setOnLongClickListener(onLongClickListener);
	}
}
