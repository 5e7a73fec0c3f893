/*
 * Shows a group's owners followed by its members in a list, with a search box that filters by
 * number or display name, a letter index that scrolls the list, and a floating overlay that
 * briefly shows the touched letter. onCreate reads the group id, fetches the group info, and calls
 * reloadData. reloadData builds ownerRows and memberRows on a worker thread, then calls
 * filterMembers, which copies a snapshot of both lists and publishes the matching rows into
 * displayRows on the UI thread. ownerRows is the lock that guards both source lists. An
 * "ONCON_FRIEND_CHANGED" broadcast starts the same reload again.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.StringUtils2;
import unnamed.ConnectionManager2;
import unnamed.GroupInfo;
import unnamed.GroupMemberAdapter;
import unnamed.NameComparator;
import unnamed.ContactNameCache;
import unnamed.AppConstants;
import unnamed.PinyinHelper;

public class IMGroupMemMngActivity extends BaseActivity implements MyLetterListView.OnTouchingLetterChangedListener {

	MyLetterListView letterListView;// 字母表滑动View
	TextView overlayView;// 触摸到字母表，在屏幕中间显示的文字
	OnNotiReceiver notiReceiver;
	private SearchBar searchBar;
	private ContactNameCache contactNameResolver;

	private String groupId;
	private GroupInfo groupInfo;

	/**
	 * Backing list handed to the adapter; it is only cleared and refilled on the UI thread, so the
	 * adapter keeps the same list instance.
	 */
	ArrayList<String[]> displayRows = new ArrayList<String[]>();
	ArrayList<String> userIds = new ArrayList<String>();
	ArrayList<String[]> ownerRows = new ArrayList<String[]>();
	ArrayList<String[]> memberRows = new ArrayList<String[]>();

	GroupMemberAdapter memberAdapter;
	ListView listView;

	Handler handler;
	HideOverlayRunnable hideOverlayTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initHelpers();
		initLayout();
		bindViews();

		groupId = this.getIntent().getStringExtra("groupId");
		// groupInfo must be set before reloadData, because loadOwners and loadMembers read its
		// owners and members on the worker thread.
		groupInfo = ConnectionManager2.getInstance().getGroupInfo(groupId);

		reloadData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(notiReceiver);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			// Removes the overlay that bindViews added to the window manager; if that add failed,
			// the exception here is only logged.
			wm.removeView(overlayView);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/* 初始化布局 */
	public void initLayout() {
		setContentView(R.layout.app_im_group_mem_mng);
	}

	/* 初始化辅助类 */
	public void initHelpers() {
		contactNameResolver = new ContactNameCache(this);
		handler = new Handler();
		hideOverlayTask = new HideOverlayRunnable();
	}

	/* 查找控件 */
	public void bindViews() {
		listView = (ListView) this.findViewById(R.id.friend_LV);
		letterListView = (MyLetterListView) this.findViewById(R.id.friend_MLLV);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.searchEdit.setHint(R.string.search_memo2);

		overlayView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayView.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so it never takes key or touch input
		// away from the list or letter bar beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			wm.addView(overlayView, lp);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/* 设置监听器 */
	public void initListeners() {
		letterListView.setOnTouchingLetterChangedListener(this);

		searchBar.onSearchListener = new SearchBar.OnSearchListener() {

			@Override
			public void search() {
				filterMembers();
			}

			@Override
			public void clear() {
				clearSearch();
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ONCON_FRIEND_CHANGED");
		notiReceiver = new OnNotiReceiver();
		// This activity is the listener, so the broadcast arrives in finishNoti with the action
		// string as notiType.
		notiReceiver.addNotiListener("ONCON_FRIEND_CHANGED", this);
		registerReceiver(notiReceiver, intentFilter);
	}

	/* 重新装载数据 */
	public void reloadData() {
		showProgressDialog(R.string.wait, false);

		new Thread() {

			public void run() {
				try {
					// Both lists are rebuilt under the ownerRows lock so filterMembers never
					// copies a half-built pair. If loading throws, the catch still falls through
					// to filterMembers, which then shows whatever the lists hold.
					synchronized (ownerRows) {
						loadOwners();
						loadMembers();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					public void run() {
						hideProgressDialog();

						filterMembers();
					}

				});
			}

		}.start();
	}

	@SuppressWarnings("unchecked")
	private void filterMembers() {
		showProgressDialog(R.string.wait, false);

		new Thread() {

			public void run() {
				String text = searchBar.searchEdit.getText().toString();

				ArrayList rows = new ArrayList();

				ArrayList<String[]> owners;
				ArrayList<String[]> members;
				// Copies are taken under the same lock, so a reload started meanwhile cannot
				// change the lists while they are being iterated.
				synchronized (ownerRows) {
					owners = new ArrayList<String[]>(ownerRows);
					members = new ArrayList<String[]>(memberRows);
				}

				try {
					// Empty text shows everything with owners ahead of members. Otherwise a row is
					// kept when its number (index 0) or display name (index 1) contains the text
					// as a case-sensitive substring; pinyin is not searched. For example, "138"
					// keeps a row whose number is "13800000000".
					if (TextUtils.isEmpty(text)) {
						rows.addAll(owners);
						rows.addAll(members);
					} else {
						for (String[] owner : owners) {
							if (owner[0].indexOf(text) > -1 || owner[1].indexOf(text) > -1) {
								rows.add(owner);
							}
						}

						for (String[] member : members) {
							if (member[0].indexOf(text) > -1 || member[1].indexOf(text) > -1) {
								rows.add(member);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					public void run() {
						try {
							displayRows.clear();
							displayRows.addAll(rows);

							// The adapter is created on the first publish only; later publishes
							// reuse it and just notify it that displayRows changed.
							if (memberAdapter == null) {
								memberAdapter = new GroupMemberAdapter(IMGroupMemMngActivity.this, displayRows, groupInfo);
								listView.setAdapter(memberAdapter);
							} else {
								memberAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							hideProgressDialog();
						}
					}

				});
			}

		}.start();
	}

	private void clearSearch() {
		filterMembers();
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with text in the search box clears the text instead of leaving; the search
			// bar's clear callback then refilters.
			if (!StringUtils2.isEmpty(searchBar.searchEdit.getText().toString())) {
				searchBar.searchEdit.setText("");
			} else {
				result = super.onKeyDown(keyCode, keyEvent);
			}
		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}

		return result;
	}

	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

	public void finishNoti(String notiType) {
		super.finishNoti(notiType);
		if ("ONCON_FRIEND_CHANGED".equals(notiType)) {
			// The reload is posted to the UI thread because reloadData shows a progress dialog
			// before starting its worker.
			runOnUiThread(new Runnable() {

				public void run() {
					reloadData();
				}

			});
		}
	}

	@Override
	public void onTouchingLetterChanged(String letter) {
		// Letters with no entry in the adapter's position map do not scroll the list, but the
		// overlay is still shown.
		if (memberAdapter.getLetterPositions().get(letter) != null) {
			int position = (Integer) memberAdapter.getLetterPositions().get(letter);
			listView.setSelection(position);
		}
		overlayView.setText(letter);
		overlayView.setVisibility(View.VISIBLE);
		// Cancelling the pending hide first restarts the timer, so while letters keep changing the
		// overlay stays visible until 1.5 seconds after the last one.
		handler.removeCallbacks(hideOverlayTask);
		// 延迟1.5秒后执行，让overlay为不可见
		handler.postDelayed(hideOverlayTask, 1500);
	}

	/* 隐藏overlay的任务 */
	class HideOverlayRunnable implements Runnable {
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

	private void loadOwners() {
		ownerRows.clear();

		List<String> allOwners = new ArrayList<String>();
		// The owner numbers are copied into a local list before iterating.
		allOwners.addAll(groupInfo.owners);

		for (String tel : allOwners) {
			// Row layout: [0] number, [1] display name, [2] pinyin of the name, [3] section label.
			// Owners put the localized owner label in [3] instead of a letter.
			String[] row = new String[4];
			row[0] = tel;
			row[1] = contactNameResolver.getDisplayName(tel);
			row[2] = PinyinHelper.toPinyin(row[1]);
			row[3] = getString(R.string.group_info_master);
			
			ownerRows.add(row);
		}

		try {
			// A failing sort is only logged, and the rows keep their insertion order.
			Collections.sort(ownerRows, new NameComparator());
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	private void loadMembers() {
		memberRows.clear();

		List<String> allMembers = new ArrayList<String>();
		allMembers.addAll(groupInfo.members);

		for (String tel : allMembers) {
			String[] row = new String[4];
			row[0] = tel;
			row[1] = contactNameResolver.getDisplayName(tel);
			row[2] = PinyinHelper.toPinyin(row[1]);
			// The section label is the upper-cased first pinyin letter. For example, pinyin
			// "zhangsan" gives "Z".
			row[3] = String.valueOf(Character.toUpperCase(row[2].charAt(0)));

			memberRows.add(row);
		}

		try {
			Collections.sort(memberRows, new NameComparator());
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}
}
