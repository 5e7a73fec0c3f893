// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (renamed UnionPayLauncher in the code) and its pay plugin:
// the plugin screen answers the caller's onActivityResult with pay_result "cancel", or "success" after a test's answerPaid(true).
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnionPayLauncher extends Activity {
	private static boolean paid;

	/** Test hook only: the next payments succeed. */
	public static void answerPaid(boolean paid) {
		UnionPayLauncher.paid = paid;
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, UnionPayLauncher.class).putExtra("tn", tn).putExtra("mode", mode), 10);
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "cancel"));
		finish();
	}
}
