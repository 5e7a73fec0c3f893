package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.widget.CustomWebTitleView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AccountManager;
import unnamed.ChatDataCleaner;
import unnamed.ChatOpener;
import unnamed.ConnectionManager2;
import unnamed.ContactNameCache;
import unnamed.ImMessageUtils;
import unnamed.StringUtils2;

/**
 * The message list screen: the conversations of the IM store, the latest first, each with its
 * last message; a tap opens the conversation (a group's in the group chat screen). With extra needBack the title bar has a back button.
 */
public class IMListFragmentActivity extends FragmentBaseActivity {
	private ThreadList threadList;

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
		threadList = new ThreadList(this, (ListView) findViewById(R.id.im_list), (TextView) findViewById(R.id.im_list_empty));
	}

	@Override
	protected void onResume() {
		super.onResume();
		threadList.reload();
	}

	/** The conversation list on a list and its empty text (this screen's, and the main screen's message tab). */
	public static class ThreadList {
		private final Context context;
		private final ArrayList<String> threads = new ArrayList<String>();
		private final ArrayList<HashMap<String, CharSequence>> rows = new ArrayList<HashMap<String, CharSequence>>();
		private SimpleAdapter adapter;

		public ThreadList(final Context context, ListView list, TextView empty) {
			this.context = context;
			empty.setText(R.string.im_list_empty);
			list.setEmptyView(empty);
			adapter = new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2, new String[] { "name", "last" },
					new int[] { android.R.id.text1, android.R.id.text2 });
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String thread = threads.get(position);
					if (ConnectionManager2.getInstance().getGroupInfo(thread) != null) {
						context.startActivity(new Intent(context, IMGroupMessageListActivity.class).putExtra("data", thread));
					} else {
						ChatOpener.open(context, thread);
					}
				}
			});
		}

		public void reload() {
			threads.clear();
			rows.clear();
			// the IM store is the logged-in user's; in browse mode there is none
			if (StringUtils2.isEmpty(AccountManager.getInstance().getJid())) {
				adapter.notifyDataSetChanged();
				return;
			}
			ChatDataCleaner.getInstance(); // sets the IM core up, whose account names the store
			ContactNameCache names = new ContactNameCache(context);
			for (String thread : IMDataDB.getInstance().queryThreads()) {
				ArrayList<SIXmppMessage> messages = IMDataDB.getInstance().queryMessagesOfThread(thread);
				HashMap<String, CharSequence> row = new HashMap<String, CharSequence>();
				SIXmppGroupInfo group = ConnectionManager2.getInstance().getGroupInfo(thread);
				row.put("name", group != null && !StringUtils2.isEmpty(group.name) ? group.name : names.getDisplayName(thread));
				row.put("last", ImMessageUtils.buildMessagePreview(messages.get(messages.size() - 1), names, false));
				threads.add(thread);
				rows.add(row);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
