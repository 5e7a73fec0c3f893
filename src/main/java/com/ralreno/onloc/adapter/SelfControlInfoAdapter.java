package com.ralreno.onloc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;

import java.util.ArrayList;
import java.util.List;

/** Shows a form's rows, each its entry's own view. */
public class SelfControlInfoAdapter extends BaseAdapter {
    private List<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();

    public SelfControlInfoAdapter(Activity activity) {
    }

    public void setList(List<BaseSelfControlInfoEntry> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, list.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return list.get(position).getView();
    }
}
