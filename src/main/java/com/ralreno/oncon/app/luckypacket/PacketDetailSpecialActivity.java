package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.ContactNameCache;

/** Detail of a special packet: the packet detail plus the members it was meant for. */
public class PacketDetailSpecialActivity extends PacketDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactNameCache names = new ContactNameCache(this);
        StringBuilder sb = new StringBuilder();
        for (String mobile : packet.receivers) {
            if (sb.length() > 0) sb.append("、");
            sb.append(names.getDisplayName(mobile));
        }
        TextView receivers = (TextView) findViewById(R.id.receivers);
        receivers.setText(sb.length() == 0 ? "" : getString(R.string.luckypacket_special_receivers, sb.toString()));
    }
}
