/*
 * Searches public accounts by keyword, collecting the keyword on a separate sub-search screen
 * started for a result with request code 1000. That screen opens when the search field gains
 * focus, or otherwise about three seconds after creation through handler message 1. Result 1001
 * carries the keyword under "keywords" and starts the search; result 1002 only restores the hidden
 * title. The request runs asynchronously, and its account list reaches the main-thread handler as
 * message 6, which replaces the adapter.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.BaseServiceTask;
import unnamed.PublicAccount;
import unnamed.PublicAccountRequestTask;
import unnamed.PublicAccountSearchAdapter;

/**
 * 功能：公众号搜索页
 */
public class PublicAccountSearchActivity extends BaseActivity {
	
	private TitleView titleView;
	private SearchBar searchBar;
	private ListView resultList;
	private PublicAccountSearchAdapter adapter;
	/**
	 * Set once focus has opened the sub-search screen or the activity is being destroyed, and it
	 * cancels the delayed auto-open.
	 */
	private boolean searchOpened = false;
	private ArrayList<PublicAccount> results;
	private View footerView;
	private LinearLayout loadMoreLayout;
	private String keyword;
	private String langCode;
	
	/**
	 * An empty list given to the adapter when a search starts, so the old results clear while the
	 * request is pending.
	 */
	private ArrayList<PublicAccount> searchResults;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		langCode = getLangforInterface();
		
		initViews();
		setFocusListener();
		scheduleSearchOpen();
		setItemClickListener();
	}

	private void initViews(){
		setContentView(R.layout.activity_public_account_search);
		
		titleView = (TitleView)findViewById(R.id.search_title);
		searchBar = (SearchBar)findViewById(R.id.search_bar);
		resultList = (ListView)findViewById(R.id.result_list);
		footerView = LayoutInflater.from(this).inflate(R.layout.publicacc_list_footer, null);
		resultList.addFooterView(footerView);
		loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadmore_loading);
		searchBar.searchEdit.setHint(R.string.enter_public_acc_name);
	}
	
	private void setItemClickListener(){
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(adapter == null || position >= adapter.getCount()){
					return;
				}
				PublicAccount temp = (PublicAccount) adapter.getItem(position);
				if("1".equals(temp.isAttend)){
					Intent intent = new Intent(PublicAccountSearchActivity.this, PublicAccAttentionActivity.class);
					intent.putExtra("publicAccountData", temp);
					startActivity(intent);
				}else{
					Intent intent = new Intent(PublicAccountSearchActivity.this, PublicAccUnAttentionActivity.class);
					intent.putExtra("publicAccountData", temp);
					startActivity(intent);
				}
			}
		});
	}
	
	private void setFocusListener(){
		searchBar.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The title stays hidden while the sub-search screen is up, and
					// onActivityResult shows it again.
					titleView.setVisibility(View.GONE);
					Intent intent = new Intent(PublicAccountSearchActivity.this, PublicAccountSubSearchActivity.class);
					startActivityForResult(intent, 1000);
					// Dropping focus lets a later tap on the field fire the focus change again and
					// reopen the screen.
					searchBar.clearFocus();
					searchOpened = true;
				}
			}
		});
	}
	
	private void scheduleSearchOpen(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sleeps 2 s off the main thread, then queues message 1 for 1 s later. The
				// auto-open therefore fires about 3 s after onCreate, unless focus opened the
				// screen first.
				SystemClock.sleep(2000);
				if(!searchOpened){
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.common_title_TV_left:
				finish();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Both steps keep a queued message 1 from launching the sub-search screen after the
		// activity is finished.
		searchOpened = true;
		handler.removeMessages(1);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Branches on the result code only. 1001 is the sub-screen's search result carrying
		// "keywords", and 1002 is its back-key exit.
		switch (resultCode) {
		case 1001:
			titleView.setVisibility(View.VISIBLE);
			search(data.getStringExtra("keywords"));
			break;
		case 1002:
			titleView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	private void search(final String key){
		searchResults = new ArrayList<PublicAccount>();
		keyword = key;
		
		PublicAccountRequestTask task = new PublicAccountRequestTask(this, new BaseServiceTask.MobileVerifyCallback() {
			@Override
			public void onResult(ApiResult result) {
				// Only status "0" posts results, so any other status leaves the empty list in
				// place. The value is cast to ArrayList<PublicAccount> as it is.
				if("0".equals(result.getStatus())){
					ArrayList<PublicAccount> accounts = (ArrayList<PublicAccount>) result.getValue();
					
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = accounts;
					handler.sendMessage(msg);
				}
			}
		});
		task.requestSearch(this.keyword, "", "10000", langCode);
		
		// Set right after the request starts, and message 6 later replaces this adapter.
		adapter = new PublicAccountSearchAdapter(this,searchResults);
		resultList.setAdapter(adapter);
		
	}
	
	public Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					// Skips the auto-open if focus already opened the screen or the activity is
					// being destroyed.
					if(searchOpened){
						break;
					}
					titleView.setVisibility(View.GONE);
					Intent intent = new Intent(PublicAccountSearchActivity.this, PublicAccountSubSearchActivity.class);
					startActivityForResult(intent, 1000);
					searchBar.clearFocus();
					break;
				case 2:
					resultList.removeFooterView(footerView);
					break;
				case 3:
					resultList.addFooterView(footerView);
					break;
				case 4:					
					adapter.notifyDataSetChanged();
					loadMoreLayout.setVisibility(View.GONE);
					break;
				case 5: 
					loadMoreLayout.setVisibility(View.VISIBLE);
					break;
				case 6:
					results = (ArrayList<PublicAccount>) msg.obj;
					// An empty result shows the no-match toast but still installs an empty
					// adapter.
					if(results.size() == 0){
						toastToMessage(getString(R.string.search_no_public_account));
					}
					adapter = new PublicAccountSearchAdapter(PublicAccountSearchActivity.this,results);
					resultList.setAdapter(adapter);
					break;
				default:
					break;
			}
		}
	};
	
}
