package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * 银联支付类
 */
public class ChoosePayActivity extends ChoosePayBase {
	private Activity activity;
	private OrderInfo order;

	public ChoosePayActivity(Context context, OrderInfo order) {
		super(context);
		// Throws ClassCastException unless context is an Activity.
		this.activity = (Activity) context;
		this.order = order;
	}

	@Override
	protected String handleParams(String params) {
		return params;
	}

}
