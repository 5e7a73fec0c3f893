/*
 * Shows a RecyclerView list of phone numbers. Each row carries the matching member's name and
 * short display name when LocQryActivity.org knows the number, or the bare number otherwise. The
 * adapter keeps the given list by reference, so callers must call a notify method after changing
 * it.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.List;

public class NoLocListAdapter extends RecyclerView.Adapter<NoLocListAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<String> mDatas;
    public int selectedIdx = 0;

    public NoLocListAdapter(Context context, List<String> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;

        // The row is inflated with attachToRoot false because RecyclerView adds it itself. The two
        // views are looked up once here so that binding does not repeat findViewById.
        View view = mInflater.inflate(R.layout.w_locqry_noloc_item, parent, false);
        viewHolder = new ViewHolder(view);
        viewHolder.mImg = (TextView) view.findViewById(R.id.member_head);
        viewHolder.mName = (TextView) view.findViewById(R.id.member_name);

        return viewHolder;
    }


    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        String phone = mDatas.get(position);
        // The lookup runs on every bind. A null result means the number has no member, and the row
        // falls back to the raw number with an empty head.
        MemberData data = LocQryActivity.org.getMemberFromAllMembers(phone);

        if (data != null) {
            viewHolder.mName.setText(data
                    .name);
            viewHolder.mImg.setText(data.getShowName());
        } else {
            viewHolder.mName.setText(phone);
            viewHolder.mImg.setText("");
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mImg;
        TextView mName;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }
}
