package unnamed;

import android.content.Context;

public class ChoosePayString extends ChoosePayBase {

	public ChoosePayString(Context context) {
		super(context);
	}

	/**
	 * Returns the server params string as is; the caller reads it.
	 */
	@Override
	protected String handleParams(String params) {
		return params;
	}

}
