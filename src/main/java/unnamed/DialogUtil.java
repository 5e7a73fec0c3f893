package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/** Confirmation dialogs on CustomDialog. */
public class DialogUtil {

	public static void showConfirmDialog(Context context, int messageRes, int confirmRes, int cancelRes,
			boolean cancelable, final DialogCallback callback) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setMessage(messageRes);
		dialog.setCancelable(cancelable);
		dialog.setPositiveButton(confirmRes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
				callback.onConfirm();
			}
		});
		dialog.setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
				callback.onCancel();
			}
		});
		dialog.show();
	}
}
