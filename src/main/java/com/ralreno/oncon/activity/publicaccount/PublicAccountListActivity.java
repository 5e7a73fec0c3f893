/*
 * Shows public accounts grouped by industry tabs. It serves them from two per-user local stores
 * and fetches from the server when a store is empty or its data is more than a day old. onCreate
 * opens the stores, builds the list with its footer, and starts a background read of both caches.
 * That thread and the network callback only post numbered messages to ListHandler, which updates
 * the views on the main thread. Selecting a tab reads that industry's cached accounts and
 * refetches them when stale. Opening an account sets needRefresh, so onResume redraws the current
 * tab from the store.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.IndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.BaseServiceTask;
import unnamed.DateParser;
import unnamed.Industry;
import unnamed.MessageSyncTask;
import unnamed.PublicAccount;
import unnamed.PublicAccountAdapter;
import unnamed.PublicAccountDao;
import unnamed.PublicAccountRequestTask;
import unnamed.StringUtils2;

/**
 * 功能：公众号列表页
 */
public class PublicAccountListActivity extends BaseActivity {

	/**
	 * Tab strip of industry names; a selected tab's index is used directly as an index into
	 * industries.
	 */
	private IndicatorView indicatorView;
	private ListView listView;
	private View footerView;
	private PublicAccountAdapter adapter;
	/**
	 * The list currently shown. Store reads replace it, and a network result with entries clears
	 * and refills it in place.
	 */
	private ArrayList<PublicAccount> accounts;
	private ArrayList<Industry> industries;
	/**
	 * Set when an account page is opened from the list; onResume clears it after redrawing.
	 */
	private boolean needRefresh;
	/**
	 * Names are added in the same order as industries, which keeps tab positions and
	 * industries.get(index) aligned.
	 */
	private ArrayList<String> industryNames;
	/**
	 * Parses the stored industry updateTime and account updTime strings when checking cache age.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Created along with the activity, so it is bound to the main thread's looper and
	 * handleMessage runs there.
	 */
	private ListHandler handler = new ListHandler();
	private LinearLayout loadMoreLayout;
	private MessageSyncTask industryStore;
	private PublicAccountDao accountStore;
	/**
	 * Stays null until a tab is picked; onResume then falls back to category "1".
	 */
	private String selectedIndustryCode;
	/**
	 * Holds the most recently parsed timestamp, which is compared with the current time against
	 * the 86,400,000 ms (24 hour) limit.
	 */
	private Date lastUpdateTime;
	private String langCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account_list);

		accountStore = new PublicAccountDao(AccountManager.getInstance()
				.getUserId());
		industryStore = new MessageSyncTask(AccountManager.getInstance()
				.getUserId());
		industryNames = new ArrayList<String>();
		langCode = getLangforInterface();

		initViews();
		loadIndustries();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			// Redraws from the local store only, without a network request.
			showAccounts(accountStore.getByCategory(selectedIndustryCode!=null? selectedIndustryCode:"1"),selectedIndustryCode);
			needRefresh=false;
		}
	}

	private void initViews() {
		indicatorView = (IndicatorView) findViewById(R.id.indicator);
		listView = (ListView) findViewById(R.id.detail_list);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.publicacc_list_footer, null);
		// The footer is added before any adapter is set. The click listener ignores positions at
		// or past adapter.getCount(), which is where the footer row sits.
		listView.addFooterView(footerView);
		loadMoreLayout = (LinearLayout) footerView
				.findViewById(R.id.loadmore_loading);
	}

	private void loadIndustries() {
		// Sets the text colors for the selected tab and the normal tabs.
		indicatorView.setTextColors(getResources().getColor(R.color.publicacc_sel_text),
				getResources().getColor(R.color.publicacc_nor_text));
		// Cache reads run off the main thread, and their results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Message 7 shows the wait dialog, and every path below that reaches the end
					// sends 8 to close it.
					handler.obtainMessage(7).sendToTarget();
					industries = industryStore.getAll();
					accounts = accountStore.getAll();
					// If either store is empty, message 9 starts a full fetch with an empty
					// industry code and refresh set to true.
					if (industries == null || industries.size() <= 0
							|| accounts == null || accounts.size() <= 0) {
						handler.obtainMessage(9).sendToTarget();
						handler.obtainMessage(8).sendToTarget();
						return;
					}
					for (Industry industry : industries) {
						// Every industry must be fresh, and the first stale one ends the loop and
						// refetches everything. For example, a stamp 25 hours old gives 90,000,000
						// ms, which is above 86,400,000, so message 9 is sent.
						lastUpdateTime = dateFormat.parse(industry.updateTime);
						// 本地缓存超过一天则重新请求
						if (System.currentTimeMillis() - lastUpdateTime.getTime() > 86400000L) {
							handler.obtainMessage(9).sendToTarget();
							handler.obtainMessage(8).sendToTarget();
							return;
						}
					}
					// When all caches are fresh, message 5 fills the tabs from industries and
					// queues the cached accounts for display.
					handler.obtainMessage(5).sendToTarget();

					// Code 5, sent just above, queues its own code 6 with the first industry's
					// code. This message carries the same code, so the first industry's code is
					// what the adapter keeps whichever runs last.
					handler.obtainMessage(6, industries.get(0).code).sendToTarget();
					
					handler.obtainMessage(8).sendToTarget();
				} catch (Exception e) {
					// A timestamp that fails to parse, or a store error, is only logged here.
					e.printStackTrace();
					System.out.println(e);
				}
			}
		}).start();
	}

	private void setListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on the footer row, or before any adapter exists, are ignored.
				if (adapter == null || position >= adapter.getCount()) {
					return;
				}
				PublicAccount temp = (PublicAccount) adapter.getItem(position);
				// An isAttend value of "1" opens the followed-account page, and any other value
				// opens the unfollowed page. Both pass the account as "publicAccountData" and set
				// needRefresh.
				if ("1".equals(temp.isAttend)) {
					Intent intent = new Intent(PublicAccountListActivity.this,
							PublicAccAttentionActivity.class);
					intent.putExtra("publicAccountData", temp);
					needRefresh = true;
					startActivity(intent);
				} else {
					Intent intent = new Intent(PublicAccountListActivity.this,
							PublicAccUnAttentionActivity.class);
					intent.putExtra("publicAccountData", temp);
					needRefresh = true;
					startActivity(intent);
				}
			}
		});

		indicatorView.onItemSelectedListener = new IndicatorView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int item) {
				try {
					// item is the tab index, matched to industries by the order in which case 5
					// added the names.
					selectedIndustryCode = industries.get(item).code;
					accounts = accountStore.getByCategory(selectedIndustryCode);
					if (accounts != null && accounts.size() > 0) {
						// A category's freshness is judged only by the updTime of its first cached
						// account.
						lastUpdateTime = dateFormat
								.parse(accounts.get(0).updTime);
						if (System.currentTimeMillis()
								- lastUpdateTime.getTime() > 86400000L) {
							handler.obtainMessage(10, selectedIndustryCode)
									.sendToTarget();
						} else {
							showAccounts(accounts, selectedIndustryCode);
						}
					} else {
						// When nothing is cached for this industry, only that category is fetched.
						handler.obtainMessage(10, selectedIndustryCode)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Fetches accounts for one industry code, or for all industries when the code is empty. With
	 * refresh set to true, the response's industry list also replaces the tabs and the industry
	 * store.
	 */
	private void loadAccounts(final String foIndustryCode, final boolean refresh) {
		PublicAccountRequestTask task = new PublicAccountRequestTask(this,
				new BaseServiceTask.MobileVerifyCallback() {
					@Override
					public void onResult(ApiResult result) {
						// Status "0" means success. Any other status, or an exception while
						// parsing, posts message 11, which closes the dialog and shows the timeout
						// toast.
						if ("0".equals(result.getStatus())) {
							Message msg = null;
							try {
								// Starts as the requested code, and is replaced by the first
								// returned industry's code when the industries are rebuilt.
								String defaultIndustryCode = TextUtils
										.isEmpty(foIndustryCode)?"":foIndustryCode;
								JSONObject dataObj = (JSONObject) result
										.getValue();

								if (refresh) {
									if (dataObj != null
											&& !dataObj.isNull("industry")) {
										JSONArray industryArray = dataObj
												.getJSONArray("industry");
										industries = new ArrayList<Industry>();
										if (industryArray.length() > 0) {
											Industry temp = null;
											JSONObject object = null;
											for (int i = 0; i < industryArray
													.length(); i++) {
												temp = new Industry();
												object = industryArray
														.getJSONObject(i);
												temp.code = object
														.has("code") ? object
														.getString("code") : "";
												temp.name = object
														.has("name") ? object
														.getString("name") : "";
												// Stamped with the current device time, so the
												// one-day cache age counts from this fetch.
												temp.updateTime = DateParser
														.getCurrentTime("-",
																":");
												industries.add(temp);
												if (i == 0) {
													defaultIndustryCode = temp.code;
												}
											}
											// The store is replaced only when the array has
											// entries, but industries has already been reset to a
											// new list at this point.
											industryStore.clear();
											industryStore.insertAll(industries);
										}
									}

									if (industries != null) {
										// Message 5 redraws the tabs and queues message 6 with the
										// first industry's code; the message 6 sent at the end of
										// this callback then follows it.
										handler.obtainMessage(5).sendToTarget();
									}

								}

								if (dataObj != null 
										&& !dataObj.isNull("data")) {
									JSONArray dataArray = dataObj
											.getJSONArray("data");
									// An empty "data" array leaves accounts and the store
									// untouched, so the previous list is shown again.
									if (dataArray.length() > 0) {
										accounts.clear();
										PublicAccount temp = null;
										JSONObject object = null;
										for (int i = 0; i < dataArray.length(); i++) {
											temp = new PublicAccount();
											object = dataArray
													.getJSONObject(i);
											temp.id = object
													.has("pubaccount_id") ? object
													.getString("pubaccount_id")
													: "";
											temp.name = object
													.has("pubaccount_name") ? object
													.getString("pubaccount_name")
													: "";
											temp.categoryId = object
													.has("industry_code") ? object
													.getString("industry_code")
													: "";

											temp.desc = object
													.has("pubaccount_desc") ? object
													.getString("pubaccount_desc")
													: "";
											temp.isAuth = object
													.has("is_auth") ? object
													.getString("is_auth") : "";
											temp.isAttend = object
													.has("is_attend") ? object
													.getString("is_attend"): "";
											temp.updTime = DateParser
													.getCurrentTime("-", ":");
											accounts.add(temp);
										}

										// A full fetch with an empty code replaces the whole
										// account store, while a single-industry fetch swaps out
										// only that category's rows.
										if (StringUtils2.isEmpty(foIndustryCode)) {
											accountStore.clear();
											accountStore.insertAll(accounts);
										} else {
											accountStore.deleteByCategory(foIndustryCode);
											accountStore.insertAll(accounts);
										}
									}
								}
								// Message 6 shows accounts under defaultIndustryCode, which
								// showAccounts turns into "1" when it is empty.
								if (accounts != null) {
									msg = new Message();
									msg.what = 6;
									msg.obj = defaultIndustryCode;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(11);
							}
						} else {
							handler.sendEmptyMessage(11);
						}
					}
				});
		task.requestAccounts(foIndustryCode, "", "10000", langCode);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			startActivity(new Intent(this, PublicAccountSearchActivity.class));
			break;
		}
	}

	/**
	 * Creates and attaches the adapter on first use, and later calls hand the new list to the same
	 * adapter. A null or empty code is passed on as "1".
	 */
	private synchronized void showAccounts(
			ArrayList<PublicAccount> publicAccounts, String industryCode) {
		if (adapter == null) {
			adapter = new PublicAccountAdapter(PublicAccountListActivity.this);
			adapter.setData(publicAccounts, TextUtils.isEmpty(industryCode
					) ? "1":industryCode);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(publicAccounts,TextUtils.isEmpty(industryCode
					) ? "1":industryCode);
		}
	}

	/**
	 * Codes 1 to 4 toggle the footer and its loading row, 5 and 6 fill the tabs and the list, 7
	 * and 8 show and hide the wait dialog, 9 and 10 start fetches, and 11 reports a failed
	 * request.
	 */
	class ListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.removeFooterView(footerView);
				break;
			case 2:
				listView.addFooterView(footerView);
				break;
			case 3:
				adapter.notifyDataSetChanged();
				loadMoreLayout.setVisibility(View.GONE);
				break;
			case 4:
				loadMoreLayout.setVisibility(View.VISIBLE);
				break;
			case 5:
				// Stays "" when industries is null, and showAccounts then uses "1".
				String defaultIndustryCode = "";
				if (industries != null) {
					industryNames.clear();
					for (int i = 0; i < industries.size(); i++) {
						industryNames.add(industries.get(i).name);
						// The loop keeps the first industry's code as the default.
						defaultIndustryCode = i == 0 ? industries.get(i).code
								: defaultIndustryCode;
					}
					indicatorView.setDatas(industryNames);
				}
				handler.obtainMessage(6, defaultIndustryCode).sendToTarget();
				break;
			case 6:
				String industryCode = (String) msg.obj;
				showAccounts(accounts, industryCode);
				break;
			case 7:
				showProgressDialog(R.string.wait, false);
				break;
			case 8:
				hideProgressDialog();
				break;
			case 9:
				// Runs a full fetch that also rebuilds the industry tabs.
				loadAccounts("",true);
				break;
			case 10:
				String selectedIndustryCode = (String) msg.obj;
				 // An empty code falls back to category "1", and the tabs are not rebuilt.
				 if (!StringUtils2.isEmpty(selectedIndustryCode)) {
					 loadAccounts(selectedIndustryCode, false);
				 }else{
					 loadAccounts("1", false);
				 }
				break;
			case 11:
				hideProgressDialog();
				toastToMessage(R.string.networktimeout);
				break;
			default:
				break;
			}
		}
	}

}
