package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The names of one level of the area picker. */
public class AreaAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<AreaItem> items;

    public AreaAdapter(Context context, ArrayList<AreaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void update(ArrayList<AreaItem> items) {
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
        row.setText(items.get(position).name);
        return row;
    }
}
