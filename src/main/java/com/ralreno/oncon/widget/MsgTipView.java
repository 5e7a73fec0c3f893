/*
 * Shows or hides a one-time urge tip next to a sent message in a list row. setMessage stores the
 * message, and the send status together with the urge status decides visibility. The row position
 * is read during setMessage, so setPosition should be called first for the current row. For an
 * un-urged message the tip is shown when a preference allows it and hidden after 4 seconds by a
 * handler shared across binds. It stays visible if the same row is rebound within that window.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

/**
 * 消息提示
 */
public class MsgTipView extends LinearLayout {

	private TextView tipView;
	private int position;
	private SIXmppMessage message;
	private int urgedPosition = -1;
	private long urgedTime = 0;
	private final Handler hideHandler = new Handler();

	public MsgTipView(Context context) {
		super(context);
		initView();
	}

	public MsgTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MsgTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_msg_tip, this);
		tipView = (TextView) findViewById(R.id.tip);
	}

	public void setMessage(SIXmppMessage message) {
		this.message = message;
		updateVisibility();
	}

	private void updateVisibility() {
		switch(message.status) {
			case STATUS_NULL://空消息???
			case STATUS_ERROR://消息发送错误
			case STATUS_DRAFT://草稿
				// Null, error and draft messages leave the visibility as it was.
				break;
			case STATUS_SENT://已发送
			case STATUS_ARRIVED://已到达
				setVisibility(View.VISIBLE);
				updateUrgeVisibility();
				break;
			case STATUS_READED://已读
				// A read message that was never urged also leaves the visibility unchanged; any
				// other urge state goes on to the urge check.
				if(message.urgestatus != SIXmppMessage.UrgeStatus.UNURGE) {
					setVisibility(View.VISIBLE);
					updateUrgeVisibility();
				}
				break;
		}
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	private void updateUrgeVisibility() {
		// Drops any hide still pending from an earlier bind, so it cannot hide the tip for this
		// message.
		hideHandler.removeCallbacksAndMessages(null);
		// URGE has no case here, so an urged but unconfirmed message keeps its current visibility.
		switch(message.urgestatus) {
			case UNURGE://未催
				if(MyApplication.getInstance().preferences.isShowUrgeTip()) {
					// Records the row and the time of first showing; the else branch uses them to
					// recognise a rebind of the same row.
					urgedPosition = position;
					urgedTime = System.currentTimeMillis();
					setVisibility(View.VISIBLE);
					MyApplication.getInstance().preferences.setUrgeTipShown();
					hideHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							setVisibility(View.GONE);
						}
					}, 4000);
				} else {
					//同一位置的提示在4秒内重新绑定时继续显示
					if(position == urgedPosition && urgedTime != 0 && urgedTime < System.currentTimeMillis() && System.currentTimeMillis() - urgedTime < 4000) {
						// Example: shown at row 5 at t=0 and rebound at row 5 at t=1500 ms, the
						// tip stays and a new hide is set for t=5500. Rebinding at t=4200, or at
						// another row, hides it and clears urgedTime.
						setVisibility(View.VISIBLE);
						MyApplication.getInstance().preferences.setUrgeTipShown();
						hideHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								setVisibility(View.GONE);
							}
						}, 4000);
					} else {
						urgedTime = 0;
						setVisibility(View.GONE);
					}
				}
				break;
			case URGE_ARRIVED://催已送达
				//立即隐藏tip
				Handler handler = new Handler();
				// The hide is posted on the current thread's looper rather than applied at once,
				// so it runs after the current bind has finished.
				handler.post(new Runnable() {

					@Override
					public void run() {
						setVisibility(View.GONE);
					}
				});
				break;
		}
	}
}
