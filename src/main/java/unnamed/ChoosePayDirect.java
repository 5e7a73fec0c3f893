package unnamed;

import android.content.Context;

public class ChoosePayDirect extends ChoosePayBase {

	public ChoosePayDirect(Context context,OrderInfo orderInfo) {
		super(context);
	}

	/**
	 * Returns the server params unchanged; orderInfo is not kept.
	 */
	@Override
	protected String handleParams(String params) {
		return params;
	}

}
