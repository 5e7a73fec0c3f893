package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.CustomWebTitleView;

import unnamed.LockGuardFragment;

/** The message list tab of the main screen (lock-guarded as the other tabs): the list shows the empty text until conversations are loaded into it. */
public class IMListFragment extends LockGuardFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_list_activity, container, false);
		((CustomWebTitleView) view.findViewById(R.id.im_list_title)).setYxTitleCenterTxt(getString(R.string.im_list_title));
		ListView list = (ListView) view.findViewById(R.id.im_list);
		TextView empty = (TextView) view.findViewById(R.id.im_list_empty);
		empty.setText(R.string.im_list_empty);
		list.setEmptyView(empty);
		return view;
	}
}
