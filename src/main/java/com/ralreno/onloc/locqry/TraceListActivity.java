/*
 * Shows the list of trace entries passed in the intent and returns the index of the tapped entry
 * to the caller under the result code RES. The entries arrive as a serializable List of String
 * arrays under "data" and are copied into datas before the TraceListAdapter is built. An absent or
 * empty extra gives an empty list.
 */
package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TraceListActivity extends BaseActivity{
	public static final int REQ = 20000;
	/**
	 * Result code sent along with the chosen index. Leaving through the title's left button sets
	 * no result.
	 */
	public static final int RES = 20001;
	ListView traceListV;
	List<String[]> datas = new ArrayList<String[]>();
	TraceListAdapter traceListAdapter;
	TextView nameV;
	TextView timeV;

	@Override
	public void initAbility() {

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_locqry_tracelist_activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initViews() {
		traceListV = (ListView)findViewById(R.id.trace_list);
		List<String[]> traceDatas = (List<String[]>)getIntent().getSerializableExtra("data");
		if(traceDatas != null && traceDatas.size() > 0){
			datas.addAll(traceDatas);
		}
		traceListAdapter = new TraceListAdapter(this, datas);
		traceListV.setAdapter(traceListAdapter);
		// Tapping a row returns its index to the trace screen.
		traceListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the row position, which matches the index into the passed list because
				// datas keeps its order.
				setResult(RES, new Intent().putExtra("index", arg2));
				finish();
			}
		});

		nameV = (TextView)findViewById(R.id.name);
		timeV = (TextView)findViewById(R.id.time);
		// The name and time replace the layout's text only when those extras are present and
		// non-empty.
		String name = "";
		if(getIntent().hasExtra("name"))
			name = getIntent().getStringExtra("name");
		if(!TextUtils.isEmpty(name))
			nameV.setText(name);
		String time = "";
		if(getIntent().hasExtra("time"))
			time = getIntent().getStringExtra("time");
		if(!TextUtils.isEmpty(time))
			timeV.setText(time);
	}

	@Override
	public void setValues() {

	}

	@Override
	public void setListeners() {

	}

	@Override
	public void setKeyCodeBackAnim() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.common_title_TV_left) {
			finish();
		}
	}
}
