package com.ralreno.oncon.app.luckypacket;

import android.content.Context;

/** The packets I received. */
public class MyReceivedPacketView extends MyPacketView {
    public MyReceivedPacketView(Context context) {
        super(context, TYPE_RECEIVED);
    }
}
