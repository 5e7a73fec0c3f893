/*
 * Opens the system SMS composer addressed to a number with prefilled text, returning true only if
 * the activity started without an exception.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ralreno.oncon.R;

public class SmsSender {

	/**
	 * 发送短信的方法
	 * 传入号码和内容
	 * */
	public static boolean sendSms(Context activity, String phoneNumber, String content) {
		boolean isSuccess = false;

		try {
			// 调用系统自带的短信发送界面
			Intent smsIntent = new Intent();
			// 为这个intent设置动作
			smsIntent.setAction(android.content.Intent.ACTION_SENDTO);
			// 传入uri。smsto:为协议类型
			smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
			content = StringUtils2.encodeText(content);
			smsIntent.putExtra("sms_body", content);
			// 开启系统自带的界面
			activity.startActivity(smsIntent);
			isSuccess = true;

		} catch (Exception e) {
			// A failure shows the no-permission toast, and an error from the toast itself is
			// ignored.
			try {
				Toast.makeText(activity, R.string.no_right_sendsms, Toast.LENGTH_SHORT).show();
			} catch (Exception e2) {
			}
		}
		return isSuccess;
	}

}
