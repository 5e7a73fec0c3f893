/*
 * Builds a contacts home screen as one sectioned list: a personal section of fixed entries, some
 * shown only when their AppConstants flag is set, and an organization section loaded from OrgDao,
 * filtered by member count and sorted. Two broadcast receivers registered in onCreate call
 * finishNoti, which posts to OrgHandler: a dialog notification rebuilds the list and an
 * add-system-contact failure shows a toast. Item clicks dispatch on the item's runtime type,
 * opening a department, web or feature screen. The inflated view is cached in a field, so views,
 * listeners and data are set up only on the first onCreateView. Title-bar clicks refresh storage,
 * and a long click restarts the recommendation service and a full sync.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddContactActivity;
import com.ralreno.oncon.activity.DepartmentActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FriendActivity;
import com.ralreno.oncon.activity.MyBusinessActivity;
import com.ralreno.oncon.activity.TopContactActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.ConnectionsMainActivity;
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryFragment extends LockGuardFragment implements
		View.OnLongClickListener, AdapterView.OnItemClickListener, OnNotiReceiver.NotiListener {

	private CustomWebTitleView titleView;
	private FrameLayout topLayout;
	private SearchBar searchBar;
	private ListView listView;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; both receivers use this fragment as
	 * listener, and finishNoti tells them apart by action string.
	 */
	OnNotiReceiver notiReceiver;		
	OnNotiReceiver addContactFailReceiver;
	
	/**
	 * Holds the fragment through a weak reference; it receives codes 1002 and 25 from finishNoti.
	 */
	private OrgHandler handler = new OrgHandler(this);
	/**
	 * Only header views are built here; the rows come from the per-section adapters that buildList
	 * adds.
	 */
	private SectionedAdapter sectionAdapter = new SectionedAdapter() {

		@Override
		protected View getHeaderView(String caption, int index, View convertView,
				ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// Reuses the recycled header and its cached TextView, so findViewById runs only when a
			// new header is inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.category_title, null);
				holder.titleView = (TextView)convertView.findViewById(R.id.bigCategory);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The caption "recommend_notitle" hides the header text instead of showing it.
			if (caption.equals("recommend_notitle")) {
				holder.titleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(caption);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView titleView;
		}
	};

	private OrgDao orgLoader;
	private ArrayList<OrgRecord> departments;

	private ArrayList<Object> personalItems;
	private CategoryItemAdapter personalAdapter;

	private ArrayList<Object> categoryItems;
	private CategoryItemAdapter categoryAdapter;
	private View view;
	class OrgHandler extends Handler {
		WeakReference<CategoryFragment> activityRef;

		OrgHandler(CategoryFragment activity) {
			activityRef = new WeakReference<CategoryFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CategoryFragment activity_fl = activityRef.get();

			// 25 reports a failed add to the system contacts; 1002 reloads and redraws the whole
			// list.
			switch (msg.what) {
			case 25:
				((FragmentBaseActivity)getActivity()).showToast(R.string.add_syncontact_fail);
				break;
			case 1002:
				activity_fl.buildList();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ONCON_NOTI_DIALOG");

		notiReceiver = new OnNotiReceiver();
		notiReceiver.addNotiListener("ONCON_NOTI_DIALOG", this);

		// Both receivers are registered on the host activity, so onDestroy must unregister them
		// through the same activity.
		this.getActivity().registerReceiver(notiReceiver, filter);

		// 注册加系统联系人失败
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("ONCON_ADDSYSCONTACT_FAIL");

		addContactFailReceiver = new OnNotiReceiver();
		addContactFailReceiver.addNotiListener("ONCON_ADDSYSCONTACT_FAIL", this);

		this.getActivity().registerReceiver(addContactFailReceiver,
				filter2);

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view may still be attached to the container of an earlier onCreateView; Android
		// throws IllegalStateException when a child that already has a parent is added again, so
		// it is detached first.
		if (view != null) {
	        ViewGroup parent = (ViewGroup) view.getParent();  
	        if (parent != null) {  
	            parent.removeView(view);  
	        }  
	    } else {
		view = inflater.inflate(R.layout.activity_orgnization, container,
				false);

		// Order matters: setupListeners and buildList use the fields that initViews fills, and
		// buildList attaches the adapter only when listView is set.
		initViews(view);
		setupListeners();
		
		initData();
	    }
		
		return view;
	}

	public void onResume() {
		super.onResume();
		Analytics.trackPage(ActionCodes.CATEGORY_PAGE);
		Analytics.track(getActivity().getApplicationContext(), ActionCodes.CATEGORY_RESUME, null,
				null);
	}

	public void onPause() {
		super.onPause();
	};

	public void initViews(View view) {
		topLayout = (FrameLayout) view.findViewById(R.id.topLayout_FL);
		titleView = (CustomWebTitleView) view.findViewById(R.id.title);
		searchBar = (SearchBar) view.findViewById(R.id.search_bar);
		listView = (ListView) view.findViewById(R.id.org_listview);
	    // The same flag decides in setupListeners whether the right title button gets a click
	    // listener, so the icon and its handler stay in step.
	    if(AppConstants.SHOW_ADD_CONTACT){
	    	titleView.setRightViewOfRightLL(R.drawable.ic_add_contact);
		} else {
			titleView.setRightViewOfRightLLVisible(false);
		}
	}

	public void initData() {
	    
		buildList();
	}




	public void onDestroy() {
		// A failed unregister is only logged, so super.onDestroy still runs.
		try {
			this.getActivity().unregisterReceiver(notiReceiver);
			this.getActivity().unregisterReceiver(addContactFailReceiver);
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		
		super.onDestroy();
		
	}

	// 注册监听事件
	public void setupListeners() {
		
		listView.setOnItemClickListener(this);

		// The bar shows a static hint rather than an edit box; tapping it opens
		// ContactSearchActivity with request code 999.
		searchBar.searchEdit.setVisibility(View.GONE);
		searchBar.hintView.setVisibility(View.VISIBLE);

		searchBar.hintView.setText(getString(R.string.search_memo_message));
		searchBar.hintView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title stays hidden until onActivityResult receives code 999 back.
				titleView.setVisibility(View.GONE);
			
				Intent intent = new Intent(getActivity(),
						ContactSearchActivity.class);
				startActivityForResult(intent, 999);
				
				// Passing 0 for both animations makes the switch to search happen without a
				// transition.
				getActivity().overridePendingTransition(0, 0);
			}
		});

		// Clicks go to onClick below and long clicks to onLongClick, both keyed by view id.
		view.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
		view.findViewById(R.id.yxTitle_Left_LL_RL).setOnLongClickListener(this);
		if(AppConstants.SHOW_ADD_CONTACT){
			view.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
		}

		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Restores the title hidden when the search screen was opened.
		case 999:
			titleView.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳到对应页面
		parent.getId();
		// Section headers are part of the adapter's positions but do nothing when tapped.
		if (sectionAdapter.getItem(position) instanceof SectionHeader) {

		} else if (sectionAdapter.getItem(position) instanceof OrgRecord) {
			
			/*跳转到部门页面*/
			OrgRecord rd = (OrgRecord) sectionAdapter.getItem(position);
			String type = rd.type;
			// Only types "1", "2" and "3" send a click event; records of other types open without
			// tracking.
			if("1".equals(type)){
				Analytics.track(this.getActivity().getApplicationContext(), ActionCodes.ORG_TYPE1_CLICK, null,null);
			}else if("2".equals(type)){
				Analytics.track(this.getActivity().getApplicationContext(), ActionCodes.ORG_TYPE2_CLICK, null,null);
			}else if("3".equals(type)){
				Analytics.track(this.getActivity().getApplicationContext(), ActionCodes.ORG_TYPE3_CLICK, null,null);
			}

			
			// A positive id opens the department screen for that enterprise code; the team record
			// built in buildList has id 0 and so opens a web page instead.
			if (rd.id > 0) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), DepartmentActivity.class);
				
				Bundle tmpBundle = new Bundle();
				tmpBundle.putString("org_enter_code", rd.enterCode);
				tmpBundle.putString("org_enter_name", rd.name);
				intent.putExtras(tmpBundle);

				startActivity(intent);
			} else {
				// The current user's member record is looked up by enterprise code and normalized
				// mobile; its extraParams fill the URL template, or an empty string does when no
				// record is found.
				String userName = StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount());
				AppRequestParams ui =  new ContactDao(AccountManager.getInstance().getUserId()).findMemberByEnterCodeAndMobile(
						AccountManager.getInstance().getEnterpriseCode(), userName);
				String url=null ;
				if (ui != null) {
					 url = WebUrlLauncher.fillUrlTemplate(
							AppConstants.SERVICE_URL, "YOUR_APP_KEY",
							getActivity(), "", ui.extraParams);
				} else {
					 url = WebUrlLauncher.fillUrlTemplate(
							AppConstants.SERVICE_URL, "YOUR_APP_KEY",
							getActivity(), "", "");
				}

				Intent intent = new Intent(getActivity(),
						WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

		} else if (sectionAdapter.getItem(position) instanceof String[]) {
			String[] sp = (String[]) sectionAdapter.getItem(position);
			// Rows built in buildList hold the title at index 0 and an empty string at index 1.
			String title = sp[0];

			// Rows are matched by comparing their localized title with the same string resources
			// used to build them, so two entries with equal text would both run the first matching
			// branch.
			if (getString(R.string.friend).equals(title)) {
				// 好友
				Analytics.track(this.getActivity().getApplicationContext(), ActionCodes.FRIEND_CLICK, null,null);
				startActivity(new Intent(getActivity(), FriendActivity.class));
			} else if (getString(R.string.my_group).equals(title)) {
				// 我的群
				Analytics.track(this.getActivity().getApplicationContext(), ActionCodes.MY_GROUP_CLICK, null,null);
				startActivity(new Intent(getActivity(),
						IMGroupListActivity.class));
			} else if (getString(R.string.public_account).equals(title)) {
				// 我的公众号
				Analytics.track(this.getActivity().getApplicationContext(), ActionCodes.PUBLIC_ACCOUNT_CLICK, null,null);
				startActivity(new Intent(getActivity(),
						MyPublicAccountListActivity.class));
			} else if (getString(R.string.top_contact).equals(title)) {
				// 置顶列表
				startActivity(new Intent(getActivity(),
						TopContactActivity.class));
			} else if (getString(R.string.org_category_right).equals(title)) {
				// 我的业务
				startActivity(new Intent(getActivity(),
						MyBusinessActivity.class));
			} else if (getString(R.string.mycircle).equals(title)) {
				// 我的人脉
				Analytics.track(this.getActivity().getApplicationContext(), ActionCodes.MY_CIRCLE_CLICK, null,null);
				// The flag is keyed per user; once syncPersonalContacts has set it, later clicks
				// skip the confirm dialog.
				if(MyApplication.getInstance().preferences.getBoolean(AccountManager.getInstance().getUserId()+"_sync_personalcontact")){
					syncPersonalContacts(getActivity());
				}else{
					DialogUtil.showConfirmDialog(getActivity(), R.string.enter_into_connections_alert,
							R.string.confirm, R.string.dialog_cancel, false,
							new DialogCallback() {

						@Override
						public void onConfirm() {
							syncPersonalContacts(getActivity());
						}

						@Override
						public void onCancel() {
						}
					});
				}

				
			}
		}
	};

	/**
	 * Rebuilds every section from scratch; it runs from initData and again whenever the handler
	 * gets code 1002.
	 */
	private void buildList() {

		if (orgLoader == null) {
			this.orgLoader = new OrgDao(AccountManager.getInstance().getUserId()); // 取得类激活帐户
		}

		this.departments = orgLoader.getAllOrgs();

		// Clearing first keeps each rebuild from stacking duplicate sections.
		sectionAdapter.clear();
		// 我的列表
		personalItems = new ArrayList<Object>();
		categoryItems = new ArrayList<Object>();

		personalItems.add(new String[] { getString(R.string.friend), "" });
		personalItems.add(new String[] { getString(R.string.my_group), "" });
		personalItems.add(new String[] { getString(R.string.mycircle), "" });
	
		if(AppConstants.SHOW_TOP_CONTACT){
			personalItems
			.add(new String[] { getString(R.string.top_contact), "" });
		}
		
		if(AppConstants.SHOW_PUBLIC_ACCOUNT){
			personalItems.add(new String[] { getString(R.string.public_account),
				"" });
		}


		if (AppConstants.SHOW_MY_BUSINESS) {
			personalItems.add(new String[] {
					getString(R.string.org_category_right), "" });
		}

		if (personalItems.size() > 0) {
			personalAdapter = new CategoryItemAdapter(getActivity(), personalItems);
			sectionAdapter.addSection(getResources().getString(
					R.string.personal_title), personalAdapter);
		}

		// 动态加载部门
		if (departments != null) {
			// Counts only ordinary departments, giving them orders 0, 1, 2 in load order.
			int i = 0;
			for (int k = 0; k < departments.size(); k++) {
				try {
					// Records whose count is zero or negative are dropped; a count that fails to
					// parse throws and the empty catch skips that record.
					if (Integer.parseInt(departments.get(k).memberCount) > 0) {
						OrgRecord or = departments.get(k);
						// 设置排序
						if (getString(R.string.my_customer).equals(or.name)) {
							// The customer and service groups are pinned to the end. Example:
							// loading A, customer, B, service gives A=0, B=1,
							// customer=MAX_VALUE-2, service=MAX_VALUE-1, so the sort yields A, B,
							// customer, service.
							or.sortOrder = Integer.MAX_VALUE - 2;
						} else if (getString(R.string.my_service).equals(or.name)) {
							// 服务号
							or.sortOrder = Integer.MAX_VALUE - 1;
						} else {
							or.sortOrder = i;
							i++;
						}

						if (getString(R.string.my_customer).equals(or.name)) {
							// 我的客户
							if ("0".equals(or.memberCount)) {

							} else {
								categoryItems.add(departments.get(k));
							}
						} else if (getString(R.string.my_service).equals(or.name)) {
							// 我的服务

							if ("0".equals(or.memberCount)) {

							} else {
								categoryItems.add(departments.get(k));
							}
						} else {
							categoryItems.add(departments.get(k));
						}
					}
				} catch (Exception e) {
				}

			}
		}

		// The team entry is added only for this account and only when both the constant and the
		// stored team preference allow it.
		if ("9999".equals(AccountManager.getInstance().getAccount())&&AppConstants.SHOW_MY_TEAM&&MyApplication.getInstance().preferences.isTeamEnabled()) {
			// 我的团队
			OrgRecord or = new OrgRecord();
			or.id = 0l;
			or.name = getString(R.string.my_team);
			or.type = "3";
			// Order 0 ties with the first department; Collections.sort is stable, so the team
			// record, added last, stays after it.
			or.sortOrder = 0;
			categoryItems.add(or);

		}

		// categoryItems holds only OrgRecord objects, so the casts hold; comparing rather than
		// subtracting keeps the near-MAX_VALUE orders from overflowing.
		Collections.sort(categoryItems, new Comparator<Object>() {

			@Override
			public int compare(Object s, Object t1) {
				return ((OrgRecord) s).sortOrder > ((OrgRecord) t1).sortOrder ? 1
						: (((OrgRecord) s).sortOrder == ((OrgRecord) t1).sortOrder ? 0 : -1);
			}
		});

		categoryAdapter = new CategoryItemAdapter(getActivity(),
				categoryItems);

		/** 部门 */
		sectionAdapter.addSection(
				getResources().getString(R.string.category_title),
				categoryAdapter);

		if (this.personalAdapter != null) {
			this.personalAdapter.notifyDataSetChanged();
		}

		if (this.categoryAdapter != null) {
			this.categoryAdapter.notifyDataSetChanged();
		}

		// Setting the adapter again makes the list redraw from the rebuilt sections.
		if (listView != null) {
			listView.setAdapter(sectionAdapter);
		}

	}

	@Override
	public void finishNoti(String message) {
		// Work goes through the handler instead of touching views here, so the list rebuild and
		// toast run on the handler's looper.
		if ("ONCON_NOTI_DIALOG".equals(message)) {
			handler.sendEmptyMessage(1002);
		} else if ("ONCON_ADDSYSCONTACT_FAIL".equals(message)) {
			handler.sendEmptyMessage(25);
		}
	}

	/**
	 * Stopping before starting makes the service begin again even when it is already running.
	 */
	public static void restartRecommendService() {
		Intent i = new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class);
		MyApplication.getInstance().stopService(i);
		MyApplication.getInstance().startService(i);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.yxTitle_Left_LL_RL:// 同步按钮
			// Does nothing while no account is set.
			if (!StringUtils2.isEmpty(AccountManager.getInstance().getAccount())) {
				AppLifecycleManager.setNeedRefresh(true);
				//刷新storage
				AppRefreshHelper.refresh();
			}

			break;
		case R.id.yxTitle_Right_LL_RLRight:// 添加联系人
			startActivity(new Intent(getActivity(), AddContactActivity.class));
			break;

		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.yxTitle_Left_LL_RL:// 同步按钮
			if (!StringUtils2.isEmpty(AccountManager.getInstance().getAccount())) {

				// The restart runs on a new background thread; the sync steps below continue
				// without waiting for it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						restartRecommendService();
					}
				}).start();

				// Sync status is reset to "0" before the group sync and sync service start.
				AccountManager.getInstance().setSyncStatus("0");

				AppLifecycleManager.setNeedRefresh(true);

				// 同步
				ImClientManager.getInstance().getHelper().synGroups();
				AppLifecycleManager.startSynServiceWithUpdateAlert(true, false);
				
				// Returning true consumes the long click; with an empty account the method falls
				// through and returns false.
				return true;
			}
			break;
		}

		return false;
		
	}
	/**
	 * Whether or not any contacts could be read, the per-user sync flag is set and the connections
	 * screen opens, so the confirm dialog in onItemClick appears at most once per user.
	 */
	private void syncPersonalContacts(Context context){
		if(hasContacts(context)){
			AppLifecycleManager.syncPersonalContacts();
		}else{
			Toast.makeText(context, R.string.read_contact_fail, Toast.LENGTH_SHORT).show();
		}
		MyApplication.getInstance().preferences.putBoolean(AccountManager.getInstance().getUserId()+"_sync_personalcontact", true);
		context.startActivity(new Intent(context,
				ConnectionsMainActivity.class));
	}
	
	/**
	 * True only if the contacts provider returns at least one row; the sort order string appends
	 * "limit 1" so at most one name is read, and a null cursor counts as no contacts.
	 */
	private boolean hasContacts(Context context) {

		String[] contactsToFind = { "display_name" };
		Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, contactsToFind,
				null, null, "display_name asc limit 1");
		if (c != null) {
			try {
				return c.getCount() > 0 ? true : false;
			} finally {
				// Closing in finally releases the cursor even though the result is returned from
				// inside the try.
				c.close();
			}
		}
		return false;

	}

}
