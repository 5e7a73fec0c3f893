/*
 * Horizontal strip of short-name heads for a list of LocInfo, with one entry highlighted at
 * selectedIdx. Tapping an entry moves the highlight, redraws every row and then calls the listener
 * with that position.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

public class LocInfosAdapter extends RecyclerView.Adapter<LocInfosAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	private List<LocInfo> mDatas;
	/**
	 * Public so that LocInfoMenu can reset or move the highlight; it is not range-checked here.
	 */
	public int selectedIdx = 0;

	public LocInfosAdapter(Context context, List<LocInfo> mDatas) {
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	public static interface LocInfosItemClickListener {
		void onItemClick(View view, int position);
	}

	private LocInfosItemClickListener locInfosItemClickListener;

	public void setLocInfosItemClickListener(LocInfosItemClickListener locInfosItemClickListener) {
		this.locInfosItemClickListener = locInfosItemClickListener;
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.w_locqry_tomobiles_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.mImg = (TextView) view.findViewById(R.id.member_head);
		viewHolder.divider = view.findViewById(R.id.divider);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder hodler, final int position) {
		hodler.mImg.setText(mDatas.get(position).getShowName());
		final ViewHolder viewHolder = hodler;
		// With a single entry, both the head and the divider are hidden. Otherwise dividers appear
		// only between entries, so the last entry has none.
		if (mDatas.size() == 1) {
			hodler.mImg.setVisibility(View.GONE);
			hodler.divider.setVisibility(View.GONE);
		} else {
			hodler.mImg.setVisibility(View.VISIBLE);
			if (position == mDatas.size() - 1) {
				hodler.divider.setVisibility(View.GONE);
			} else {
				hodler.divider.setVisibility(View.VISIBLE);
			}
			if (position == selectedIdx) {
				hodler.mImg.setSelected(true);
			} else {
				hodler.mImg.setSelected(false);
			}
		}

		// The position is captured at bind time; notifyDataSetChanged rebinds every row, so the
		// captured values stay current after each change.
		hodler.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedIdx = position;
				notifyDataSetChanged();
				if (locInfosItemClickListener != null) {
					locInfosItemClickListener.onItemClick(viewHolder.itemView, position);
				}
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

		TextView mImg;
		View divider;
	}

}
