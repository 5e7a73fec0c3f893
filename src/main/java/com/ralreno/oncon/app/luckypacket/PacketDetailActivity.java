package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.HeadRoundImageView;
import com.ralreno.oncon.widget.TitleView;

import unnamed.AccountManager;
import unnamed.ContactNameCache;
import unnamed.LuckyPacketInfo;
import unnamed.PayRecord;

/** Detail of a packet (extra "data" = LuckyPacketInfo): sender, wishing, my share and who took the shares. */
public class PacketDetailActivity extends BaseActivity {
    protected LuckyPacketInfo packet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_luckypacket_detail);
        packet = (LuckyPacketInfo) getIntent().getSerializableExtra("data");
        final ContactNameCache names = new ContactNameCache(this);

        ((TitleView) findViewById(R.id.title)).setTitle(packet.getTypeName());
        ((HeadRoundImageView) findViewById(R.id.head)).setMobile(packet.couponSender);
        ((TextView) findViewById(R.id.name)).setText(names.getDisplayName(packet.couponSender));
        ((TextView) findViewById(R.id.wishing)).setText(packet.wishing);

        String mine = null;
        for (PayRecord r : packet.payRecords) {
            if (r.userId != null && r.userId.equals(AccountManager.getInstance().getMobile())) mine = r.amount;
        }
        TextView amountView = (TextView) findViewById(R.id.amount);
        amountView.setVisibility(mine == null ? View.GONE : View.VISIBLE);
        amountView.setText(mine + getString(R.string.luckypacket_yuan));
        ((TextView) findViewById(R.id.desc)).setText(getString(R.string.luckypacket_has_received,
                packet.payNum + "/" + packet.totalNum) + "  " + packet.totalAmount + getString(R.string.luckypacket_yuan));

        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<PayRecord>(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, packet.payRecords) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                PayRecord r = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(names.getDisplayName(r.userId)
                        + "    " + r.amount + getString(R.string.luckypacket_yuan));
                ((TextView) v.findViewById(android.R.id.text2)).setText(r.payTime);
                return v;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
