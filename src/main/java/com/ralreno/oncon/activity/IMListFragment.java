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

/** The message list tab of the main screen (lock-guarded as the other tabs): the conversations as IMListFragmentActivity lists them. */
public class IMListFragment extends LockGuardFragment {
	private IMListFragmentActivity.ThreadList threadList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_list_activity, container, false);
		((CustomWebTitleView) view.findViewById(R.id.im_list_title)).setYxTitleCenterTxt(getString(R.string.im_list_title));
		threadList = new IMListFragmentActivity.ThreadList(getActivity(), (ListView) view.findViewById(R.id.im_list),
				(TextView) view.findViewById(R.id.im_list_empty));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		threadList.reload();
	}
}
