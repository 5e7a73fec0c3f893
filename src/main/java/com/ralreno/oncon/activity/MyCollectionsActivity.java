package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** My favourites. The collected items live in the IM message store, which this screen does not read yet. */
public class MyCollectionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.me_myfavorites);
		TextView empty = new TextView(this);
		empty.setText(R.string.my_collections_empty);
		setContentView(empty);
	}
}
