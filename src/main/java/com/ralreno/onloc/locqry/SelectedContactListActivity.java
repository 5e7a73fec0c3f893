/*
 * Lists the contacts currently chosen in ContactChooserData and lets the title's right button
 * clear them all. onCreate sets the content view, looks up the views, builds the adapter and sets
 * the listeners in that order, since setValue needs the listV found by initView.
 */
package com.ralreno.onloc.locqry;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

public class SelectedContactListActivity extends FragmentActivity implements View.OnClickListener {
	private TitleView titleV;
	private ListView listV;
	private SelectedContactListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initContentView();
		this.initView();
		this.setValue();
		this.setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initContentView() {
		setContentView(R.layout.w_locqry_selected_contactlist_activity);
	}

	public void initView() {
		listV = (ListView) findViewById(R.id.contact_list);
		titleV = (TitleView) findViewById(R.id.title);
	}

	public void setValue() {
		adapter = new SelectedContactListAdapter(SelectedContactListActivity.this);
		listV.setAdapter(adapter);
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void setListener() {}

	public void onClick(View v)
	{
		int i = v.getId();
		if (i == R.id.common_title_TV_left) {
			finish();
		} else if (i == R.id.common_title_TV_right) {
			// Both the adapter's own copy and the shared chooser data are cleared. The adapter
			// holds a separate copy, so clearing only one would leave the other out of step.
			adapter.datas.clear();
			adapter.notifyDataSetChanged();
			ContactChooserData.getInstance().clear();
		}
	}
}
