/*
 * Shows one contact's detail page, built from the MemberInfo passed in the launching intent under
 * "memberToDetail". Fixed fields are bound at once, then background work is started: the detail
 * lookup, the head image, the top-contact query, the network query and the domain photos. Each
 * result comes back to ActivityHandler as a Message code and is applied to the views on the main
 * thread. Registration status, kept in regStatus, decides through message 20 whether the
 * chat/invite control reads chat or invite. onCreate must run managers, then layout, then views,
 * then loadMemberDetail, because binding writes into views found by initViews and uses the
 * managers.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.api.core.sip.http.NetworkGetManager;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.HttpRequester;
import unnamed.HttpRequesterFactory;
import unnamed.AppConfig;
import unnamed.SharePanel;
import unnamed.SmsSender;
import unnamed.StringUtils3;
import unnamed.PhotoItem;
import unnamed.ViewPagerAdapter;
import unnamed.ImMessageSender;
import unnamed.RegStatusManager;
import unnamed.SipCaller;
import unnamed.AppLifecycleManager;
import unnamed.ChatBubbleFactory;
import unnamed.AccountManager;
import unnamed.BitmapCache;
import unnamed.MemberInfo;
import unnamed.ImageLoader;
import unnamed.TransferNumberStore;
import unnamed.TopContactStore;
import unnamed.DetailInfo;
import unnamed.DetailItem;
import unnamed.ApiVersions;
import unnamed.LegacyApiClient;
import unnamed.LegacyBlogApi;
import unnamed.ServerConfig;
import unnamed.ApiResult;
import unnamed.DialogRequestHandler;
import unnamed.NetworkChecker;
import unnamed.Logger;
import unnamed.ActionPopup;

/**
 * 好友详细资料
 */
