package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralreno.oncon.R;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.CollectedMessage;
import unnamed.CollectionDao;
import unnamed.CollectionListAdapter;

/** My favourites: the user's collected messages, newest first. A long press offers to delete the row or clear all. */
public class MyCollectionsActivity extends Activity {

	private CollectionDao dao;
	private ArrayList<CollectedMessage> items = new ArrayList<CollectedMessage>();
	private CollectionListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.me_myfavorites);
		setContentView(R.layout.my_collections);
		dao = new CollectionDao(AccountManager.getInstance().getUserId());
		ListView list = (ListView) findViewById(R.id.mycoll_list);
		list.setEmptyView(findViewById(R.id.mycoll_empty));
		adapter = new CollectionListAdapter(this, items);
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(MyCollectionsActivity.this)
						.setItems(new String[] { getString(R.string.mycoll_delete), getString(R.string.mycoll_clear) },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (which == 0) {
											dao.deleteMessage(items.get(position).onconId);
											Toast.makeText(MyCollectionsActivity.this, R.string.info_coll_del_succ, Toast.LENGTH_SHORT).show();
										} else {
											dao.clearMessages();
										}
										reload();
									}
								}).show();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	private void reload() {
		items.clear();
		ArrayList<CollectedMessage> all = dao.getAllMessages();
		if (all != null) {
			items.addAll(all);
		}
		adapter.notifyDataSetChanged();
	}
}
