package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	private Toast toast;
	private Context context;

	public ToastHelper(Context context) {
		super();
		this.context = context;
	}

	// 防止多次显示Toast
	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it.
	 */
	public void showToast(int resId) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

}