public class ContactDetailActivity
		extends
			BaseActivity
		implements
			ViewPager.OnPageChangeListener,
			RegStatusManager.RegStatusListener {
	private ViewPager vPager;
	private HeadImageView headImage;
	private TextView nameText;
	private TextView sexText;
	private TextView empIdText;
	private TextView positionText;
	private TitleView titleView;
	private TextView transferText;// 转接
	private TextView mobileText;// 手机号码

	private LinearLayout mobileLayout;
	private TextView officeText;
	private LinearLayout officeLayout;
	private TextView homeText;
	private LinearLayout homeLayout;
	private TextView emailText;
	private LinearLayout emailLayout;
	private TextView faxText;
	private LinearLayout faxLayout;

	// 会话或邀请文字
	private TextView chatOrInviteText;

	private LinearLayout domainLayout;

	private LinearLayout contentLayout;
	private LinearLayout subContentLayout;
	private ImageView domainImage1, domainImage2, domainImage3;
	private ImageView pointerImage;
	private TextView slipMobileText;
	private TextView slipOfficeText;
	private TextView slipHomeText;
	private TextView slipEmailText;
	private TextView slipFaxText;
	private ImageView sendMsgMobileButton;
	private ImageView dialMobileButton;
	
	private TextView inviteText;

	private TransferNumberStore msgSender;
	private AlertDialog.Builder alertBuilder;

	private SipCaller sipCaller;
	private String currentMobile;

	/**
	 * Holds the ViewPager's pages; initViews clears it and initPageView adds the single inflated
	 * contact page, so the pager has one page.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();

	private TopContactStore topContactStore;
	private DetailInfo detailInfo;
	private MemberInfo memberInfo; // from getIntent
	private ImageView addTopContactImage;
	/**
	 * Local mirror of whether this member is a top contact; set by message 17, flipped by message
	 * 16, and read by the top-contact click to choose "0" (cancel) or "1" (set).
	 */
	private boolean topContact;

	/**
	 * Created during field initialisation, so the handler is bound to the thread that builds the
	 * activity; it holds the activity only through a WeakReference.
	 */
	private ActivityHandler activityHandler = new ActivityHandler(this);
	private LegacyBlogApi contactLoader;
	private ChatBubbleFactory contactQuery;
	private NetworkChecker loginState;

	/**
	 * Dismisses the popup first, then branches on the id of the clicked popup entry.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			actionPopup.dismiss();
			int id = arg0.getId();

			// 设置模式
			if (id == R.id.favoriteLayout) {
				Intent intent = new Intent(ContactDetailActivity.this,
						ContactDetailRightSettingActivity.class);
				intent.putExtra("mobile", memberInfo.mobile);
				startActivity(intent);

			} else if (id == R.id.sendBusinessCard) {
				try {

					// Builds the card text from name, a tab gap, position, phone and email; the
					// phone appears only when mobileHidden is "0", otherwise the unpublic string
					// is shown, e.g. mobileHidden "1" puts the unpublic text on the phone line.
					String desText = getString(R.string.detail_name)
							+ memberInfo.name + "\t\t" + memberInfo.position + "\n"
							+ getString(R.string.detail_phone_number)
							+ ("0".equals(memberInfo.mobileHidden)
									? memberInfo.mobile
									: getString(R.string.unpublic)) + "\n"
							+ getString(R.string.detail_email) + memberInfo.email;

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					// A bare "smsto:" opens the SMS composer with only the body filled in; if no
					// app can take it the exception is caught and a toast is shown.
					intent.setData(Uri.parse("smsto:"));
					intent.putExtra("sms_body", desText);
					startActivity(intent);
				} catch (Exception e) {
					toastToMessage(R.string.no_right_sendsms);
				}
			} else if (id == R.id.saveToLoacalContact) {
				try {
					// Only non-null fields, and a hidden mobile not at all, are put into the
					// insert form, so missing ones stay blank for the user to fill.
					Intent intent = new Intent(Intent.ACTION_INSERT,
							ContactsContract.Contacts.CONTENT_URI);
					if (memberInfo.mobile != null && "0".equals(memberInfo.mobileHidden)) {
						intent.putExtra(ContactsContract.Intents.Insert.PHONE,
								memberInfo.mobile);
					}
					if (memberInfo.name != null) {
						intent.putExtra(ContactsContract.Intents.Insert.NAME,
								memberInfo.name);
					}
					startActivityForResult(intent, 1234);
				} catch (Exception e) {
					toastToMessage(R.string.fail);
				}
			}

		}
	};
	ActionPopup actionPopup;

	ServerConfig contactManager;

	/**
	 * Applies the results of background work on the main thread, choosing the action by msg.what;
	 * each case reads its payload from msg.obj with the type the sender put there.
	 */
	class ActivityHandler extends Handler {

		WeakReference<ContactDetailActivity> activityRef;

		ActivityHandler(ContactDetailActivity activity) {
			activityRef = new WeakReference<ContactDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactDetailActivity activity = activityRef.get();

			switch (msg.what) {
				case 4 :
					// Expects a "first|second" string; split takes a regex, so the bar is escaped.
					// For "a|b", parts[0] is "a", which is passed as the first argument to
					// startSipCall, and parts[1] is "b", used as the number for messaging, SIP and
					// the phone call.
					final String[] parts = ((String) msg.obj).split("\\|");

					activity.alertBuilder.setItems(R.array.sip_not_online_menu,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Positions 0 to 3 follow the order of the sip_not_online_menu
									// array: message, SIP call, normal call, cancel.
									switch (which) {
										case 0 : // 发消息
											dialog.dismiss();

											ImMessageSender.getInstance()
													.sendMessage(parts[1],
															activity.getString(R.string.sip_status_invalid_msg));
											Intent intent = new Intent(
													activity,
													IMMessageListActivity.class);
											intent.putExtra("data", parts[1]);
											activity.startActivity(intent);

											break;
										case 1 : // sip
											dialog.dismiss();

											activity.sipCaller.startSipCall(parts[0],
													parts[1]);

											break;
										case 2 : // 普通通话
											dialog.dismiss();
											try {
												// ACTION_CALL dials straight away and needs the call
												// permission; a SecurityException is shown as the
												// no-permission toast, and any other failure is only
												// logged.
												Intent intentCall = new Intent(
														Intent.ACTION_CALL, Uri
																.parse("tel:"
																		+ parts[1]));
												activity.startActivity(intentCall);
											} catch (SecurityException s) {
												activity.toastToMessage(R.string.no_right_tel);
											} catch (Exception e) {
												Logger.error(AppConfig.LOG_TAG,
														e.getMessage(), e);
											}
											break;
										case 3 : // 取消
											dialog.dismiss();
											break;
									}
								}
							});
					activity.alertBuilder.show();
					break;
				case 5 :
					activity.toastToMessage(R.string.detail_transfer_wrong);
					break;
				case 6 :
					// Stores the transfer number returned for this member, updating the row if one
					// exists for the member's mobile and otherwise inserting it with an empty
					// third field; an empty number changes nothing.
					String mobile = (String) msg.obj;
					if (!StringUtils3.isEmpty(mobile)) {
						activity.transferText.setText(mobile);
						String mobileT = activity.memberInfo.mobile;
						activity.msgSender = new TransferNumberStore(activity,
								AccountManager.getInstance().getAccount());
						if (activity.msgSender.exists(mobileT)) {
							activity.msgSender.update(mobileT, mobile);
						} else {
							activity.msgSender.insert(mobileT, mobile, "");
						}
					}
					break;

				case 7 :
					// Sent by the head-image callback once loading finishes; the mobile is applied
					// to the head view again only while the member and its mobile are present.
					if ((activity.memberInfo != null)
							&& (activity.memberInfo.mobile != null)) {
						headImage.setMobile(memberInfo.mobile);
					}

					break;
				case 8 :
					activity.hideProgressDialog();
					activity.toastToMessage(R.string.attention_add_suc);
					break;

				case 9 :
					activity.hideProgressDialog();
					// A failure toast carries the error code when one is given, e.g. code "503"
					// appends " Error Code：503"; an empty code gives the plain failure text.
					String code = (String) msg.obj;
					if (TextUtils.isEmpty(code)) {
						activity.toastToMessage(R.string.attention_add_fail);
					} else {
						activity.toastToMessage(activity
								.getString(R.string.attention_add_fail)
								+ " Error Code：" + code);
					}

					break;
				case 10 :
					activity.hideProgressDialog();
					activity.toastToMessage(R.string.attention_cancel_suc);
					// A successful cancel also closes this page.
					activity.finish();
					break;

				case 11 :
					activity.hideProgressDialog();
					String del_code = (String) msg.obj;
					if (TextUtils.isEmpty(del_code)) {
						activity.toastToMessage(activity
								.getString(R.string.cancel_attention)
								+ activity.getString(R.string.fail));
					} else {
						String tips = activity
								.getString(R.string.cancel_attention)
								+ activity.getString(R.string.fail);
						activity.toastToMessage(tips + " Error Code：" + del_code);
					}

					break;
				case 19 :
					// Result of the detail lookup posted from loadMemberDetail's callback.
					DetailInfo detailInfo = (DetailInfo) msg.obj;
					activity.showDetailList(detailInfo);
					break;

				case 13 :
					ApiResult syncEvent = (ApiResult) msg.obj;
					// Only status "0" counts as a successful invite; any other status shows the
					// failure text.
					if ("0".equals(syncEvent.getStatus())) {
						activity.toastToMessage(activity
								.getString(R.string.invite)
								+ activity.getString(R.string.success));
					} else {
						activity.toastToMessage(activity
								.getString(R.string.invite)
								+ activity.getString(R.string.fail));
					}
					break;
				case 14 :
					// Sent only when the network query reports 3g, 4g or wifi.
					activity.networkText.setVisibility(View.VISIBLE);
					break;
				case 15 :
					ArrayList<PhotoItem> list = (ArrayList<PhotoItem>) msg.obj;
					// Visibility follows the photo count: e.g. two photos show slots 1 and 2 and
					// hide slot 3. A null list hides all three slots and leaves before the loading
					// loop.
					if (list == null) {
						domainImage1.setVisibility(View.GONE);
						domainImage2.setVisibility(View.GONE);
						domainImage3.setVisibility(View.GONE);
						break;
					} else if (list.size() == 0) {
						domainImage1.setVisibility(View.GONE);
						domainImage2.setVisibility(View.GONE);
						domainImage3.setVisibility(View.GONE);
					} else if (list.size() == 1) {
						domainImage1.setVisibility(View.VISIBLE);
						domainImage2.setVisibility(View.GONE);
						domainImage3.setVisibility(View.GONE);
					} else if (list.size() == 2) {
						domainImage1.setVisibility(View.VISIBLE);
						domainImage2.setVisibility(View.VISIBLE);
						domainImage3.setVisibility(View.GONE);
					} else if (list.size() == 3) {
						domainImage1.setVisibility(View.VISIBLE);
						domainImage2.setVisibility(View.VISIBLE);
						domainImage3.setVisibility(View.VISIBLE);
					}
					// Each non-null photo is loaded into the slot matching its index; indexes past
					// 2 load nothing.
					for (int i = 0; i < list.size(); i++) {
						PhotoItem pItem = (PhotoItem) list.get(i);
						if (pItem != null) {
							if (i == 0) {
								activity.loadHeadImage(pItem, domainImage1);
							} else if (i == 1) {
								activity.loadHeadImage(pItem, domainImage2);
							} else if (i == 2) {
								activity.loadHeadImage(pItem, domainImage3);
							}
						}
					}
					break;

				case 16 : // 请求 获取置顶联系人 或者设置置顶联系人
					final ApiResult syncEvent1 = (ApiResult) msg.obj;
					// On status "0", a member already marked top means this was a cancel, so the
					// icon and local store are reset; otherwise the server's returned member list
					// must be non-empty to mark and save the member as top. The change broadcast
					// is sent for every status "0", including the empty-list case.
					if ("0".equals(syncEvent1.getStatus())) {
						if (topContact) {
							addTopContactImage.setImageResource(R.drawable.contact_add);
							topContact = false;
							topContactStore.deleteTopContact(memberInfo.mobile);
							activity.toastToMessage(R.string.cancel_top_contact_success);
						} else {
							ArrayList<MemberInfo> topList = (ArrayList<MemberInfo>) syncEvent1
									.getValue();
							if (topList != null && topList.size() > 0) {
								addTopContactImage.setImageResource(R.drawable.contact_cancel);
								topContact = true;
								topContactStore.saveTopContacts(topList);
								activity.toastToMessage(R.string.set_top_contact_success);
							} else {
								activity.toastToMessage(R.string.top_contact_info_not_full);
							}
						}
						// 通知其他界面置顶联系人已变化
						Intent intent = new Intent("ONCON_TOPCONTACT_CHANGEED");
						AppLifecycleManager.sendPackageBroadcast(
								MyApplication.getInstance(), intent);
					} else if ("1".equals(syncEvent1.getStatus())) {
						// 其他错误
						activity.toastToMessage(R.string.fail);
					} else if ("2".equals(syncEvent1.getStatus())) {
						// 参数错误
						activity.toastToMessage(R.string.req_param_error);
					} else if ("3".equals(syncEvent1.getStatus())) {
						// 非法操作value
						activity.toastToMessage(R.string.opt_type_error);
					}
					break;

				case 17 :
					// 获取置顶联系人 刷新界面
					ApiResult event2 = (ApiResult) msg.obj;
					// The value "0" means not a top contact; any other value, null included, is
					// taken as top, and the icon is set to match.
					if ("0".equals(event2.getStatus())) {
						String isTopContact = (String) event2.getValue();
						if ("0".equals(isTopContact)) {
							topContact = false;
						} else {
							topContact = true;
						}
						if (topContact) {
							addTopContactImage.setImageResource(R.drawable.contact_cancel);
						} else {
							addTopContactImage.setImageResource(R.drawable.contact_add);
						}
					} else if ("1".equals(event2.getStatus())) {
						// 其他错误
					} else if ("2".equals(event2.getStatus())) {
						// 参数错误
						activity.toastToMessage(R.string.req_param_error);
					} else if ("3".equals(event2.getStatus())) {
						// 非法操作value
						activity.toastToMessage(R.string.opt_type_error);
					}
					break;

				case 20 :
					// 按注册状态刷新会话/邀请按钮
					if (RegStatusManager.UNREGISTERED.equals(activity.regStatus)) {
						activity.chatOrInviteText.setText(R.string.invite);
						activity.chatOrInviteText.setClickable(true);
						activity.sendMsgMobileButton.setVisibility(View.VISIBLE);
						activity.inviteText.setVisibility(View.VISIBLE);
					} else if (RegStatusManager.REGISTERED.equals(activity.regStatus)
							&& activity.detailInfo != null
							&& activity.detailInfo.status == 0) {
						activity.chatOrInviteText.setVisibility(View.GONE);
						activity.sendMsgMobileButton.setVisibility(View.GONE);
						activity.inviteText.setVisibility(View.GONE);
					} else if (RegStatusManager.REGISTERED.equals(activity.regStatus)) {
						activity.chatOrInviteText.setText(R.string.chat);
						activity.chatOrInviteText.setClickable(true);
						activity.sendMsgMobileButton.setVisibility(View.GONE);
						activity.inviteText.setVisibility(View.GONE);
						if (AppConfig.SHOW_SCAN) {
							activity.titleView.setRightImg(R.drawable.ic_scan);
						}
					}
					break;

			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Must run before loadMemberDetail, which uses contactQuery, loginState, contactLoader and
	 * sipCaller.
	 */
	void initManagers() {
		sipCaller = new SipCaller(this);
		loginState = new NetworkChecker(this);
		contactManager = new ServerConfig(this);
		contactLoader = new LegacyBlogApi(this, new LegacyApiClient.RequestCallback() {
		});
		contactQuery = new ChatBubbleFactory(this);
	}

	public void initViews() {
		headImage = (HeadImageView) findViewById(R.id.detail_headpic);
		nameText = (TextView) findViewById(R.id.detail_name);
		sexText = (TextView) findViewById(R.id.detail_sex);
		empIdText = (TextView) findViewById(R.id.detail_empid);
		positionText = (TextView) findViewById(R.id.detail_position);
		titleView = (TitleView) findViewById(R.id.per_detail_title);
		pointerImage = (ImageView) findViewById(R.id.per_detail_pointer);
		addTopContactImage = (ImageView) findViewById(R.id.per_detail_add_Top_contact);
		// The top-contact button is hidden when the feature is turned off in AppConfig; the click
		// handler still exists but cannot be reached.
		if (!AppConfig.TOP_CONTACT_ENABLED) {
			addTopContactImage.setVisibility(View.GONE);
		}
		vPager = (ViewPager) findViewById(R.id.vPager);
		pageViews.clear();
		initPageView();
		vPager.setAdapter(new ViewPagerAdapter(pageViews));
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(this);
		// The builder is kept and reused by message 4 each time that menu is shown.
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.sip_status_invalid);
		// networkText must be found here, because message 14 makes it visible.
		networkText = (TextView) findViewById(R.id.network);

	}

	/**
	 * The contact rows are looked up inside this inflated page rather than the activity layout, so
	 * these fields are null until this runs.
	 */
	private void initPageView() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent; the ViewPagerAdapter attaches the page later.
		View page = inflater.inflate(R.layout.activity_per_detail_contact,
				null);
		// 手机号码
		mobileText = (TextView) page.findViewById(R.id.detail_mobile_tv);
		officeText = (TextView) page.findViewById(R.id.detail_office_tv);
		homeText = (TextView) page.findViewById(R.id.detail_home_tv);
		emailText = (TextView) page.findViewById(R.id.detail_email_tv);
		faxText = (TextView) page.findViewById(R.id.detail_fax_tv);

		sendMsgMobileButton = (ImageView) page
				.findViewById(R.id.detail_sendmsg_mobile);
		dialMobileButton = (ImageView) page
				.findViewById(R.id.detail_dial_mobile);
		chatOrInviteText = (TextView) page
				.findViewById(R.id.per_detail_TV_ChatOrInvite);

		inviteText = (TextView) page.findViewById(R.id.InviteText_TV);

		domainLayout = (LinearLayout) page.findViewById(R.id.person_domain);
		domainImage1 = (ImageView) page.findViewById(R.id.fc_item_item1);
		domainImage2 = (ImageView) page.findViewById(R.id.fc_item_item2);
		domainImage3 = (ImageView) page.findViewById(R.id.fc_item_item3);
		mobileLayout = (LinearLayout) page.findViewById(R.id.ll_mobile);
		emailLayout = (LinearLayout) page.findViewById(R.id.ll_email);
		officeLayout = (LinearLayout) page.findViewById(R.id.ll_office);
		homeLayout = (LinearLayout) page.findViewById(R.id.ll_home);
		faxLayout = (LinearLayout) page.findViewById(R.id.ll_fax);

		contentLayout = (LinearLayout) page.findViewById(R.id.content_ll);
		subContentLayout = (LinearLayout) page
				.findViewById(R.id.subcontent_ll);
		slipMobileText = (TextView) page.findViewById(R.id.slip_mobile);
		slipEmailText = (TextView) page.findViewById(R.id.slip_email);
		slipOfficeText = (TextView) page.findViewById(R.id.slip_office);
		slipHomeText = (TextView) page.findViewById(R.id.slip_home);
		slipFaxText = (TextView) page.findViewById(R.id.slip_fax);
		pageViews.add(page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initManagers();
		// The layout must be set before initViews, because findViewById searches the current
		// content view.
		setContentView(R.layout.activity_per_detail);
		initViews();
		loadMemberDetail();
		setupDomainClick();

	}

	/**
	 * Every later step reads memberInfo, so the intent must carry "memberToDetail"; basic fields
	 * are bound before any background result can arrive.
	 */
	public void loadMemberDetail() {
		topContactStore = new TopContactStore(AccountManager.getInstance().getAccount());
		memberInfo = (MemberInfo) getIntent().getSerializableExtra(
				"memberToDetail");
		bindBasicInfo();
		// The callback may run off the main thread, so it only posts message 19 and leaves the UI
		// work to the handler.
		contactQuery.loadDetail(memberInfo, new ChatBubbleFactory.DetailCallback() {

			@Override
			public void onDetailLoaded(DetailInfo detailInfo) {
				activityHandler.obtainMessage(19,
						detailInfo).sendToTarget();
			}
		});

		// The head image is requested only for a non-empty mobile; when it is loaded, message 7
		// re-applies the mobile.
		if (!StringUtils3.isEmpty(memberInfo.mobile)) {
			headImage.setMobile(memberInfo.mobile);
			BitmapCache.getInstance().loadHead(memberInfo.mobile, true,
					new BitmapCache.HeadCallback() {
						@Override
						public void onHeadLoaded(String iconImagePath, Bitmap bitmap) {
							Message message = new Message();
							message.what = 7;
							activityHandler.sendMessage(message);
						}
					});
		}

		// Runs synchronously, so regStatus is set before any posted message 20 is handled.
		checkRegStatus();

		new NetworkStatusTask().execute();

		fetchContactInfo(memberInfo.mobile);

		// 加载朋友圈相册图片
		loadDomainImages(memberInfo.mobile);
	}

	/**
	 * Rows without data are hidden together with their slip labels. currentMobile is set only when
	 * a mobile exists and is later used by the domain click and by the invite.
	 */
	private void bindContactInfo() {

		// 手机号码

		if (StringUtils3.isEmpty(memberInfo.mobile)) {
			mobileLayout.setVisibility(View.GONE);
			slipMobileText.setVisibility(View.GONE);

		} else {
			currentMobile = memberInfo.mobile;
			if ("0".equals(memberInfo.mobileHidden)) {
				mobileText.setText(memberInfo.mobile);
				dialMobileButton.setEnabled(true);
				sendMsgMobileButton.setEnabled(true);

			} else {

				// A hidden mobile shows the unpublic text and disables only the SMS button; the
				// dial button keeps its current enabled state.
				mobileText.setText(R.string.unpublic);
				sendMsgMobileButton.setEnabled(false);

			}
		}

		if (StringUtils3.isEmpty(memberInfo.officePhone)) {
			officeLayout.setVisibility(View.GONE);
			slipOfficeText.setVisibility(View.GONE);
		} else {
			officeText.setText(memberInfo.officePhone);
		}

		// 家庭电话号码
		if (StringUtils3.isEmpty(memberInfo.getHomePhone())) {
			homeLayout.setVisibility(View.GONE);
			slipHomeText.setVisibility(View.GONE);
		} else {
			homeText.setText(memberInfo.getHomePhone());
		}

	}

	/**
	 * A null result is ignored. Otherwise it is stored and message 20 is sent, so the chat/invite
	 * control is re-evaluated with the new detailInfo.status.
	 */
	private void showDetailList(DetailInfo detailInfo) {
		if (detailInfo == null) {

			return;
		} else {
			this.detailInfo = detailInfo;
			activityHandler.sendEmptyMessage(20);
		}

		if ((detailInfo.items == null) || (detailInfo.items.size() == 0)) {
			return;
		}

		// The list is cleared before it is rebuilt, so repeated results replace the rows instead
		// of adding duplicates.
		subContentLayout.removeAllViews();
		for (DetailItem detailItem1 : detailInfo.items) {
			View aView;
			aView = createDetailItem(detailItem1);
			if (aView != null) {
				subContentLayout.addView(aView);
			}
		}
	}

	private View createDetailItem(DetailItem detailItem) {
		// A null item yields a null view, which showDetailList skips.
		View detailItemView = null;
		if (detailItem != null) {
			detailItemView = getLayoutInflater().inflate(
					R.layout.activity_per_detail_contact_item, null);
			TextView name = (TextView) detailItemView.findViewById(R.id.name);
			TextView content = (TextView) detailItemView
					.findViewById(R.id.content);

			name.setText(detailItem.name);
			content.setText(detailItem.content);
		}

		return detailItemView;
	}

	public void setupDomainClick() {
		domainLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(ContactDetailActivity.this,
						UI_MyDomainActivity.class);
				// currentMobile is null when the member has no mobile.
				intent.putExtra("domain_mobile", currentMobile);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		int id = arg0.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			// The settings page opens only for a registered member; any other status ignores the
			// click.
			Log.d("jdoe", "regStatus :" + regStatus);
			if (RegStatusManager.REGISTERED.equals(regStatus)) {
				Intent intent = new Intent(ContactDetailActivity.this,
						ContactDetailRightSettingActivity.class);
				intent.putExtra("mobile", memberInfo.mobile);
				startActivity(intent);
			}
		} else if (id == R.id.detail_dial_mobile) {
			if (StringUtils3.isEmpty(memberInfo.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);
			} else {
				// 先查看对方是否注册。如果对方是注册用户，跳转到Sip通话界面。
				RegStatusManager regStatusMgr = new RegStatusManager(this,
						AccountManager.getInstance().getAccount());
				if (RegStatusManager.REGISTERED
						.equals(regStatusMgr.getRegStatus(memberInfo.mobile))) {
					sipCaller.startCall(memberInfo.name,
							memberInfo.mobile);
				} else {
					if ("0".equals(memberInfo.mobileHidden)) {
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri
									.parse("tel:" + memberInfo.mobile));
							startActivity(intent);
						} catch (Exception e) {
							toastToMessage(R.string.no_right_tel);
						}
					}
				}
			}
		} else if (id == R.id.detail_sendmsg_mobile) {
			if (StringUtils3.isEmpty(memberInfo.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);

			} else {
				SmsSender.sendSms(this, memberInfo.mobile, "");

			}
		} else if (id == R.id.detail_dial_office) {
			if (StringUtils3.isEmpty(memberInfo.officePhone)) {
				toastToMessage(R.string.detail_no_office_number);
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// Everything from "ext" onward is dropped before dialling, e.g.
					// "010-1234ext56" dials "010-1234".
					intent.setData(Uri.parse("tel:"
							+ (memberInfo.officePhone.indexOf("ext") >= 0
									? memberInfo.officePhone.substring(
											0,
											memberInfo.officePhone.indexOf("ext"))
									: memberInfo.officePhone)));
					startActivity(intent);
				} catch (Exception e) {
					toastToMessage(R.string.no_right_tel);
				}
			}
		} else if (id == R.id.detail_dial_home) {
			if (StringUtils3.isEmpty(memberInfo.getHomePhone())) {
				toastToMessage(R.string.detail_no_home_number);
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"
							+ (memberInfo.getHomePhone().indexOf("ext") >= 0
									? memberInfo.getHomePhone().substring(
											0,
											memberInfo.getHomePhone()
													.indexOf("ext"))
									: memberInfo.getHomePhone())));

					startActivity(intent);
				} catch (Exception e) {
					toastToMessage(R.string.no_right_tel);
				}
			}
		} else if (id == R.id.detail_send_email) {
			try {
				startActivity(new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto:" + memberInfo.email)));
			} catch (Exception e) {
				toastToMessage(R.string.send_mail_fail);
			}
		} else if (id == R.id.per_detail_TV_ChatOrInvite) {
			// The branch is chosen by the label message 20 set, compared with the chat and invite
			// strings.
			if (((TextView) arg0).getText().equals(getString(R.string.chat))) {
				Intent intent = new Intent(this, IMMessageListActivity.class);
				intent.putExtra("data", memberInfo.mobile);
				startActivity(intent);
			} else if (((TextView) arg0).getText().equals(
					getString(R.string.invite))) {
				SharePanel.getInstance(ContactDetailActivity.this)
						.sendSms(currentMobile);
			}
		} else if (id == R.id.detail_headpic) {
			Intent big = new Intent(this, HeadBigActivity.class);
			big.putExtra("data", memberInfo.mobile);
			startActivity(big);
			overridePendingTransition(R.anim.slide_in_left_top,
					R.anim.slide_out_left);
		} else if (id == R.id.per_detail_add_Top_contact) {
			// Sends "0" to cancel when the member is already a top contact and "1" to set it;
			// message 16 then updates topContact.
			if (topContact) {
				setTopContact("0");
			} else {
				setTopContact("1");
			}
		}
	}

	/*************************************************************************
	 * 设置或取消置顶联系人
	 *************************************************************************/
	private void setTopContact(String value) {
		// Sends a one-member list carrying only the mobile; the result is posted as message 16.
		ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
		MemberInfo member = new MemberInfo();
		member.mobile = memberInfo.mobile;
		members.add(member);
		new DialogRequestHandler(this,
				new DialogRequestHandler.ResultCallback2() {
					@Override
					public void onResult(final ApiResult syncEvent1) {
						activityHandler.obtainMessage(16, syncEvent1)
								.sendToTarget();
					}
				}).setTopContacts(members, value);
	}

	/*************************************************************************
	 * 获取是否为置顶联系人
	 *************************************************************************/
	private void fetchContactInfo(final String mobile) {

		// Queries on a new thread with its own ServerConfig; a null result posts nothing, so the
		// icon keeps its layout default.
		new Thread(new Runnable() {
			public void run() {
				ServerConfig config = new ServerConfig(ContactDetailActivity.this);
				ApiResult syncEvent = config.queryTopContact(mobile);

				if (syncEvent != null) {
					activityHandler.obtainMessage(17, syncEvent).sendToTarget();

				}
			}
		}).start();

	}

	/**
	 * Null until checkRegStatus runs; read by message 20 and the title's right button.
	 */
	private String regStatus;

	private TextView networkText;

	/**
	 * Normalises any status other than REGISTERED, null included, to UNREGISTERED, then posts
	 * message 20 to refresh the chat/invite control.
	 */
	private void updateRegStatus(String regStatus) {
		if (RegStatusManager.REGISTERED.equals(regStatus)) {
			this.regStatus = RegStatusManager.REGISTERED;
		} else if (RegStatusManager.UNREGISTERED.equals(regStatus)) {
			this.regStatus = RegStatusManager.UNREGISTERED;
		}

		else {
			this.regStatus = RegStatusManager.UNREGISTERED;

		}
		activityHandler.sendEmptyMessage(20);

	}

	private void checkRegStatus() {

		RegStatusManager regStatusMgr = new RegStatusManager(this,
				AccountManager.getInstance().getAccount());
		// Registers this activity so later status changes reach onRegStatusChanged and go through
		// updateRegStatus.
		regStatusMgr.setListener(this);
		updateRegStatus(regStatusMgr.getRegStatus(memberInfo.mobile));
	}

	@Override
	public void onRegStatusChanged(String mobile, String status) {
		updateRegStatus(status);
	}

	@Override
	public void onRegStatusList(List<String[]> list) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Sets the pointer image for pages 0 to 2; any other position leaves it unchanged.
		if (arg0 == 0) {
			pointerImage.setImageDrawable(getResources().getDrawable(
					R.drawable.slip_1));
		} else if (arg0 == 1) {
			pointerImage.setImageDrawable(getResources().getDrawable(
					R.drawable.slip_2));
		} else if (arg0 == 2) {
			pointerImage.setImageDrawable(getResources().getDrawable(
					R.drawable.slip_3));
		}

	}

	private void loadDomainImages(final String mobile) {
		new Thread(new Runnable() {
			public void run() {
				// Requests photos only when the network is available, and posts message 15 only
				// when the status is "0"; otherwise the slots keep their layout state.
				if (loginState.isNetworkAvailable()) {
					// 联网才能请求
					ApiResult event = contactLoader.getDomainPhotos(mobile);
					if (event != null && event.getStatus() != null
							&& "0".equals(event.getStatus())) {
						Message message = new Message();
						message.what = 15;
						message.obj = event.getValue();
						activityHandler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	private void loadHeadImage(PhotoItem item, ImageView image) {
		// The same relative item.url is appended both to the avatar base URL for download and to
		// the cache directory for the local copy; defaultpic is the placeholder.
		ImageLoader.load(ContactDetailActivity.this, AppConfig.CONTACT_AVATAR_URL
				+ item.url, ApiVersions.CACHE_DIR + item.url, R.drawable.defaultpic, image);
	}

	private void bindBasicInfo() {
		nameText.setText(memberInfo.name);
		// 性别
		if ("0".equals(memberInfo.sex)) {
			sexText.setText(R.string.detail_woman);
		} else if ("1".equals(memberInfo.sex)) {
			sexText.setText(R.string.detail_man);
		} else {
			sexText.setText("");
		}
		// 工号
		empIdText.setText(memberInfo.empId);
		// 职务
		positionText.setText(memberInfo.position);

		// 邮件地址
		if (StringUtils3.isEmpty(memberInfo.email)) {
			emailLayout.setVisibility(View.GONE);
			slipEmailText.setVisibility(View.GONE);
		} else {
			emailText.setText(memberInfo.email);
		}
		// 传真号码
		if (StringUtils3.isEmpty(memberInfo.fax)) {
			faxLayout.setVisibility(View.GONE);
			slipFaxText.setVisibility(View.GONE);
		} else {
			faxText.setText(memberInfo.fax);
		}
		// Contact rows are bound last, after the email and fax rows.
		bindContactInfo();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared panel that the invite path obtained with this activity.
		SharePanel.clearInstance();
	}

	class NetworkStatusTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return doRequest(params);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onProgress(values);
		}

		@Override
		protected void onPostExecute(String result) {

			onResult(result);
		}

		/**
		 * Any exception from the query is logged and swallowed; the result is always "", and
		 * onResult ignores it, so the outcome reaches the UI only through message 14.
		 */
		protected String doRequest(String... params) {
			try {
				requestNetworkStatus();
			} catch (Exception e) {
				Logger.error(AppConfig.LOG_TAG, e
						.getMessage(), e);
			}
			return "";
		}

		protected void onProgress(Integer... progress) {

		}

		protected void onResult(String result) {
		}

		private void requestNetworkStatus() {
			String url = AppConfig.NETWORK_QUERY_URL;
			NetworkGetManager rmm = new NetworkGetManager(
					memberInfo.mobile);

			HttpRequester httpConn = HttpRequesterFactory.create(url);
			// Five-second timeout; a null stream means no response and nothing is shown.
			httpConn.setTimeout(5000);
			InputStream is = httpConn.request(rmm.toString());
			if (is != null) {
				rmm.response(is);
				String status = rmm.getStatus();
				// Only a "200" status is read further, and the network name is compared
				// case-insensitively, so "WiFi" also counts.
				if (!TextUtils.isEmpty(status) && "200".equals(status)) {
					String network = rmm.getNetwork();
					if ("3g".equalsIgnoreCase(network)
							|| "4g".equalsIgnoreCase(network)
							|| "wifi".equalsIgnoreCase(network)) {
						// 提示网络制式
						activityHandler.obtainMessage(14)
								.sendToTarget();
					}
				}
			}
		}
	}
}
