package com.ralreno.oncon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import unnamed.AdapterCallback;

/**
 * The app centre's grid: each section's header (the adapter's section view) and then its items
 * four to a row. It lays out every item (it sits in a ScrollView) and is rebuilt when the adapter
 * changes; a tap or long press on an item goes to the item listeners with its position.
 */
public class MyAppSticklyGridHeadersView extends LinearLayout {
	private static final int COLUMNS = 4;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public MyAppSticklyGridHeadersView(Context context) {
		this(context, null);
	}

	public MyAppSticklyGridHeadersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public <A extends BaseAdapter & AdapterCallback> void setAdapter(A adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		rebuild();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	private void rebuild() {
		removeAllViews();
		AdapterCallback sections = (AdapterCallback) adapter;
		LinearLayout row = null;
		long group = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			long g = sections.getGroupIndex(i);
			if (i == 0 || g != group) {
				group = g;
				View header = sections.getSectionView(i, null, this);
				if (header != null) {
					addView(header);
				}
				row = null;
			}
			if (row == null || row.getChildCount() == COLUMNS) {
				row = new LinearLayout(getContext());
				row.setWeightSum(COLUMNS);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			final View item = adapter.getView(i, null, row);
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(null, item, position, position);
					}
				}
			});
			item.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					return itemLongClickListener != null && itemLongClickListener.onItemLongClick(null, item, position, position);
				}
			});
			row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
