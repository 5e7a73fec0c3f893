// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (renamed UnionPayLauncher in the code): the UnionPay plugin is not installed here, so no payment starts.
package unnamed;

import android.app.Activity;

public class UnionPayLauncher {
	/** -1: 银联支付控件未安装 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		return -1;
	}
}
