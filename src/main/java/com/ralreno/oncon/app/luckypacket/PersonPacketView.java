/*
 * Composes a personal packet: it inflates the personal layout, wires the views with no count view,
 * so receiverCount stays "1", and sets personal kind with random mode. On submit, that means an
 * amount of at least 0.01 is required and couponType is "2".
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

import unnamed.LuckyPacketInfo;

public class PersonPacketView extends PacketView {

    public PersonPacketView(Context context) {
        super(context);
    }

    public PersonPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonPacketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PersonPacketView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_person_1, this);
        initMoneyInput();
        initMemoViews();
        initSubmitButton();
        bindCountView(null);
        packetKind = LuckyPacketInfo.PACKET_PERSON;
        receiveMode = LuckyPacketInfo.RECEIVE_RANDOM;
    }
}
