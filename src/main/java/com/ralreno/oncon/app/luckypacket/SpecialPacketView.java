/*
 * Composes an exclusive group packet: it inflates the group layout, binds the count to numberView,
 * and opens the member selector when the receiver row is tapped. handleSelectedMembers replaces
 * selectedMemberMap with the returned map and writes the count into numberView. That text change
 * fires the watcher, which updates receiverCount and the total, and on submit the map's keys
 * become the receivers.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.HashMap;

import unnamed.ContactItem;
import unnamed.LuckyPacketInfo;

public class SpecialPacketView extends PacketView {

    TextView numberView;
    LinearLayout receiverLayout;

    public SpecialPacketView(Context context) {
        super(context);
    }

    public SpecialPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialPacketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_2, this);

        receiverLayout = (LinearLayout) findViewById(R.id.receiver_layout);
        numberView = (TextView) findViewById(R.id.number);

        initMoneyInput();
        initMemoViews();
        initSubmitButton();
        bindCountView(numberView);

        receiverLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when selectedContacts has been set, and passes the current selection
                // along.
                if (selectedContacts != null) {
                    sender.openMemberSelector(selectedContacts, selectedMemberMap);
                }
            }
        });
        packetKind = LuckyPacketInfo.PACKET_GROUP;
        receiveMode = LuckyPacketInfo.RECEIVE_SPECIAL;
    }

    /**
     * Expects an extra named "selected" holding a HashMap of id to ContactItem. Clearing first
     * means deselected members drop out instead of accumulating.
     */
    protected void handleSelectedMembers(int requestCode, int resultCode, Intent data) {
        HashMap<String, ContactItem> hashMap = (HashMap<String, ContactItem>) data.getSerializableExtra(
                "selected");
        selectedMemberMap.clear();
        selectedMemberMap.putAll(hashMap);
        numberView.setText(getResources().getString(R.string.luckypacket_receiver_count, hashMap.size()));
    }
}
