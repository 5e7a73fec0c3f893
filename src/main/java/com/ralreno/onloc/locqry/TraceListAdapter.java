package com.ralreno.onloc.locqry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/** Rows of a day's trace: each {time, description}. */
public class TraceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String[]> datas;

    public TraceListAdapter(Context context, List<String[]> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.w_locqry_tracelist_item, parent, false);
        String[] row = datas.get(position);
        ((TextView) v.findViewById(R.id.trace_time)).setText(row.length > 0 ? row[0] : "");
        ((TextView) v.findViewById(R.id.trace_desc)).setText(row.length > 1 ? row[1] : "");
        return v;
    }
}
