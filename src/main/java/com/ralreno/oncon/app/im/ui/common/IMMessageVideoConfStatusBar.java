/*
 * Shows a status bar in a group chat naming who is in the group's video conference, and hides the
 * bar when no conference is found. setInfo stores the group, refreshes once, makes a click join
 * the conference, and registers the bar as a conference listener; onDetachedFromWindow removes it
 * again. Every conference callback ends in refreshConf, which looks the conference up again by
 * group id and then shows or hides the bar. showStatus reads contactController, so
 * setContactController has to be called before a conference can be displayed.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.SIXmppVideoConfListener;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import unnamed.ActionHandler;
import unnamed.ChatDataCleaner;
import unnamed.ConnectionManager2;
import unnamed.ContactNameCache;

public class IMMessageVideoConfStatusBar extends LinearLayout implements
		SIXmppVideoConfListener {

	private TextView statusText;
	private SIXmppGroupInfo groupInfo;
	private ContactNameCache contactController;
	/**
	 * Both strings are read once per instance from the application's resources, not from the
	 * view's own context.
	 */
	private String etcText = MyApplication.getInstance().getString(R.string.etc);
	private String videoInText = MyApplication.getInstance().getString(R.string.im_video_in);

	// confstatus
	private SIXmppVideoConfInfo confInfo;

	public IMMessageVideoConfStatusBar(Context context) {
		super(context);
		initView();
	}

	public IMMessageVideoConfStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("NewApi")
	public IMMessageVideoConfStatusBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.app_im_message_videoconfstatusbar, this);
		// The id belongs to the inflated layout, so this lookup only works after the inflate call
		// above.
		statusText = (TextView) findViewById(R.id.im_message_intercomstatus_TV);
	}

	public void setContactController(ContactNameCache contactController) {
		this.contactController = contactController;
	}

	/**
	 * Call this before any conference event arrives, since every callback reads groupInfo.groupid.
	 * The view also registers itself here as a video conference listener, until it leaves its window.
	 */
	public void setInfo(SIXmppGroupInfo groupInfo) {
		this.groupInfo = groupInfo;
		refreshConf();
		this.setOnClickListener(clickListener);

		ChatDataCleaner.getInstance().getSconfService().addVideoConfListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ChatDataCleaner.getInstance().getSconfService().removeVideoConfListener(this);
	}

	/*
	 * 显示状态
	 */
	public void showStatus() {
		setVisibility(View.VISIBLE);
		// The text is the display name of the first entry in confInfo.ml, then the etc text when
		// ml holds more than one entry, then the video-in text; with three entries it reads name +
		// etc + video-in.
		StringBuffer st = new StringBuffer();
		if (confInfo != null)
			st.append(contactController.getDisplayName(confInfo.ml.get(0).m));
		if (confInfo.ml.size() > 1)
			st.append(etcText);
		st.append(videoInText);
		statusText.setText(st.toString());

	}

	/*
	 * 隐藏状态
	 */
	public void hideStatus() {
		setVisibility(View.GONE);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActionHandler actionHandler = new ActionHandler(getContext());
			// Joins using the confno of the confInfo held from the last refresh, with the group
			// name as the second argument.
			actionHandler.joinVideoConf(confInfo.confno, groupInfo.name);

		}
	};

	@Override
	public void endConf(String confno) {

		// Conference numbers are compared against this group's id, so events for other groups
		// leave the bar unchanged.
		if (groupInfo.groupid.equals(confno))
			refreshConf();
	}

	@Override
	public void initConf(ArrayList<SIXmppVideoConfInfo> confInfos) {

		// The passed list is not read; the bar's state comes only from the lookup in refreshConf.
		refreshConf();
	}

	@Override
	public void startConf(String confno, String initiator) {

		if (groupInfo.groupid.equals(confno))
			refreshConf();
	}

	@Override
	public void updConf(SIXmppVideoConfInfo confInfo) {

		if (groupInfo.groupid.equals(confInfo.confno))
			refreshConf();
	}

	/**
	 * Runs the lookup and the show or hide together on the UI thread, so confInfo is written and
	 * read there; the context must be an Activity for the cast to succeed, and the Thread object
	 * serves only as a Runnable.
	 */
	private void refreshConf() {

		((Activity) getContext()).runOnUiThread(new Thread() {
			@Override
			public void run() {
				confInfo = ConnectionManager2.getInstance().getConfInfo(
						groupInfo.groupid);
				if (confInfo != null)
					showStatus();
				else
					hideStatus();
			}
		});
	}
}
