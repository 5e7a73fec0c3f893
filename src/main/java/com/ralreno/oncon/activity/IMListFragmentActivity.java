package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.CustomWebTitleView;

/**
 * The message list screen. With extra needBack the title bar has a back button. The list shows
 * the empty text until conversations are loaded into it.
 */
public class IMListFragmentActivity extends FragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_list_activity);
		CustomWebTitleView title = (CustomWebTitleView) findViewById(R.id.im_list_title);
		title.setYxTitleCenterTxt(getString(R.string.im_list_title));
		if (getIntent().getBooleanExtra("needBack", false)) {
			title.setLeftViewOfLeftLL(R.drawable.ic_back);
			title.leftImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		ListView list = (ListView) findViewById(R.id.im_list);
		TextView empty = (TextView) findViewById(R.id.im_list_empty);
		empty.setText(R.string.im_list_empty);
		list.setEmptyView(empty);
	}
}
