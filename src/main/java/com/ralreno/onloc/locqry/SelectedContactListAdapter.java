/*
 * Backs a ListView of selected phone numbers, copied from ContactChooserData when the adapter is
 * built, with a delete button on each row. A delete updates this list, refreshes the view and then
 * calls ContactChooserData's afterSelectedMembersChange.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;

public class SelectedContactListAdapter extends BaseAdapter {
    public ArrayList<String> datas = new ArrayList();

    public SelectedContactListAdapter(Context context) {
        // addAll copies the numbers into this adapter's own list, so later changes in
        // ContactChooserData are not seen here unless the adapter is rebuilt.
        datas.addAll(ContactChooserData.getInstance().getMemberNumber());
        this.context = context;
    }

    Context context = null;

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int i) {
        return datas.get(i);
    }

    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift when a row is removed.
        return i;
    }

    /**
     * 加载ListView
     * @param i index
     * @param convertView View
     * @param viewGroup ViewGroup
     * @return view
     */
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder h = null;
        // Rows are recycled: a new row stores its views in a Holder tag and a reused row reads
        // them back. Every field below must therefore be set on each call to overwrite the old
        // row's values.
        if (convertView == null) {
            h = new Holder();
            LayoutInflater layoutinflater = LayoutInflater.from(context);

            convertView = layoutinflater.inflate(R.layout.w_locqry_selected_contactlist_item, null);
            h.name = (TextView) convertView.findViewById(R.id.member_name);
            h.head = (TextView) convertView.findViewById(R.id.member_head);
            h.delete = (ImageView) convertView.findViewById(R.id.delete);

            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        final String mobile = datas.get(i);
        final MemberData member = LocQryActivity.org.getMemberFromAllMembers(mobile);
        if (member != null) {
            h.name.setText(member.name);
            h.head.setText(MemberData.getShowName(member.name));
            // A new listener is set on each bind so that the captured mobile and member always
            // match the row now shown.
            h.delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // For a known member, the member is deselected and passed to the change
                    // callback, while the number is removed only from this list.
                    member.select(false);
                    datas.remove(mobile);
                    notifyDataSetChanged();
                    ContactChooserData.getInstance().afterSelectedMembersChange(member);
                }
            });
        } else {
            h.name.setText(mobile);
            h.head.setText("");
            h.delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // A number with no member is removed from this list and from the
                    // ContactChooserData numbers.
                    datas.remove(mobile);
                    ContactChooserData.getInstance().removeMember(mobile);
                    notifyDataSetChanged();
                    ContactChooserData.getInstance().afterSelectedMembersChange();
                }
            });
        }
        return convertView;
    }

    static class Holder {
        TextView name;
        TextView head;
        ImageView delete;
    }
}
