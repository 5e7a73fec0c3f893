/*
 * Lets the user choose a group member to @-mention and returns the choice to the caller as an
 * AtMessageData extra with result code 10001. LoadMembersTask reads the enterprise name map, the
 * local contacts, and the group info off the UI thread. It chooses between the cached member list
 * and a server query, then builds one ContactItem per member. finishLoading passes the items to
 * the indexable list's adapter, which afterwards hands the same items to the search fragment.
 * Typing shows the search fragment, clearing the text hides it, and Back hides it before it leaves
 * the screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.SearchContactFragment;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.AppConstants;
import unnamed.MemberAdapter;
import unnamed.ChatDataCleaner;
import unnamed.ConnectionManager2;
import unnamed.GroupInfo;
import unnamed.AccountManager;
import unnamed.AtMessageData;
import unnamed.LocalContact;
import unnamed.ContactItem;
import unnamed.LocalContactDb;
import unnamed.ContactDao;
import unnamed.IndexEntry;
import unnamed.IndexContract;

public class IMGroupMemberListActivity extends FragmentActivity {
	private IndexableLayout indexLayout;
	private MemberAdapter adapter;
	 private SearchContactFragment searchFragment;
	private SearchBar searchBar;
	private ImageView loadingIcon;
	private FrameLayout listContainer;

	LinkedHashMap<String, String> contactNames;
	LinkedHashMap<String, LocalContact> localContacts;
	private ArrayList<String> memberIds;
	private String groupId;
	private GroupInfo groupInfo;

	private ArrayList<ContactItem> memberItems = new ArrayList<ContactItem>();

	private ContactDao enterpriseContacts;
	private LocalContactDb localContactDb;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();

		initViews();

		startLoading();

		initListeners();

		setupSearchBar();
	}

	@SuppressWarnings("deprecation")
	public void initLayout() {
		setContentView(R.layout.activity_im_group_member);
	}

	/* 查找控件 */
	public void initViews() {

		indexLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
		 searchFragment = (SearchContactFragment) getSupportFragmentManager()
                 .findFragmentById(R.id.search_fragment);
		loadingIcon = (ImageView) findViewById(R.id.wait_pg);
		listContainer = (FrameLayout) findViewById(R.id.List_FL);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		indexLayout.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MemberAdapter(this);
		indexLayout.setAdapter(adapter);
		searchBar.searchEdit.setHint(R.string.at_search_hint);
		// The enterprise contact DAO is created once per activity, scoped to the current user id.
		if (enterpriseContacts == null) {
			enterpriseContacts = new ContactDao(AccountManager.getInstance()
					.getUserId());
		}
		localContactDb = LocalContactDb.getInstance(MyApplication
				.getInstance());
		indexLayout
				.setOverlayStyle_MaterialDesign(Color.parseColor("#FF0000"));

		indexLayout.setCompareMode(1);
	}

	public void startLoading() {
		// groupId must be read before the task starts, because doInBackground fetches the group
		// info with it.
		groupId = getIntent().getStringExtra("groupId");
		// 设置动画
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		loadingIcon.startAnimation(anim);
		// 启动加载
		new LoadMembersTask().execute();
	}

	public void initListeners() {
		adapter.setItemClickListener(new IndexContract.ItemClickListener<ContactItem>() {
			@Override
			public void onItemClick(View v, int dataLevel, int adaperPosition,
					ContactItem data) {
				String memberId = data.getId();
				
				// The mention text uses the name shown in the tapped row rather than a field of
				// data. It ends with a space so typing can continue after it; for example, "Li"
				// becomes "@Li ".
				TextView memberNameTV = (TextView) v.findViewById(R.id.member_name);
				String memberName = memberNameTV.getText().toString();
				
				AtMessageData atData = new AtMessageData();
				atData.memberId = memberId;
				atData.text = "@" + memberName + " ";
				
				Intent intent = new Intent();
				intent.putExtra("atData", atData);
				setResult(10001, intent);
				finish();
			}
		});
		
		searchBar.onSearchListener = new SearchBar.OnSearchListener() {

            @Override
            public void search() {
                String searchWord = searchBar.searchEdit.getText()
                        .toString();
                // The fragment is shown if hidden before searching, so an explicit search always
                // shows results. clear hides it and searches "" to reset its contents.
                if (searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction()
                            .show(searchFragment).commit();
                }
                searchFragment.search(searchWord);
            }

            @Override
            public void clear() {
                if (!searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(searchFragment).commit();
                }
                searchFragment.search("");

            }
        };
	}
	
	 /* 设置搜索框 */
    private void setupSearchBar() {
        // 将搜索好友的fragment隐藏
        getSupportFragmentManager().beginTransaction().hide(searchFragment)
                .commit();

        searchBar.onTextChangedListener = new SearchBar.OnTextChangedListener() {
            @Override
            public void textChanged() {
                String searchWord = searchBar.searchEdit.getText()
                        .toString();
                // Visibility uses the trimmed text but the untrimmed word is searched. For
                // example, "  " hides the fragment yet still searches "  ".
                if (searchWord.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction()
                                .show(searchFragment).commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction()
                                .hide(searchFragment).commit();
                    }
                }
                searchFragment.search(searchWord);
            }
        };
    }

	@Override
	public void onBackPressed() {
		// The first Back while results are showing clears the text and hides the fragment; only a
		// Back with the fragment hidden leaves the activity.
		if (!searchFragment.isHidden()) {
            searchBar.searchEdit.setText("");
            getSupportFragmentManager().beginTransaction()
                    .hide(searchFragment).commit();
        }else{
        	super.onBackPressed();
        }
	}

	private void buildItems(LinkedHashMap<String, String> contactNames,
			LinkedHashMap<String, LocalContact> localContacts) {
		memberItems.clear();
		// Items follow memberIds order, and the name falls back in three steps: a non-empty
		// enterprise name, then the local contact's name, then the id itself. When contactNames is
		// null, no item is added for any member, so the list stays empty.
		for (int i = 0; i < memberIds.size(); i++) {
			String memberId = memberIds.get(i);

			ContactItem item = new ContactItem();
			item.setId(memberId);

			if (contactNames != null) {
				if (!TextUtils.isEmpty(contactNames.get(memberId))) {
					item.setName(contactNames.get(memberId));
				} else {
					if (localContacts.get(memberId) != null) {
						item.setName(localContacts.get(memberId).name);
					} else {
						item.setName(memberId);
					}
				}
				memberItems.add(item);
			}
		}
		Log.d("Test", System.currentTimeMillis() + "----从所有人员信息里获取当前成员的姓名完成!!!");
	}

	public void loadMemberIds(boolean force) {
		if (memberIds != null) {
			// The old list is cleared before memberIds is reassigned from the group info.
			memberIds.clear();
		}
		if (force) {
			// The forced path queries the server first and then re-reads the group info, so
			// getAllMembers sees the refreshed data. Both paths take the ids from groupInfo.
			ChatDataCleaner.getClient()
					.chatroom_members_query(groupId);
			groupInfo = ConnectionManager2.getInstance().getGroupInfo(groupId);
			
			Log.d("Test", System.currentTimeMillis() + "----通过接口查询圈子成员完成!!!");
			// 加载手机号
			memberIds = groupInfo.getAllMembers();
			
			Log.d("Test", System.currentTimeMillis() + "----获取群组成员手机号完成!!!");
		} else {
			// 加载手机号
			memberIds = groupInfo.getAllMembers();
			
			Log.d("Test", System.currentTimeMillis() + "----获取群组成员手机号完成!!!");
		}
	}

	class LoadMembersTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			String ret = "";

			try {
				Log.d("Test", System.currentTimeMillis() + "----开始!!!");
				// 加载企业通信录
				 contactNames = enterpriseContacts
						.getNameMobileMap();
				 Log.d("Test", System.currentTimeMillis() + "----查询企业所有人的姓名和手机号完成!!!");

				// 加载本地通信录
				 localContacts = localContactDb
						.loadAllContacts("");
				 Log.d("Test", System.currentTimeMillis() + "----查询本地所有人的姓名和手机号完成!!!");

				// 加载群组信息
				groupInfo = ConnectionManager2.getInstance()
						.getGroupInfo(groupId);
				Log.d("Test", System.currentTimeMillis() + "----获取群组信息完成!!!");

				// Any argument means forced; the right title button passes "force". Otherwise the
				// cached list is used only when it has more than 4 members, so a group with 3
				// cached members, or with no group info, is refreshed from the server.
				if (args.length > 0) {
					// 强制从服务器加载
					loadMemberIds(true);
				} else if(groupInfo != null) {
					if (groupInfo.getAllMembers().size() > 4) {
						//优先从本地加载
						loadMemberIds(false);
					} else {
						// 强制从服务器加载
						loadMemberIds(true);
					}
				} else {
				    // 强制从服务器加载
                    loadMemberIds(true);   
                }

				buildItems(contactNames, localContacts);
			} catch (Exception e) {
				// Failures are only logged, and ret stays "", so onPostExecute still runs
				// finishLoading and removes the spinner.
				Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			finishLoading(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		protected void updateProgress(Integer... values) {
		}

		protected void finishLoading(String result) {
			loadingIcon.setVisibility(View.GONE);
			loadingIcon.clearAnimation();
			listContainer.setVisibility(View.VISIBLE);

			// The adapter is refreshed only when items exist, so an empty result leaves the
			// previous list contents in place.
			if (memberItems != null && memberItems.size() > 0) {
				// 填入数据
				refreshAdapter();
			}
		}
	}

	private void refreshAdapter() {
		if(adapter != null) {
			// Once the adapter has indexed the items, the search fragment gets the same list, so
			// search covers the same members as the index.
			adapter.loadData(memberItems, new IndexContract.DataCallback<ContactItem>() {
				@Override
				public void onDataLoaded(List<IndexEntry<ContactItem>> data) {
					searchFragment.setContacts(memberItems);
				}
			});
		} else {
			adapter = new MemberAdapter(this);
			indexLayout.setAdapter(adapter);
			adapter.loadData(memberItems, new IndexContract.DataCallback<ContactItem>() {
				@Override
				public void onDataLoaded(List<IndexEntry<ContactItem>> data) {
					searchFragment.setContacts(memberItems);
				}
			});
		}
	}

	/* 按钮点击回调 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			// Leaving through the left title button sends the same result code as a pick, but with
			// no intent data.
			setResult(10001, null);
			finish();
		} else if (id == R.id.common_title_TV_right) {
			// The list is hidden and the spinner shown until the forced reload's finishLoading
			// brings the list back.
			listContainer.setVisibility(View.GONE);
			// 设置动画
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
			loadingIcon.startAnimation(anim);
			loadingIcon.setVisibility(View.VISIBLE);

			new LoadMembersTask().execute("force");
		}
	}
}
