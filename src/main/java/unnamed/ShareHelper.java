/*
 * Starts shares through the Umeng social SDK and shows result toasts. shareWeb stores the link in
 * pendingUrl and shares with the common shareListener, which on success reports the channel and
 * that link to the server on a background thread; its error and cancel callbacks clear pendingUrl.
 * shareContent shares through BaseActivity.mShareAPI with its own listener, which only shows
 * toasts and reports nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {

	/**
	 * Link from the last shareWeb call, read by shareListener when a result arrives; being one
	 * static value, a later share replaces it.
	 */
	private static String pendingUrl = "";

	/**
	 * 分享网页
	 */
	public static void shareWeb(Activity activity, SHARE_MEDIA media, UMWeb umWeb) {
		pendingUrl = umWeb.toUrl();
		// The page title serves as both the text and the subject of the share.
		new ShareAction(activity).setPlatform(media).withText(umWeb.getTitle()).withSubject(umWeb.getTitle())
				.withMedia(umWeb).setCallback(shareListener).share();
	}

	/**
	 * 分享内容
	 */
	public static void shareContent(final Activity activity, SHARE_MEDIA media, ShareContent content) {
		ShareAction shareAction = new ShareAction(activity);
		shareAction.setPlatform(media);
		shareAction.setShareContent(content);

		BaseActivity.mShareAPI.doShare(activity, shareAction, new UMShareListener() {

			@Override
			public void onStart(SHARE_MEDIA arg0) {

			}

			@Override
			public void onResult(SHARE_MEDIA media) {
				// Email and SMS shares get no finish toast.
				if (media != null && media != SHARE_MEDIA.EMAIL && media != SHARE_MEDIA.SMS) {
					CustomToast.makeText(activity, activity.getString(R.string.more_weibo_sharefinish), Gravity.CENTER,
							0, 0, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(SHARE_MEDIA media, Throwable throwable) {
				// The failure toast is posted through the top activity's runOnUiThread so it runs
				// on the main thread.
				MyApplication.getInstance().activityStack.getTopActivity().runOnUiThread(new Runnable() {
					public void run() {
						CustomToast.makeText(MyApplication.getInstance(),
								MyApplication.getInstance().getString(R.string.more_weibo_sharefail),
								Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
			}

		});
	}

	public static UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA media) {

		}

		@Override
		public void onResult(SHARE_MEDIA media) {
			if (media != null && media != SHARE_MEDIA.EMAIL && media != SHARE_MEDIA.SMS) {
				CustomToast.makeText(MyApplication.getInstance(),
						MyApplication.getInstance().getString(R.string.more_weibo_sharefinish),
						Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
				// Maps the platform to a server channel code: WEIXIN 2, WEIXIN_CIRCLE 3, QQ 1,
				// SINA 4; any other platform stays 0 and is not reported.
				int channelType = 0;
				if (media == SHARE_MEDIA.WEIXIN) {
					channelType = 2;
				}else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
					channelType = 3;
				}else if (media == SHARE_MEDIA.QQ) {
					channelType = 1;
				}else if (media == SHARE_MEDIA.SINA) {
					channelType = 4;
				}
				final String channelTypeStr = channelType+"";
				if(channelType>0){
					// The report call runs on a new thread, and its failures are only logged.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								new ApiEndpoints(MyApplication.getInstance()).reportShare(channelTypeStr, pendingUrl);
							} catch (Exception e) {
								Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
							}
						}
					}).start();
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA media, Throwable throwable) {
			// Cleared on error and cancel; a successful share leaves the link in place until the
			// next shareWeb.
			pendingUrl = "";
			MyApplication.getInstance().activityStack.getTopActivity().runOnUiThread(new Runnable() {
				public void run() {
					CustomToast.makeText(MyApplication.getInstance(),
							MyApplication.getInstance().getString(R.string.more_weibo_sharefail),
							Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onCancel(SHARE_MEDIA arg0) {
			pendingUrl = "";
		}
	};

}
