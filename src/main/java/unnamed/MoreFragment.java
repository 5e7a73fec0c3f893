/*
 * Builds the "more" screen: a header with avatar, nickname and phone number, and a sectioned list
 * of menu items that open a built-in screen, a web page or a launched app. onCreateView inflates
 * the view once and hands back the same view on later calls. onResume shows the stored nickname
 * and refetches it on a worker thread when missing or over a day old. It then either fetches the
 * menu from the server or, inside the refresh interval, loads the cached copy. Worker threads
 * report to MainHandler by message code, and menu data goes through mergeCategories on a worker
 * thread before showSections builds the list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MyCollectionsActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.ShareAllEdit;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.app.im.contact.ChooseContactActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.RoundAngleImageView;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 更多界面.
 *
 */
public class MoreFragment extends LockGuardFragment implements
		android.widget.AdapterView.OnItemClickListener,
		PhotoUploadListener {

	/**
	 * Bound in bindViews; the handler writes to the view of this instance.
	 */
	private TextView nicknameView;
	private TextView telView;
	private RoundAngleImageView avatarView;
	private View rootView; // 缓存Fragment view
	/**
	 * Cache key under which the server menu is stored by MainHandler case 5 and read back by
	 * loadCachedCategories.
	 */
	public static String meDataKey = "oncon_me_data";
	/**
	 * Static, so it is rebuilt for the current user id each time a root view is first inflated,
	 * and every instance shares it.
	 */
	private static NicknameDao nicknameStore;
	private ImageView qrcodeView;
	private CustomWebTitleView titleBar;
	private Activity hostActivity;
	private ImageMenuDialog actionMenu; 
	private AppLauncher itemLauncher;
	private Bitmap avatarBitmap;
    /**
     * Created at field initialization, so it binds to the Looper of the thread constructing the
     * fragment.
     */
    private MainHandler mainHandler = new MainHandler(this);
	/**
	 * Set by mergeCategories to the children list of the last processed section; itemNames holds
	 * the appKeys of that list.
	 */
	ArrayList<AppInfo> categories;
	ArrayList<String> itemNames = new ArrayList<String>();

	/**
	 * Headers are only shown or hidden: the group "nostyletitle" hides the title and any other
	 * group shows it. That is why the first section in showSections and showDefaultItems has no
	 * visible header.
	 */
	private SectionedAdapter categoryAdapter = new SectionedAdapter() {
		@Override
		protected View getHeaderView(String group, int position, View convertView, ViewGroup parent) {
			CategoryTitleHolder holder;
			if (convertView == null) {
				holder = new CategoryTitleHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.category_me_title, null);
				holder.categoryTitle = (TextView) convertView.findViewById(R.id.bigCategory);
				convertView.setTag(holder);
			}else{
				holder = (CategoryTitleHolder) convertView.getTag();
			}
			
			if(group.equals("nostyletitle")){
				holder.categoryTitle.setVisibility(View.GONE);
			}else{
				holder.categoryTitle.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class CategoryTitleHolder {
			TextView categoryTitle; //分类名称
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A cached rootView is detached from its old parent before being returned, since a view
		// cannot have two parents. Its bindings, listeners and header stay as set by the first
		// inflate.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.activity_more, container, false);
			nicknameStore = new NicknameDao(AccountManager.getInstance().getUserId());
			bindViews(rootView);
			registerListeners();
			refreshHeader();
		}
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		SharePanel.clearInstance();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
	}
	
	//加载缓存分类数据
	private void loadCachedCategories() {
		// Falls back to the built-in menu when nothing is cached. Otherwise each section is merged
		// on a worker thread, because mergeCategories calls the server, and code 6 is then posted
		// to render.
		MenuCache cache = (MenuCache)CacheStore.get(meDataKey, MyApplication.getInstance());
		if (cache == null || cache.sections == null) {
			showDefaultItems();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty cached list posts nothing, so the list view keeps whatever it showed
				// before.
				if (cache.sections != null && cache.sections.size() > 0) {
					for (int i = 0; i < cache.sections.size(); i++) {
						MenuSection section = cache.sections.get(i);
						if (section != null && section.apps != null) {
							mergeCategories(section.apps);
						}
					}
					// The same section objects, with children replaced where the check succeeded,
					// go to the handler for display.
					mainHandler.obtainMessage(6, cache.sections).sendToTarget();
				}
			}
		}).start();
	}

	public  void bindViews(View rootView) {
		titleBar = (CustomWebTitleView) rootView.findViewById(R.id.more_title);
		avatarView = (RoundAngleImageView) rootView.findViewById(R.id.mng_selfinfo_IV_headpic);
		nicknameView = (TextView) rootView.findViewById(R.id.nickname_v);
		telView = (TextView) rootView.findViewById(R.id.tel_v);
		listView = (ListView) rootView.findViewById(R.id.more_listview);
		qrcodeView = (ImageView) rootView.findViewById(R.id.more_qrcode_logo);
		// The two invite entries are always added; the share-to-weibo entry is added only when the
		// SINA platform is configured in PlatformConfig.
		actionMenu = new ImageMenuDialog(
				getActivity());
		if(AppConstants.SHOW_QRCODE){
			qrcodeView.setVisibility(View.VISIBLE);
		}else{
			qrcodeView.setVisibility(View.GONE);
		}
		
		actionMenu.addItem(R.string.enter_emp_email, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.track(getActivity().getApplicationContext(), Constants2.EVENT_INVITE_CONTACT, null, null);
				Intent intent = new Intent(getActivity(),ContactMsgCenterActivity.class);
				intent.putExtra("launch", 8);
				startActivity(intent);
				actionMenu.dismiss();
			}
		}, false);
		
		actionMenu.addItem(R.string.sms, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.track(getActivity().getApplicationContext(), Constants2.EVENT_INVITE_SMS, null, null);
				Intent intent = new Intent(getActivity(), ChooseContactActivity.class);
				startActivity(intent);
				actionMenu.dismiss();
			}
		}, false);
		
		
		if(PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()){
			actionMenu.addItem(R.string.share_to_weibo, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.track(getActivity().getApplicationContext(), Constants2.EVENT_SHARE_WEIBO, null, null);
					Intent shareIntent = new Intent(getActivity(),ShareAllEdit.class);
					Bundle bundleShare = new Bundle() ;
					bundleShare.putInt("MESSAGE_TYPE", 1005);
					shareIntent.putExtras(bundleShare);
					startActivity(shareIntent);
					actionMenu.dismiss();
				}
			}, false);
			}
		
	}

	private void registerListeners() {
		rootView.findViewById(R.id.more_personInfo).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		rootView.findViewById(R.id.more_Consummation_Info).setOnClickListener(this);
		// Paired with removeListener in onDestroy; registration happens only on the first inflate,
		// because later onCreateView calls reuse rootView.
		MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
	}
	
	public void refreshHeader() {
		loadAvatar();
		// The nickname is not set here; onResume fills it through loadNickname.
		telView.setText(StringUtils2.nullToEmpty(AccountManager.getInstance().getMobile()));
		itemLauncher = new AppLauncher(getActivity());
	}
	
	@SuppressLint("SimpleDateFormat")
	public void loadNickname() {
		// result[0] is shown as the nickname and result[1] is parsed as its modify time in
		// yyyy-MM-dd HH:mm:ss form.
		String[] result = nicknameStore .getNicknameInfo(
				StringUtils2.nullToEmpty(AccountManager.getInstance().getMobile()));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if (StringUtils2.isEmpty(result[1])) {
				nicknameView.setText("");
				fetchNickname();
			} else {
				nicknameView.setText(result[0]);
				Date modifyDate = sdf.parse(result[1]);
				// 86400000 ms is one day. A nickname saved 25 hours ago is shown at once and also
				// refetched; one saved an hour ago is only shown.
				if (System.currentTimeMillis() - modifyDate.getTime() > 86400000) {
					fetchNickname();
				}
			}
		} catch (ParseException e) {
			// A time that fails to parse is logged and no refetch happens, so the stored nickname
			// stays on screen.
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * 从服务器获取昵称.
	 * 
	 */
	private void fetchNickname() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 2 goes out before the network call, so the handler shows the stored
				// nickname or a loading text while waiting.
				Message m = mainHandler.obtainMessage();
				m.what = 2;
				mainHandler.sendMessage(m);

				ApiEndpoints api = new ApiEndpoints(MyApplication.getInstance());
				ApiResult result = api.getNickname(
						StringUtils2.nullToEmpty(AccountManager.getInstance().getMobile()));
				// A null result sends nothing, so the placeholder from code 2 stays.
				if (result != null) {
					Message m0 = mainHandler.obtainMessage();
					m0.what = 1;
					m0.obj = result;
					mainHandler.sendMessage(m0);
				}
			}
		}).start();
	}

	/**
	 * Only the first app with a non-empty children list is used; its appKeys are appended to
	 * itemNames. The checkApps data then replaces that same children list. categories and
	 * itemNames are fields, reset at the start of each call; calls are serialized since this
	 * runs on worker threads.
	 */
	public synchronized void mergeCategories(ArrayList<AppInfo> sectionApps) {
		categories = null;
		itemNames.clear();
		for (int i=0; i<sectionApps.size(); i++) {
			AppInfo childInfo = sectionApps.get(i);
			if (childInfo.children != null && childInfo.children.size() > 0) {
				categories = childInfo.children;
				for (int k = 0; k < categories.size(); k++) {
					itemNames.add(categories.get(k).appKey);
				}
				break;
			}
		}
		if (categories != null && categories.size() > 0) {
			ApiEndpoints api = new ApiEndpoints(MyApplication.getInstance());
			// When the check returns null or a null value, the section keeps its original children
			// and categories keeps the unchecked list.
			ApiResult temp = api.checkApps(itemNames, categories);
			if (temp != null && temp.getValue() != null) {
				categories = (ArrayList<AppInfo>) temp.getValue();
				for (int i = 0; i < sectionApps.size(); i++) {
					AppInfo childInfo = sectionApps.get(i);
					if (childInfo.children != null && childInfo.children.size() > 0) {
						childInfo.children = categories;
						break;
					}
				}
			}
		}
	}
	
    //显示小分类
	private void showSections(ArrayList<MenuSection> sections) {
		if (sections == null || sections.size() <= 0)  {
			showDefaultItems();
			return;
		}
		// Changes sections in place to match LUCKY_PACKET_ENABLED before any adapter is built.
		ensureLuckyPacketItem(sections);
		categoryAdapter.clear();
		for (int i = 0; i < sections.size(); i++) {
			MenuSection section = sections.get(i);
			// Skipped sections still advance i, so when the first entry is null no section gets
			// the hidden-header title.
			if (section == null || section.apps == null)
				continue;
			AppListAdapter sectionAdapter = new AppListAdapter(getActivity(),
					section.apps);
			// Only index 0 gets the hidden title; three sections give headers hidden, shown,
			// shown.
			if(i==0){
				categoryAdapter.addSection("nostyletitle", sectionAdapter);
			}else{
				categoryAdapter.addSection("", sectionAdapter);
			}
			if (sectionAdapter != null)
				sectionAdapter.notifyDataSetChanged();
		}
		listView.setAdapter(categoryAdapter);
	}
	
	/**
	 * Built-in fallback: the first section holds favorites plus whichever of tell-friends, advice
	 * and lucky packet are enabled, and the second holds settings alone. All items use the local
	 * catalog id, so onItemClick opens them as built-in screens.
	 */
	private void showDefaultItems(){
		categoryAdapter.clear();
		ArrayList<AppInfo> appInfo = new ArrayList<AppInfo>();//默认第一个item
		AppInfo p = new AppInfo();
		p.catalogId = "onconme";
		p.appId = "oncon/me/myfavorites";
		appInfo.add(p);
		if(AppConstants.TELL_FRIENDS_ENABLED){
			AppInfo p0 = new AppInfo();
			p0.catalogId = "onconme";
			p0.appId = "oncon/me/tellfriends";
			appInfo.add(p0);
		}
		if (AppConstants.ADVICE_ENABLED) {
			AppInfo p1 = new AppInfo();
			p1.catalogId = "onconme";
			p1.appId = "oncon/me/advice";
			appInfo.add(p1);
		}
		if (AppConstants.LUCKY_PACKET_ENABLED) {
			AppInfo p2 = new AppInfo();
			p2.catalogId = "onconme";
			p2.appId = "oncon/me/luckypacket";
			appInfo.add(p2);
		}
		AppListAdapter sectionAdapter0 = new AppListAdapter(getActivity(),
				appInfo);
		categoryAdapter.addSection("nostyletitle", sectionAdapter0);
		
		ArrayList<AppInfo> appInfo1 = new ArrayList<AppInfo>();//默认第二个item
		AppInfo p3 = new AppInfo();
		p3.catalogId = "onconme";
		p3.appId = "oncon/me/settings";
		appInfo1.add(p3);
		
		AppListAdapter sectionAdapter1 = new AppListAdapter(getActivity(),
				appInfo1);
		categoryAdapter.addSection("", sectionAdapter1);
		if (sectionAdapter0 != null)
			sectionAdapter0.notifyDataSetChanged();
		if (sectionAdapter1 != null)
			sectionAdapter1.notifyDataSetChanged();
		listView.setAdapter(categoryAdapter);
	}
	
	// 主要默认页面分类数据
	private void fetchRemoteData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiEndpoints api = new ApiEndpoints(MyApplication.getInstance());
				ApiResult result = api.getMeMenu(StringUtils2.nullToEmpty(AccountManager.getInstance().getMobile()));
				if (result != null) {
					Message m = mainHandler.obtainMessage();
					m.what = 5;
					m.obj = result;
					mainHandler.sendMessage(m);
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		loadNickname();
		long lastTime = MyApplication.getInstance().preferences.getMeDataTime();
		// Once the refresh interval has passed, a fetch runs; otherwise code 4 loads the cached
		// menu. A bad server status in case 5 also falls back to the cache.
		if (System.currentTimeMillis() - lastTime > AppConstants.ME_DATA_REFRESH_INTERVAL) {
			fetchRemoteData();
		} else {
			mainHandler.sendEmptyMessage(4);
		}
		// The base class lock check runs after the nickname and menu loads have been started.
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.more_personInfo:
			Analytics.track(getActivity().getApplicationContext(), Constants2.EVENT_SELF_INFO, null, null);
			startActivity(new Intent(getActivity(), SelfInfoActivity.class));

			break;
		case R.id.more_question:
			
			break;
		case R.id.tell_friend:
			break;
		case R.id.more_setting:
			break;
		case R.id.more_mycoll:
			break;
		default:
			break;
		}
	}
	
	private void loadAvatar() {
		// With no file, or a file that decodes to null, the default drawable is shown. An
		// IOException is only logged and leaves the previous image.
		File file = LoginManager.getAvatarFile(AccountManager.getInstance().getUserId(), ".png");
		if (file.exists()) {
			try {
				avatarBitmap = BitmapLoader
						.getInstance().decodeFile(
								file.getAbsolutePath());
				if (avatarBitmap == null) {
					avatarView.setImageResource(R.drawable.qmen);
				} else {
					avatarView.setImageBitmap(avatarBitmap);
				}
			} catch (IOException err) {
				Log.e(AppConstants.LOG_TAG, err.getMessage(), err);
			}
		} else {
			avatarView.setImageResource(R.drawable.qmen);
		}
	}

	@Override
	public void onPhotoUploaded() {
		// Routes the reload through the handler as code 3, so loadAvatar runs on the handler's
		// thread.
		mainHandler.sendEmptyMessage(3);
	}

	
	//下面是点击跳转到网页的动态获取数据
	private ListView listView;
	/* 点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are ignored. Items with children open their appId as a URL in
		// WebViewActivity, local-catalog items open a built-in screen by appId, and all others go
		// through AppLauncher.
		if (parent.getId() == R.id.more_listview
				&& !(categoryAdapter.getItem(position) instanceof SectionHeader)) {
			if(categoryAdapter.getItem(position) instanceof AppInfo){
				AppInfo app = (AppInfo) categoryAdapter.getItem(position);
				if(app!=null&&app.children!=null&&app.children.size()>0){
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", app.appId);
					intent.putExtra("title", app.name);
					getActivity().startActivity(intent);
				}else if(app!=null&&"onconme".equals(app.catalogId)){
					if ("oncon/me/advice".equals(app.appId)) {//意见反馈
						AppLifecycleManager.openFeedbackList(getActivity());
					}else if ("oncon/me/myfavorites".equals(app.appId)) {//我的收藏
						Analytics.track(getActivity().getApplicationContext(), Constants2.EVENT_MY_COLLECTIONS, null, null);
						startActivity(new Intent(getActivity(), MyCollectionsActivity.class));
					}else if ("oncon/me/settings".equals(app.appId)) {//设置
						startActivity(new Intent(getActivity(), SettingActivity.class));
					}else if ("oncon/me/tellfriends".equals(app.appId)) {//分享
						Analytics.track(getActivity().getApplicationContext(), Constants2.EVENT_TELL_FRIENDS, null, null);
						showShareDialog("", "", "","", "");
					}else if("oncon/me/luckypacket".equals(app.appId)){
						startActivity(new Intent(getActivity(),MyPacketActivity.class));
					}
				}else{
					String px = StringUtils2.nullToEmpty(AccountManager
							.getInstance().getSessionToken());
					String tk = StringUtils2.nullToEmpty(AccountManager
							.getInstance().getSessionToken());
					// Both sessionId and token carry the session token; requestId and params are
					// empty.
					AppRequestParams param = new AppRequestParams();
					param.requestId = "";
					param.mobile = AccountManager.getInstance().getMobile();
					param.sessionId = px;
					param.token = tk;
					param.params = "";
					// A web-catalog app that is already loaded opens directly in WebAppActivity.
					// One that is not yet loaded, and any non-web app, goes through launch.
					if("web".equals(app.catalogId)){
						if(!itemLauncher.isLoaded(app)){
							itemLauncher
							.launch(app, param);
						}else{
							Intent intent = new Intent(getActivity(), WebAppActivity.class);
							intent.putExtra("title", app.name);
							intent.putExtra("app", app);
							startActivity(intent);
						}
					}else{
						itemLauncher
						.launch(app, param);
					}
				}
			}
		}
	}
	
	
	/**
	 * 分享.
	 *
	 */
	public void showShareDialog(String uuid,String des,String title,String url,String imageUrl) {
		// Each step fetches the SharePanel instance for hostActivity; onPause calls clearInstance
		// on it.
		SharePanel.getInstance(hostActivity).setIncludeAllItems(false);
		SharePanel.getInstance(hostActivity).setMode(2);
		SharePanel.getInstance(hostActivity).showShareDialog(
				hostActivity.findViewById(R.id.topLayout), "",uuid,des,title,"",url,imageUrl,false,18);
		SharePanel.getInstance(hostActivity).showPopup();
		
	}
	
	class MainHandler extends Handler {
		/**
		 * Held weakly and dereferenced only in the toast and avatar cases; the other cases use the
		 * outer instance's fields directly.
		 */
		WeakReference<MoreFragment> activityRef;

		MainHandler(MoreFragment activity) {
			activityRef = new WeakReference<MoreFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {// 获取昵称
				ApiResult result = (ApiResult) msg.obj;
				// Status "0" counts as success: the nickname is shown and saved. On failure a
				// toast appears only when no nickname is already on screen.
				if ("0".equalsIgnoreCase(result.getStatus())) {
					String nickname = (String) result.getValue();
					nicknameView.setText(nickname);
					nicknameStore.saveNickname(
							StringUtils2.nullToEmpty(AccountManager.getInstance()
									.getMobile()), nickname);
				} else {
					if (TextUtils.isEmpty(nicknameView
							.getText())) {
						activityRef.get().showToast(
								R.string.loding_nickname_fail);
					}
				}
				break;
			}
			case 2: {
				String[] result = nicknameStore .getNicknameInfo(
						StringUtils2.nullToEmpty(AccountManager.getInstance().getMobile()));

				if (result[0] == null || "".equals(result[0])) {
					nicknameView.setText(MyApplication.getInstance().getResources().getString(R.string.loading));
				} else {
					nicknameView.setText(result[0]);
				}
				break;
			}
			case 3: {
				activityRef.get().loadAvatar();
				break;
			}
			case 4: {
				loadCachedCategories();
				break;
			}
			case 5: {
				final ApiResult tempResult = (ApiResult) msg.obj;
				// A missing or non-"0" status falls back to the cached menu, the same path as code
				// 4.
				if (tempResult.getStatus() == null || !"0".equalsIgnoreCase(tempResult.getStatus())) {
					loadCachedCategories();
					break;
				}
				final ArrayList<MenuSection> sections = (ArrayList<MenuSection>) tempResult.getValue();
				// Saving the time restarts the refresh window checked in onResume. The list is
				// cached before merging runs on it.
				if(sections!=null){
					MyApplication.getInstance().preferences.setMeDataTime(
							System.currentTimeMillis());
					MenuCache cachedObj = new MenuCache();
					cachedObj.sections = sections;
					CacheStore.put(cachedObj, meDataKey, MyApplication.getInstance());
				}
				// mergeCategories calls the server, so merging leaves the handler thread and code
				// 6 brings the sections back for display.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (sections != null && sections.size() > 0) {
							for (int i = 0; i < sections.size(); i++) {
								MenuSection section = sections.get(i);
								if (section != null && section.apps != null) {
									mergeCategories(section.apps);
								}
							}
							mainHandler.obtainMessage(6, sections).sendToTarget();
						}
					}
				}).start();
				break;
			}
			case 6: {
				ArrayList<MenuSection> sections = (ArrayList<MenuSection>) msg.obj;
				// msg.obj is the same list the worker merged, passed on for rendering.
				showSections(sections);
				break;
			}
			}
		}
	}
	
	/**
	 * With the feature on, the lucky-packet entry is appended to the first section when no section
	 * has it. With it off, the first match in each section is removed. For example, sections
	 * [[a],[b]] with the feature on become [[a, lucky packet],[b]].
	 */
	private void ensureLuckyPacketItem(ArrayList<MenuSection> sections){
		if(sections==null||sections.size()==0) return;
		if(AppConstants.LUCKY_PACKET_ENABLED){
			boolean luckGet = false;
			for (MenuSection section : sections) {
				for (AppInfo app : section.apps) {
					if ("oncon/me/luckypacket".equals(app.appId)) {
						luckGet = true;
						break;
					}
				}
			}
			if(!luckGet){
				AppInfo app = new AppInfo();
				app.catalogId = "onconme";
				app.appId = "oncon/me/luckypacket";
				sections.get(0).apps.add(app);
			}
		}else{
			for (MenuSection section : sections) {
				AppInfo delApp = null;
				for (AppInfo app : section.apps) {
					if ("oncon/me/luckypacket".equals(app.appId)) {
						delApp = app;
						break;
					}
				}
				if(delApp!=null){
					section.apps.remove(delApp);
				}
			}
		}
	}
	

}
