package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The chat screen's input bar: the text field and its send button, the hold-to-talk button with
 * its hint, and the "more" button that opens the panel of other things to send (the face panel
 * holds the emoticons).
 */
public class IMMessageInputBar extends LinearLayout {
	public EditText editText;
	public Button sendButton;
	public View morePanel;
	public View facePanel;
	private TextView recordHint;

	public IMMessageInputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.im_message_input_bar, this);
		editText = (EditText) findViewById(R.id.im_message__edit);
		sendButton = (Button) findViewById(R.id.im_message__send);
		morePanel = findViewById(R.id.im_message__more_panel);
		facePanel = findViewById(R.id.im_message__face_panel);
		recordHint = (TextView) findViewById(R.id.im_message__record_hint);
		findViewById(R.id.im_message__more).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				facePanel.setVisibility(View.GONE);
				morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	/** While a voice message records: how to cancel it. */
	public void showRecordHint() {
		recordHint.setText(R.string.im_record_hint);
		recordHint.setVisibility(View.VISIBLE);
	}

	/** The finger is in the cancel zone. */
	public void showCancelHint() {
		recordHint.setText(R.string.im_cancel_hint);
		recordHint.setVisibility(View.VISIBLE);
	}

	public void hideRecordHint() {
		recordHint.setVisibility(View.GONE);
	}

	/** A touch outside the bar: the keyboard goes down. */
	public void onOutsideTouch() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
