package com.ralreno.onloc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

import unnamed.MapPoiInfo;

/** The places a search found: name and address per row. */
public class DetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<MapPoiInfo> pois;

    public DetailAdapter(Context context, List<MapPoiInfo> pois) {
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public MapPoiInfo getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.w_location_query_detail_item, parent, false);
        ((TextView) v.findViewById(R.id.poi_name)).setText(pois.get(position).name);
        ((TextView) v.findViewById(R.id.poi_address)).setText(pois.get(position).address);
        return v;
    }
}
