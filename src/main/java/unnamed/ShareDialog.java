package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ShareAllEdit;
import com.ralreno.oncon.app.im.contact.ChooseContactActivity;

/**
 * In-app share: shows the content with a comment box. Sending hands the text (comment, title and
 * link) to a contact (SEND_FRIEND) or to the friend-circle editor (SEND_FRIEND_CIRCLE).
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	public enum SendType {
		SEND_FRIEND, SEND_FRIEND_CIRCLE
	}

	public OnShareSuccessListener onShareSuccessListener;
	private final Activity activity;
	private SendType sendType = SendType.SEND_FRIEND;
	private String title;
	private String url;

	public ShareDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setContentView(R.layout.share_dialog);
		findViewById(R.id.share_dialog_send).setOnClickListener(this);
		findViewById(R.id.share_dialog_cancel).setOnClickListener(this);
	}

	public void setShareContent(String id, String title, String desc, String subTitle, String extra, String url,
			String imgUrl, boolean forceThumb, int shareType, boolean editable) {
		this.title = StringUtils2.nullToEmpty(title);
		this.url = StringUtils2.nullToEmpty(url);
		((TextView) findViewById(R.id.share_dialog_title)).setText(this.title);
		((TextView) findViewById(R.id.share_dialog_desc)).setText(StringUtils2.nullToEmpty(desc));
	}

	public void setSendType(SendType sendType) {
		this.sendType = sendType;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() != R.id.share_dialog_send) {
			return;
		}
		String comment = ((EditText) findViewById(R.id.share_dialog_comment)).getText().toString();
		String text = (comment.length() > 0 ? comment + " " : "") + title + " " + url;
		Intent intent = new Intent(activity,
				sendType == SendType.SEND_FRIEND ? ChooseContactActivity.class : ShareAllEdit.class);
		intent.putExtra("share_text", text);
		activity.startActivity(intent);
		if (onShareSuccessListener != null) {
			onShareSuccessListener.onShareSuccess();
		}
	}
}
