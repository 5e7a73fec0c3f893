package unnamed;

import android.content.Context;
import android.widget.Toast;

/** A Toast placed with the given gravity and offsets. */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int gravity, int xOffset, int yOffset, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		return toast;
	}
}
