/*
 * Renders lucky-packet notices in a chat: a packet claimed, a packet expired, and an amount
 * entered into an account. The message's contentType picks one of three parsers on
 * LuckyPacketMsgDealer, and the notice text is built from a string resource. The icon and label
 * depend on isGroupChat and the coupon type, so isGroupChat must be set before setMessage. For the
 * claimed and entered notices, tapping the label passes a LuckyPacketInfo to the helper's
 * checkAndOpen. Any other content type leaves the views unchanged.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;

import unnamed.AccountManager;
import unnamed.ContactNameCache;
import unnamed.LuckyPacketHelper;
import unnamed.LuckyPacketInfo;
import unnamed.StringUtils2;

public class MsgLuckyPacketNotiView extends LinearLayout {

	public ImageView iconView;
	public TextView msgText;
	public TextView typeText;
	/**
	 * Read only inside setMessage. The special icon and label can appear only when it is true.
	 */
	public boolean isGroupChat;

	/**
	 * Created once per view in initView and reused across every bind.
	 */
	LuckyPacketHelper helper;
	LuckyPacketMsgDealer msgDealer;
	ContactNameCache contactNameCache;


	public MsgLuckyPacketNotiView(Context context) {
		super(context);
		initView();
	}

	public MsgLuckyPacketNotiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgLuckyPacketNotiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MsgLuckyPacketNotiView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_noti, this);
		iconView = (ImageView) findViewById(R.id.icon);
		msgText = (TextView) findViewById(R.id.msg);
		typeText = (TextView) findViewById(R.id.packet);
		helper = new LuckyPacketHelper(getContext());
		msgDealer = new LuckyPacketMsgDealer();
		contactNameCache = new ContactNameCache(getContext());
	}

	public void setMessage(SIXmppMessage message) {
		// Only the user's own number is normalized. The message's sender and payee strings are
		// compared as they arrive, so they match only if already in the same form.
		String myPhoneNumber = StringUtils2.normalizeMobile(AccountManager.getInstance().getMobile());
		// Content types are matched by ordinal.
		if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == message.contentType.ordinal()) {
			LuckyPackeDisburseMessage disburseMsg = msgDealer.parseDisburseMessage(message.textContent);
			// Display names are looked up first and then replaced by the "you" or "self" strings
			// when the current user is involved.
			String payto = contactNameCache.getDisplayName(disburseMsg.coupon_payto);
			String sender = contactNameCache.getDisplayName(disburseMsg.coupon_sender);
			if (myPhoneNumber.equals(disburseMsg.coupon_sender)) {
				if (disburseMsg.coupon_sender.equals(disburseMsg.coupon_payto)) {
					payto = getResources().getString(R.string.you);
					sender = getResources().getString(R.string.self);
				} else {
					sender = getResources().getString(R.string.you);
				}
			} else if (myPhoneNumber.equals(disburseMsg.coupon_payto)) {
				payto = getResources().getString(R.string.you);
			}
			// The format string gets the payee first and the sender second.
			msgText.setText(getResources().getString(R.string.luckypacket_received_msg, payto, sender));

			// The special icon and label appear only in group chats with COUPON_TYPE_SPECIAL.
			// One-to-one chats always show the group icon and the plain label.
			if (isGroupChat) {
				if (LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(disburseMsg.coupon_type)) {
					iconView.setImageResource(R.drawable.app_luckypacket_special);
					typeText.setText(R.string.luckypacket_special);
				} else {
					iconView.setImageResource(R.drawable.app_luckypacket_group);
					typeText.setText(R.string.luckypacket);
				}
			} else {
				iconView.setImageResource(R.drawable.app_luckypacket_group);
				typeText.setText(R.string.luckypacket);
			}

			// The packet is built at bind time and captured by the listener, so a tap opens this
			// message's packet.
			final LuckyPacketInfo packet = helper.fromDisburseMessage(disburseMsg);
			typeText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					helper.checkAndOpen(packet);
				}
			});

		} else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == message.contentType.ordinal()) {
			LuckyPackeOvertimeMessage overtimeMsg = msgDealer.parseOvertimeMessage(message.textContent);
			msgText.setText(getResources().getString(R.string.luckypacket_overtime_msg, overtimeMsg.title));
			if (isGroupChat) {
				if (LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(overtimeMsg.coupon_type)) {
					iconView.setImageResource(R.drawable.app_luckypacket_special);
					typeText.setText(R.string.luckypacket_special);
				} else {
					iconView.setImageResource(R.drawable.app_luckypacket_group);
					typeText.setText(R.string.luckypacket);
				}
			} else {
				iconView.setImageResource(R.drawable.app_luckypacket_group);
				typeText.setText(R.string.luckypacket);
			}
			helper.newPacketWithId(overtimeMsg.couponid);
			// An empty listener replaces any listener from a previous bind, so tapping an expired
			// notice does nothing.
			typeText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

		} else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == message.contentType.ordinal()) {

			LuckyPackeEnterAccountMessage enterAccountMsg = msgDealer.parseEnterAccountMessage(message.textContent);

			// The text embeds the alert_msg carried by the message.
			msgText.setText(getResources().getString(R.string.luckypacket_enteraccount_msg,enterAccountMsg.alert_msg));

			if (isGroupChat) {
				if (LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(enterAccountMsg.coupon_type)) {
					iconView.setImageResource(R.drawable.app_luckypacket_special);
					typeText.setText(R.string.luckypacket_special);
				} else {
					iconView.setImageResource(R.drawable.app_luckypacket_group);
					typeText.setText(R.string.luckypacket);
				}
			} else {
				iconView.setImageResource(R.drawable.app_luckypacket_group);
				typeText.setText(R.string.luckypacket);
			}
			// This packet is built from the coupon id alone and is opened on tap.
			LuckyPacketInfo partialPacket = helper.newPacketWithId(enterAccountMsg.couponid);
			final LuckyPacketInfo packet = partialPacket;
			typeText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					helper.checkAndOpen(packet);
				}
			});
		}
	}
}
