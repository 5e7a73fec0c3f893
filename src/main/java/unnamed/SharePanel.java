/*
 * Builds and drives a share popup: showShareDialog stores the content, filters the configured
 * channel list and wires item clicks, and showPopup then displays it. A click either fetches a
 * server template for the channel (mode 2) or shares the stored link, possibly after asking the
 * server for a channel-specific link. Server callbacks post messages to messageHandler, which runs
 * shareWithPlatform, opens the ShareDialog or shows toasts. One shared instance holds the activity
 * and the last content, so each showShareDialog call replaces what the previous call set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.onloc.common.util.StringUtil;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class SharePanel {

	private Activity activity;
	private View anchorView;

	/**
	 * Created on the first getInstance call and kept until clearInstance; later calls return it
	 * with the activity passed first, ignoring their own argument.
	 */
	private static SharePanel instance;

	private SharePopupWindow sharePopup;
	private ShareDialog shareDialog;

	private String shareId;
	private String title;
	private String description;
	private String subTitle;
	private String imageUrl;
	private String extra;
	private String targetUrl;
	private boolean forceThumb;
	private int shareType;
	private boolean includeAllItems = true;

	/**
	 * 2:使用分享模板发送，其他:直接分享
	 */
	private int mode = 1;

	private SharePanel(Activity activity) {
		this.activity = activity;
	}

	public static SharePanel getInstance(Activity activity) {
		if (instance == null) {
			instance = new SharePanel(activity);
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * 为false时不显示最后一个分享项
	 */
	public void setIncludeAllItems(boolean shareOnconEnable) {
		this.includeAllItems = shareOnconEnable;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Must run before showPopup, which does nothing while sharePopup is null. The fields set here
	 * are what later callbacks and shareWithPlatform read, so a second call overwrites the content
	 * for any click handled afterwards.
	 */
	public void showShareDialog(final View anchorView, final String id, final String title, final String desc,
			final String subTitle, final String extra, final String url, final String imgUrl,
			final boolean forceThumb, final int shareType) {
		this.anchorView = anchorView;

		this.shareId = id;
		this.title = title;
		this.imageUrl = imgUrl;
		this.targetUrl = url;
		this.description = desc;
		this.forceThumb = forceThumb;
		this.shareType = shareType;
		this.subTitle = subTitle;
		this.extra = extra;

		shareDialog = new ShareDialog(activity);
		shareDialog.onShareSuccessListener = new OnShareSuccessListener() {

			@Override
			public void onShareSuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(activity.getApplicationContext(), activity.getString(R.string.share_success),
								Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
					}
				});
			}

		};

		sharePopup = new SharePopupWindow(activity);

		// Gives the dialog the original link and image; the oncon branches of shareWithPlatform
		// set it again with the link chosen at click time.
		shareDialog.setShareContent(id, title, desc, subTitle, extra, url, imgUrl, forceThumb, shareType, false);

		String[] shareItemName = activity.getResources().getStringArray(R.array.share_item_name);
		TypedArray ta = activity.getResources().obtainTypedArray(R.array.share_item_icon);

		// Icons are read as resource ids, 0 when an entry is not a resource; names and icons are
		// matched by index, so the icon array must be at least as long as the names used.
		int len = ta.length();
		int[] shareItemIcon = new int[len];
		for (int i = 0; i < shareItemIcon.length; i++) {
			shareItemIcon[i] = ta.getResourceId(i, 0);
		}
		ta.recycle();

		final List<String> shareNames = new ArrayList<>();
		List<Integer> shareIcons = new ArrayList<>();
		// WEIXIN items need the platform configured and the app installed, while SINA items need
		// only configuration.
		boolean isWxInstalled = false;
		if (PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured()) {
			isWxInstalled = BaseActivity.mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
		}

		boolean isSinaInstalled = PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured();

		// Example: with 8 names and includeAllItems false, only indexes 0 to 6 are checked.
		int count = includeAllItems ? shareItemName.length : shareItemName.length - 1;
		// An entry is skipped if its feature flag is off, its app is unavailable, or it is an
		// oncon item while the account is empty; kept entries add name and icon together so
		// positions stay aligned.
		for (int i = 0; i < count; i++) {
			if (!AppConstants.SHARE_ONCON_ENABLED && activity.getString(R.string.share_oncon).equals(shareItemName[i])) {
				continue;
			}
			if (!AppConstants.SHARE_ONCON_CIRCLE_ENABLED
					&& activity.getString(R.string.share_oncon_circle).equals(shareItemName[i])) {
				continue;
			}
			if (!isWxInstalled
					&& (activity.getString(R.string.share_weixin).equals(shareItemName[i])
							|| activity.getString(R.string.share_wxcircle).equals(shareItemName[i]))) {
				continue;
			}
			if (!isSinaInstalled && activity.getString(R.string.share_sina).equals(shareItemName[i])) {
				continue;
			}
			if (TextUtils.isEmpty(AccountManager.getInstance().getAccount())
					&& (activity.getString(R.string.share_oncon).equals(shareItemName[i])
							|| activity.getString(R.string.share_oncon_circle).equals(shareItemName[i]))) {
				continue;
			}
			shareNames.add(shareItemName[i]);
			shareIcons.add(shareItemIcon[i]);
		}

		ShareItemAdapter shareAdapter = new ShareItemAdapter(activity, shareNames, shareIcons);
		sharePopup.getGridView().setAdapter(shareAdapter);
		sharePopup.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sharePopup.dismiss();
				// Grid positions index shareNames, the filtered list, not the resource array.
				final String channel = shareNames.get(position);
				// Mode 2 asks the server for a share template; any other value shares the stored
				// content.
				if (mode == 2) {
					sendToContact(channel);
				} else {
					shareByChannel(channel);
				}
			}

		});
	}

	public void showPopup() {
		// Ignored before showShareDialog or while already showing; otherwise shown at the bottom
		// centre of the anchor view's window.
		if (sharePopup != null && !sharePopup.isShowing())
			sharePopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * With SHARE_URL_FROM_SERVER on, the server returns a link for the channel code that replaces
	 * targetUrl; otherwise targetUrl is used. Both paths post MESSAGE_WX_PLATFORM_SHARE_I so
	 * shareWithPlatform runs on the handler's thread.
	 */
	private void shareByChannel(final String channel) {
		final int channelType = getChannelType(channel);
		if (AppConstants.SHARE_URL_FROM_SERVER) {
			new DialogRequestHandler(activity,new DialogRequestHandler.ResultCallback2() {

				@Override
				public void onResult(ApiResult result) {
					// Accepted only when status is "0" and the value is a String; anything else
					// leads to the template-failure toast.
					if ("0".equals(result.getStatus()) && result.getValue() != null
							&& result.getValue() instanceof String) {
						String website = (String) result.getValue();

						// The array order matches shareWithPlatform's parameters: channel, link,
						// title, description, image.
						messageHandler.obtainMessage(MESSAGE_WX_PLATFORM_SHARE_I,
								new String[] { channel, website, title, description, imageUrl }).sendToTarget();
					} else {
						messageHandler.sendEmptyMessage(MESSAGE_TEMPLATE_FAIL_I);
					}
				}
			}).getShareUrl(channelType + "", targetUrl);
		} else {
			messageHandler.obtainMessage(MESSAGE_WX_PLATFORM_SHARE_I,
					new String[] { channel, targetUrl, title, description, imageUrl }).sendToTarget();
		}
	}

	/**
	 * Shares the server template's link, title and description; the image slot is empty, so
	 * WEIXIN, WEIXIN_CIRCLE and SINA shares fall back to the default thumbnail.
	 */
	private void sendToContact(final String channel) {
		final int channelType = getChannelType(channel);

		new DialogRequestHandler(activity,new DialogRequestHandler.ResultCallback2() {

			@Override
			public void onResult(ApiResult result) {
				if ("0".equals(result.getStatus()) && result.getValue() != null
						&& result.getValue() instanceof ShareTemplate) {
					ShareTemplate contactItem = (ShareTemplate) result.getValue();

					messageHandler.obtainMessage(MESSAGE_WX_PLATFORM_SHARE_E,
							new String[] { channel, contactItem.url, contactItem.title, contactItem.description, "" })
							.sendToTarget();

				} else {
					messageHandler.sendEmptyMessage(MESSAGE_TEMPLATE_FAIL_E);
				}
			}
		}).getShareTemplate(channelType + "");
	}

	/**
	 * Compares the label with the localized strings, ignoring case: weixin 2, wxcircle 3, sina 4,
	 * sms 6, email 7, oncon 9, oncon circle 5, anything else 0. Example: the share_sms label
	 * yields 6, sent to the server as "6".
	 */
	private int getChannelType(String channel) {
		int channelType = 0;
		if (channel.equalsIgnoreCase(activity.getString(R.string.share_weixin))) {
			channelType = 2;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_wxcircle))) {
			channelType = 3;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sina))) {
			channelType = 4;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_email))) {
			channelType = 7;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sms))) {
			channelType = 6;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon))) {
			channelType = 9;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon_circle))) {
			channelType = 5;
		}
		return channelType;
	}

	/**
	 * The second parameter is the link the shared card opens and the fifth is the image location;
	 * an empty image location uses the share_default_image drawable for WEIXIN, WEIXIN_CIRCLE and
	 * SINA.
	 */
	private void shareWithPlatform(String channel, String imageUrl, String title, String description,
			String imageSourceUrl) {
		SHARE_MEDIA media = null;

		UMWeb shareWeb = null;

		if (channel.equalsIgnoreCase(activity.getString(R.string.share_weixin))) {
			shareWeb = new UMWeb(imageUrl);
			media = SHARE_MEDIA.WEIXIN;

			shareWeb.setTitle(StringUtil.repNull(title));
			shareWeb.setDescription(StringUtil.repNull(description));
			if (TextUtils.isEmpty(imageSourceUrl)) {
				shareWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
			} else {
				shareWeb.setThumb(new UMImage(activity, this.imageUrl));
			}
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_wxcircle))) {
			shareWeb = new UMWeb(imageUrl);
			media = SHARE_MEDIA.WEIXIN_CIRCLE;

			shareWeb.setTitle(StringUtil.repNull(title));
			shareWeb.setDescription(StringUtil.repNull(description));
			if (TextUtils.isEmpty(imageSourceUrl)) {
				shareWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
			} else {
				shareWeb.setThumb(new UMImage(activity, imageSourceUrl));
			}
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sina))) {
			shareWeb = new UMWeb(imageUrl);
			media = SHARE_MEDIA.SINA;

			shareWeb.setTitle(StringUtil.repNull(title));
			shareWeb.setDescription(StringUtil.repNull(description));
			if (TextUtils.isEmpty(imageSourceUrl)) {
				shareWeb.setThumb(new UMImage(activity, R.drawable.share_default_image));
			} else {
				shareWeb.setThumb(new UMImage(activity, imageSourceUrl));
			}
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_tencent))) {
			shareWeb = new UMWeb(imageUrl);
			media = SHARE_MEDIA.TENCENT;
			// The title here is the title followed directly by the link, with no separator.
			shareWeb.setTitle(title + imageUrl);
			shareWeb.setThumb(new UMImage(activity, imageSourceUrl));
			shareWeb.setDescription(title + " " + imageUrl + " ");
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_email))) {
			shareWeb = new UMWeb(imageUrl);
			media = SHARE_MEDIA.EMAIL;
			// Email and SMS carry plain text: the title, or the description when the title is
			// empty, then the link. Example: title "Hi" and link "u" give description "Hi u ".
			if (!TextUtils.isEmpty(title)) {
				shareWeb.setTitle(title + " ");
				shareWeb.setDescription(title + " " + imageUrl + " ");
			} else {
				shareWeb.setTitle(description + " ");
				shareWeb.setDescription(description + " " + imageUrl + " ");
			}
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_sms))) {
			shareWeb = new UMWeb(imageUrl);
			media = SHARE_MEDIA.SMS;
			if (!TextUtils.isEmpty(title)) {
				shareWeb.setTitle(title + " ");
				shareWeb.setDescription(title + " " + imageUrl + " ");
			} else {
				shareWeb.setTitle(description + " ");
				shareWeb.setDescription(description + " " + imageUrl + " ");
			}
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_facebook))) {
			media = SHARE_MEDIA.FACEBOOK;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_twitter))) {
			media = SHARE_MEDIA.TWITTER;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon))) {
			// Oncon targets use the in-app ShareDialog instead of the SDK: its content is
			// refreshed with this call's link and image, then a message opens it in friend mode,
			// returning before ShareHelper.
			shareDialog.setShareContent(shareId, title, description, subTitle, extra, imageUrl, imageSourceUrl,
					forceThumb, shareType, false);

			messageHandler.sendEmptyMessage(MESSAGE_SHARE_TO_ONCON_E);
			return;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.share_oncon_circle))) {
			shareDialog.setShareContent(shareId, title, description, subTitle, extra, imageUrl, imageSourceUrl,
					forceThumb, shareType, false);

			messageHandler.sendEmptyMessage(MESSAGE_SHARE_TO_ONCON_I);
			return;
		} else if (channel.equalsIgnoreCase(activity.getString(R.string.report))) {
			// 举报
			MobileVerifyTask mobileVerifyTask = new MobileVerifyTask(activity,
					new BaseServiceTask.MobileVerifyCallback() {

						@Override
						public void onResult(ApiResult result) {
							messageHandler.obtainMessage(MESSAGE_REPORT, result).sendToTarget();
						}
					});
			// Submits the link with type "B"; the result comes back through MESSAGE_REPORT and
			// shows a toast.
			mobileVerifyTask.submitReport(imageUrl, "B");

			return;
		}

		// Every SDK channel ends here, and ShareHelper keeps the link for its share report.
		ShareHelper.shareWeb(activity, media, shareWeb);

	}

	private void openDialogWithType(ShareDialog.SendType type) {
		shareDialog.setSendType(type);
		shareDialog.show();
	}

	/**
	 * Fetches the SMS template (channel code 6) and opens the system SMS composer for phoneNumber
	 * with "title link " as its text; a failed lookup shows the template-failure toast.
	 */
	public void sendSms(final String phoneNumber) {
		new DialogRequestHandler(activity,new DialogRequestHandler.ResultCallback2() {

			@Override
			public void onResult(ApiResult result) {
				if ("0".equals(result.getStatus()) && result.getValue() != null
						&& result.getValue() instanceof ShareTemplate) {
					ShareTemplate contactItem = (ShareTemplate) result.getValue();

					String text = contactItem.title + " " + contactItem.url + " ";
					SmsSender.sendSms(activity, phoneNumber,text);
				} else {
					messageHandler.sendEmptyMessage(MESSAGE_TEMPLATE_FAIL_I);
				}
			}
		}).getShareTemplate(getChannelType(activity.getString(R.string.share_sms)) + "");
	}

	/**
	 * Message codes for messageHandler, each value distinct; the _E and _I pairs are handled alike
	 * and differ only in which request path sent them.
	 */
	private static final int MESSAGE_TEMPLATE_FAIL_E = 2;
	private static final int MESSAGE_SHARE_TO_ONCON_E = 3;
	private static final int MESSAGE_WX_PLATFORM_SHARE_E = 5;
	private static final int MESSAGE_TEMPLATE_FAIL_I = 6;
	private static final int MESSAGE_SHARE_TO_ONCON_I = 4;
	private static final int MESSAGE_WX_PLATFORM_SHARE_I = 7;
	private static final int MESSAGE_REPORT = 1;

	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REPORT:
				ApiResult result = (ApiResult) msg.obj;
				if (result != null) {
					// Empty status means failure and "0" means success; any other status shows the
					// server's desc, or the failure text when desc is empty.
					String text = TextUtils.isEmpty(result.getStatus())
							? activity.getString(R.string.report_this_content)
									+ activity.getString(R.string.fail)
							: result.getStatus().equals("0")
									? activity.getString(R.string.report_this_content)
											+ activity.getString(R.string.success)
									: TextUtils.isEmpty(result.getDesc())
											? activity.getString(R.string.report_this_content)
													+ activity.getString(R.string.fail)
											: result.getDesc();
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGE_TEMPLATE_FAIL_E:
			case MESSAGE_TEMPLATE_FAIL_I:
				Toast.makeText(activity, R.string.get_share_templete_fail, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_SHARE_TO_ONCON_E:
				openDialogWithType(ShareDialog.SendType.SEND_FRIEND);
				break;
			case MESSAGE_WX_PLATFORM_SHARE_E:
				String[] dataE = (String[]) msg.obj;
				shareWithPlatform(dataE[0], dataE[1], dataE[2], dataE[3], dataE[4]);
				break;
			case MESSAGE_SHARE_TO_ONCON_I:
				openDialogWithType(ShareDialog.SendType.SEND_FRIEND_CIRCLE);
				break;
			case MESSAGE_WX_PLATFORM_SHARE_I:
				String[] dataI = (String[]) msg.obj;
				shareWithPlatform(dataI[0], dataI[1], dataI[2], dataI[3], dataI[4]);
				break;
			}
		}
	};
}
