package com.ralreno.oncon.app.luckypacket;

import android.content.Context;

/** The packets I sent. */
public class MySendPacketView extends MyPacketView {
    public MySendPacketView(Context context) {
        super(context, TYPE_SENT);
    }
}
