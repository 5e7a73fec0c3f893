/*
 * Screen for sending a lucky packet in a group, with two pages in a ViewPager: a random packet and
 * a special packet for chosen members. The intent extra "data" is used both as each page's scene
 * type and as the room id. onCreate builds the pages first, then loadData fetches the group, shows
 * "--" as the member count and starts MemberQueryTask. The task builds the member list in the
 * background, into the same list the special page holds, and on finishing shows the real count on
 * both pages. Member picks returned with RESULT_OK are passed on to the special page.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.ConnectionManager2;
import unnamed.ContactDao;
import unnamed.ContactItem;
import unnamed.GroupInfo;
import unnamed.ImagePagerAdapter;
import unnamed.LocalContact;
import unnamed.LocalContactDb;
import unnamed.LuckyPacketHelper;

public class LuckyPacketGroupActivity extends BaseActivity {

	private TitleView titleView;
	private ViewPager pager;
	/**
	 * Titles follow page order: index 0 is the random page, index 1 the special page.
	 */
	private String[] pageTitles = {
			MyApplication.getInstance().getResources().getString(R.string.luckypacket_lucky),
			MyApplication.getInstance().getResources().getString(R.string.luckypacket_special)};
	GroupPagerAdapter pagerAdapter;
	List<View> pageViews;
	LuckyPacketView luckyView; // 随机红包
	SpecialPacketView specialView; // 专属红包

	private String roomId = "";
	private GroupInfo roomInfo;
	private ContactDao nameLoader;

	LinkedHashMap<String, String> nameMap;
	LinkedHashMap<String, LocalContact> contactMap;
	private LocalContactDb contactStore;
	/**
	 * This instance is handed to specialView, so fillMembers clears and refills it instead of
	 * assigning a new list.
	 */
	private ArrayList<ContactItem> members = new ArrayList<>();
	private ArrayList<String> memberIds = new ArrayList<>();
	LuckyPacketHelper packetSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_luckypacket_send_group);
		nameLoader = new ContactDao(AccountManager.getInstance().getUserId());
		contactStore = LocalContactDb.getInstance(
				MyApplication.getInstance());
		packetSender = new LuckyPacketHelper(this);

		initPager();
		loadData();

	}


	private void initPager() {
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setBG(R.color.luckypacket_my_head_bg);
		pageViews = new ArrayList<View>();
		luckyView = new LuckyPacketView(LuckyPacketGroupActivity.this);
		// The same "data" extra is read again in loadData as the room id.
		luckyView.sceneType = getIntent().getStringExtra("data");
		pageViews.add(luckyView);
		specialView = new SpecialPacketView(LuckyPacketGroupActivity.this);
		specialView.selectedContacts = members;
		specialView.sceneType = getIntent().getStringExtra("data");
		pageViews.add(specialView);

		pagerAdapter = new GroupPagerAdapter(pageViews);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 keeps both pages created while the other is shown.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(pagerAdapter);


		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);


		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void loadData() {
		Intent intent = getIntent();
		roomId = intent.getStringExtra("data");

		// The group info found here is what the background task queries and counts.
		roomInfo = ConnectionManager2.getInstance().getGroupInfo(roomId);

		// 显示群总人数
		luckyView.setMemberCount("--");
		specialView.setMemberCount("--");
		// Both pages keep the "--" placeholder until the task's onPostExecute runs.
		new MemberQueryTask().execute();
	}



	class MemberQueryTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// The returned string is empty in both paths; updateMemberCount takes the count from
			// roomInfo instead.
			String imageFilePath = "";
			try {
				// The member query refreshes roomInfo on a thread of its own; the ids are read as they are now.
				GroupManager.chatroom_members_query2(roomInfo);
				memberIds = roomInfo.getAllMembers();

				// Names are looked up by mobile, first in this map, then in the local contacts
				// loaded next.
				nameMap = nameLoader.getNameMobileMap();
				Log.d("Test", System.currentTimeMillis() + "----查询企业所有人的姓名和手机号完成!!!");
				contactMap = contactStore.loadAllContacts("");
				fillMembers(nameMap, contactMap);

			} catch (Exception e) {
				// Failures are only logged; onPostExecute still runs and shows the count.
				Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				imageFilePath = "";
			}
			return imageFilePath;
		}

		@Override
		protected void onPostExecute(String result) {
			updateMemberCount(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			handleProgress(values);
		}

		protected void updateMemberCount(String result) {
			// The count is the size of the group's member list when the task finishes, e.g. 12
			// members give "12".
			String count = "" + roomInfo.getAllMembers().size();
			luckyView.setMemberCount(count);
			specialView.setMemberCount(count);
		}

		protected void handleProgress(Integer... values) {
		}
	}

	/**
	 * Builds one ContactItem per member id, using the id as the item id.
	 */
	private void fillMembers(LinkedHashMap<String, String> nameMap,
			LinkedHashMap<String, LocalContact> contactMap) {
		members.clear();
		for (int i=0;i<memberIds.size();i++){
			String mobile = memberIds.get(i);

			ContactItem item = new ContactItem();
			item.setId(mobile);
			// Name fallback runs in order: a non-empty name from nameMap, then the local contact's
			// name, then the mobile itself; with nameMap null no items are added.
			if (nameMap != null) {
				if (!TextUtils.isEmpty(nameMap.get(mobile))){
					item.setName(nameMap.get(mobile));
				}
				else if (contactMap.get(mobile)!=null){
					item.setName(contactMap.get(mobile).name);
				} else
					item.setName(mobile);

				members.add(item);

			}
		}
	}


	class GroupPagerAdapter extends ImagePagerAdapter {

		public GroupPagerAdapter(List<View> pageViews) {
			super(pageViews);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position indexes pageTitles directly, so it must be 0 or 1.
			return pageTitles[position];
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only member-picker results with RESULT_OK reach the special page; others are dropped.
		if (requestCode == LuckyPacketHelper.requestCodeGroupMembers) {
			if (resultCode == Activity.RESULT_OK)
				specialView.handleSelectedMembers(requestCode, resultCode, data);
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		// The left title button closes the screen; the right one opens help.
		if (i == R.id.common_title_TV_left) {
			finish();
		}
		else if (i == R.id.common_title_TV_right) {
			packetSender.openHelp();
		}
	}
}
