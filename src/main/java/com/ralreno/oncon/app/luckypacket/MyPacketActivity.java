/*
 * Shows the user's own packets in two tabs, received and sent, above the bound account state, the
 * user's avatar and nickname. onCreate runs initViews and then loadData, since loadData uses the
 * views and creates the helper the bind button needs. The activity registers as a packet listener
 * under "LISTENER_LUCKYPACKET" and unregisters in onDestroy; onPacketStatus routes each result to
 * the tab for its type, and the account callbacks re-read the bound account id to choose between
 * the account info and the bind prompt.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadRoundImageView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.CouponListResult;
import unnamed.ImagePagerAdapter;
import unnamed.LuckyPacketHelper;
import unnamed.LuckyPacketListener;
import unnamed.NicknameDao;
import unnamed.PayRecord;
import unnamed.StringUtils2;

public class MyPacketActivity extends BaseActivity implements LuckyPacketListener {

	private TitleView titleView;
	private ViewPager pager;
	private View infoLayout;
	private View bindLayout;
	private TextView nameText;
	private TextView bindText;
	private TextView accountText;
	private HeadRoundImageView headView;

	NicknameDao nameQuery;
	private String[] pageTitles = {
			MyApplication.getInstance().getResources().getString(R.string.luckypacket_my_received),
			MyApplication.getInstance().getResources().getString(R.string.luckypacket_my_send)};
	MyPacketPagerAdapter pagerAdapter;
	List<View> pageViews;
	MyReceivedPacketView receivedView;
	MySendPacketView sendView;
	ArrayList<PayRecord> packets = new ArrayList<>();
	LuckyPacketHelper packetSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_luckypacket_my);

		initViews();
		loadData();

		// Registered only after the views exist, so callbacks can update them at once.
		MyApplication.getInstance().addListener("LISTENER_LUCKYPACKET", this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeListener("LISTENER_LUCKYPACKET", this);
	}


	private void initViews() {
		// 绑定账户信息
		infoLayout = findViewById(R.id.info_layout);
		bindLayout = findViewById(R.id.bind_layout);

		titleView = (TitleView) findViewById(R.id.title);
		titleView.setBG(R.color.luckypacket_my_head_bg);

		nameText = (TextView) findViewById(R.id.name);
		headView = (HeadRoundImageView) findViewById(R.id.head);

		// 绑定账户信息
		accountText = (TextView) findViewById(R.id.account);
		bindText = (TextView) findViewById(R.id.bind);

		pageViews = new ArrayList<View>();
		receivedView = new MyReceivedPacketView(this);
		pageViews.add(receivedView);
		sendView = new MySendPacketView(this);
		pageViews.add(sendView);

		pagerAdapter = new MyPacketPagerAdapter(pageViews);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(pagerAdapter);


		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// setRefreshing is called only when the list is not refreshing and has no items,
					// so switching tabs does not reload a list that is already filled.
					if (!receivedView.listView.isRefreshing()&&(receivedView.adapter==null||receivedView.adapter.packets.size()==0)) {
						receivedView.listView.setRefreshing();
					}
				} else {
					// The sent tab follows the same rule as the received tab: it loads on first
					// selection when empty and not already refreshing.
					if (!sendView.listView.isRefreshing()&&(sendView.adapter==null||sendView.adapter.packets.size()==0)) {
						sendView.listView.setRefreshing();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		bindText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// packetSender is set in loadData, which onCreate runs right after initViews,
				// before any click can arrive.
				packetSender.authAlipay();
			}
		});
	}

	private void loadData() {
		packetSender = new LuckyPacketHelper(this);
		nameQuery = new NicknameDao(AccountManager.getInstance().getUserId());

		// Depends on packetSender, created just above, because the no-account branch uses it.
		refreshAccount();

		// Only the received tab loads on open; the sent tab loads when first selected.
		receivedView.listView.setRefreshing();
		headView.setMobile(AccountManager.getInstance().getMobile());
		// The nickname is looked up by normalized mobile; the first element is shown only when it
		// is non-empty, otherwise the name text keeps its layout value.
		String[] result = nameQuery.getNicknameInfo(StringUtils2.normalizeMobile(AccountManager.getInstance().getMobile()));

		if (result[0] != null && !"".equals(result[0])) {
			nameText.setText(result[0]);
		}

	}

	/**
	 * 更新账户显示
	 */
	private void refreshAccount() {
		String alipay = MyApplication.getInstance().preferences.getBoundAccountId();
		// With no bound account the bind prompt is shown and a sync is requested; otherwise the
		// account id is shown in the info layout.
		if (TextUtils.isEmpty(alipay)) {
			infoLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
			packetSender.syncPackets(null);
		} else {
			accountText.setText(alipay);
			infoLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新红包列表显示
	 */
	@Override
	public void onPacketStatus(String type, CouponListResult result) {
		// Any type other than TYPE_RECEIVED goes to the sent tab.
		if (MyPacketView.TYPE_RECEIVED.equals(type)) {
			receivedView.showPackets(type, result);
		} else {
			sendView.showPackets(type, result);
		}
	}

	@Override
	public void onAccountBound() {
		String alipay = MyApplication.getInstance().preferences.getBoundAccountId();
		// Same toggle as refreshAccount but without requesting a sync.
		if (TextUtils.isEmpty(alipay)) {
			infoLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
		} else {
			accountText.setText(alipay);
			infoLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPacketsSynced() {
		// After a sync the account state is re-read the same way, so a newly bound account
		// replaces the bind prompt.
		String alipay = MyApplication.getInstance().preferences.getBoundAccountId();
		if (TextUtils.isEmpty(alipay)) {
			infoLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
		} else {
			accountText.setText(alipay);
			infoLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		}
	}

	class MyPacketPagerAdapter extends ImagePagerAdapter {

		public MyPacketPagerAdapter(List<View> pageViews) {
			super(pageViews);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Index 0 is the received tab and index 1 the sent tab, matching pageViews.
			return pageTitles[position];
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
