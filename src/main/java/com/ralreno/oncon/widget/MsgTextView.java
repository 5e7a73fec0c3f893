/*
 * Shows a message's text in a black 15 dp TextView whose width is capped to the chat content area.
 * setMessage turns every line break into an HTML break tag. It then builds rich text if the
 * rich-text pattern occurs anywhere in the text, and plain text at size 15 otherwise.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.regex.Matcher;

import unnamed.SpannableTextBuilder;

/**
 * 文本消息
 */
public class MsgTextView extends TextView {

	public MsgTextView(Context context) {
		super(context);
		initView();
	}
	
	public MsgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setGravity(Gravity.CENTER_VERTICAL);//垂直居中
		setTextColor(Color.BLACK);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// The cap is the screen width minus the content margins and padding, so the text never
		// runs wider than the chat column.
		setMaxWidth(BaseActivity.screenWidth - SpannableTextBuilder.contentMarginLeft - SpannableTextBuilder.contentMarginRight - SpannableTextBuilder.contentPadding);
	}
	
	public void setMessage(SIXmppMessage message) {
		String content = SpannableTextBuilder.getMessageText(getContext(), message).toString();
		// "\r\n" is replaced first so a Windows line end becomes one break, not two.
		content = content.replaceAll("\r\n", "<br/>").replaceAll("\n", "<br/>").replaceAll("\r", "<br/>");
		Matcher matcher = SpannableTextBuilder.richTextPattern.matcher(content);
		// find() looks for the pattern anywhere in the text, so a single match sends the whole
		// text through the rich-text builder.
		if(matcher.find()) {
			setText(SpannableTextBuilder.buildRichText(getContext(), content, this));
		} else {
			setText(SpannableTextBuilder.buildText(content, 15));
		}
		// Without this movement method, links in the built spans would not respond to taps.
		setMovementMethod(LinkMovementMethod.getInstance());//使点击链接可以打开
	}
}
