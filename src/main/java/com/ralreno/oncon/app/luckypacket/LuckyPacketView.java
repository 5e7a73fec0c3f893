/*
 * The random group-packet page: a PacketView whose initView inflates its own layout, wires the
 * money, memo and submit parts, binds the number field as the packet count, and marks the packet
 * as lucky with random receiving.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.ralreno.oncon.R;

import unnamed.LuckyPacketInfo;

public class LuckyPacketView extends PacketView {

	EditText numberEdit;

	public LuckyPacketView(Context context) {
		super(context);
	}

	public LuckyPacketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LuckyPacketView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_1, this);

		numberEdit = (EditText) findViewById(R.id.number);

		initMoneyInput();
		initMemoViews();
		initSubmitButton();

		// The number field must be found above before it can be bound as the count input.
		bindCountView(numberEdit);
		packetKind = LuckyPacketInfo.KIND_LUCKY;
		receiveMode = LuckyPacketInfo.RECEIVE_RANDOM;

	}

}
