/*
 * Feeds a list of lucky packets into rows built from one item layout, in one of two modes fixed at
 * construction. When the mode equals MyPacketView.TYPE_RECEIVED, a row shows a one-character type
 * badge, the sender's display name and the amount paid to the user. Any other mode hides the badge
 * and shows the title, the packet's total amount and a claimed/total count. Rows are recycled
 * through a ViewHolder kept in the view's tag, so every shown field is rewritten on each bind.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.luckypacket.MyPacketView;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

public class LuckyPacketAdapter extends BaseAdapter {

    Context context;
    public ArrayList<LuckyPacketInfo> packets;
    /**
     * Only ever compared against MyPacketView.TYPE_RECEIVED; the constructor always overwrites
     * this default.
     */
    String viewMode = "1";

    public LuckyPacketAdapter(Context context, ArrayList<LuckyPacketInfo> packets, String mode) {
        this.context = context;
        this.packets = packets;
        this.viewMode = mode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return packets == null ? 0 : packets.size();
    }

    @Override
    public Object getItem(int position) {
        return packets == null ? null : packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the list does not supply layout parameters for the row
            // root.
            convertView = LayoutInflater.from(context).inflate(R.layout.app_luckypacket_my_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.moneyView = (TextView) convertView.findViewById(R.id.money);

            holder.descView = (TextView) convertView.findViewById(R.id.desc);

            holder.typeView = (TextView) convertView.findViewById(R.id.type);

            // The holder rides in the tag so a recycled view skips the findViewById lookups below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LuckyPacketInfo packet = packets.get(position);
        if (MyPacketView.TYPE_RECEIVED.equals(viewMode)) {
            holder.typeView.setVisibility(View.VISIBLE);

            ContactNameCache nameCache = new ContactNameCache(MyApplication.getInstance());
            String name = nameCache.getDisplayName(packet.couponSender);
            // The badge takes the first character of the title; with no title it falls back to the
            // first character of the special or the lucky label, chosen by coupon type.
            if (TextUtils.isEmpty(packet.title)) {
                if (LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(packet.couponType)) {
                    holder.typeView.setText(context.getString(R.string.luckypacket_special).substring(0, 1));
                } else {
                    holder.typeView.setText(context.getString(R.string.luckypacket_lucky).substring(0, 1));
                }
            } else {
                holder.typeView.setText(packet.title.substring(0, 1));
            }

            holder.nameView.setText(name);
            holder.timeView.setText(packet.sendTime);
            holder.moneyView.setText(packet.payAmount + context.getString(R.string.luckypacket_yuan));

            // Cleared because a recycled row may still hold the claimed-count text written in sent
            // mode.
            holder.descView.setText("");

        } else {
            holder.typeView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(packet.title)) {
                if (LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(packet.couponType)) {
                    holder.nameView.setText(R.string.luckypacket_special);
                } else {
                    holder.nameView.setText(R.string.luckypacket_lucky);
                }
            } else {
                holder.nameView.setText(packet.title);
            }

            holder.timeView.setText(packet.sendTime);
            holder.moneyView.setText(packet.totalAmount + context.getString(R.string.luckypacket_yuan));

            // Fills the has_received format with claimed and total counts, e.g. payNum "3" and
            // totalNum "10" give "3/10".
            holder.descView.setText(context.getString(R.string.luckypacket_has_received, packet.payNum + "/" + packet.totalNum));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView moneyView;
        TextView descView;
        TextView typeView;
    }

}
