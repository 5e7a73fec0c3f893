/*
 * Info panel for a selected location. It shows a head and a name, three lines of place, address
 * and time/method text, a horizontal strip of people, and a trace area. The strip is a
 * LocInfosAdapter over a list owned here. setLocInfos refills that list, and setLocInfo fills the
 * text and keeps the strip's highlight on the person shown.
 */
package com.ralreno.onloc.locqry;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

public class LocInfoMenu extends LinearLayout {

	public LocInfoMenu(Context context) {
		super(context);
		init();
	}

	public LocInfoMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public LocInfoMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(21)
	public LocInfoMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	TextView head;
	TextView name;
	View divider;
	View loctype_q;
	View editPerson;
	View go2list;
	View tracePlay;
	TextView infoa;
	TextView infob;
	TextView infoc;

	private RecyclerView toMobilesV;
	private LocInfosAdapter mAdapter;
	/**
	 * Handed to the adapter by reference, so setLocInfos clears and refills this same list instead
	 * of replacing it.
	 */
	private List<LocInfo> locInfos = new ArrayList<LocInfo>();

	LinearLayout headLL;

	private int type = 0;

	LinearLayout traceLL;

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.w_locqry_menu, this);
		headLL = (LinearLayout) findViewById(R.id.head_ll);
		head = (TextView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);

		divider = findViewById(R.id.divider);
		loctype_q = findViewById(R.id.loctype_q);
		loctype_q.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				getContext().startActivity(new Intent(getContext(), LocTypeActivity.class));
			}
		});
		editPerson = findViewById(R.id.edit_person);
		go2list = findViewById(R.id.go2list);
		tracePlay = findViewById(R.id.trace_play);
		infoa = (TextView) findViewById(R.id.loc_info_a);
		infob = (TextView) findViewById(R.id.loc_info_b);
		// Lets a long address scroll inside its area.
		infob.setMovementMethod(new ScrollingMovementMethod());
		infoc = (TextView) findViewById(R.id.loc_info_c);
		// 初始化要展示的数据
		toMobilesV = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		toMobilesV.setLayoutManager(linearLayoutManager);
		mAdapter = new LocInfosAdapter(getContext(), locInfos);
		toMobilesV.setAdapter(mAdapter);

		traceLL = (LinearLayout) findViewById(R.id.traceLL);
	}

	public void setLocInfos(List<LocInfo> locInfos) {
		this.locInfos.clear();
		this.locInfos.addAll(locInfos);
		// New data always starts with the first entry highlighted.
		mAdapter.selectedIdx = 0;
		mAdapter.notifyDataSetChanged();
	}

	public void setLocInfosItemClickListener(LocInfosAdapter.LocInfosItemClickListener onClickListener) {
		mAdapter.setLocInfosItemClickListener(onClickListener);
	}

	private LocInfo locInfo;

	public LocInfo getLocInfo() {
		return locInfo;
	}

	/**
	 * Null clears the name and head and shows placeholder text. Otherwise, when the highlighted
	 * entry's empId differs from this one, the highlight moves to ii: with the highlight at 0 on
	 * empId A, passing empId B with ii 2 moves it to 2. The check is skipped when selectedIdx is
	 * past the end of the list.
	 */
	public void setLocInfo(LocInfo locInfo, int ii) {
		this.locInfo = locInfo;
		if (locInfo == null) {
			head.setText("");
			name.setText("");
			infoa.setText(R.string.just_no_dataa);
			infob.setText(R.string.just_no_datab);
			infoc.setText(R.string.just_no_datac);
		} else {
			if (locInfos != null && locInfos.size() > mAdapter.selectedIdx) {
				if (!locInfo.empId.equals(locInfos.get(mAdapter.selectedIdx).empId)) {
					mAdapter.selectedIdx = ii;
					mAdapter.notifyDataSetChanged();
				}
			}
			name.setText(locInfo.empName);
			head.setText(locInfo.getShowName());
			// An empty poiName or address falls back to its placeholder string.
			infoa.setText(TextUtils.isEmpty(locInfo.poiName)? getResources().getString(R.string.just_no_dataa): locInfo.poiName);
			infob.setText(TextUtils.isEmpty(locInfo.formattedAddress)? getResources().getString(R.string.just_no_datab): locInfo.formattedAddress);
			infoc.setText(locInfo.getLocDesc());
		}
	}

	/**
	 * 0 hides the trace area, 1 shows it, and any other value leaves it as it is.
	 */
	public void setType(int type) {
		if (type == 0) {
			traceLL.setVisibility(View.GONE);
		} else if (type == 1) {
			traceLL.setVisibility(View.VISIBLE);
		}
	}
}
