package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the delivery-address list: name and mobile, then area and street. */
public class AddressAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<AddressItem> items;

    public AddressAdapter(Context context, ArrayList<AddressItem> items) {
        this.context = context;
        this.items = items;
    }

    public void update(ArrayList<AddressItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 24, 24, 24);
        AddressItem item = items.get(position);
        row.setText(item.name + "  " + item.mobile + "\n" + item.areaInfo + " " + item.detail);
        return row;
    }
}
