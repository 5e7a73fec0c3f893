package unnamed;

import android.content.Context;

/** Reports content (a page link) to the server; type "B" is a page report. */
public class MobileVerifyTask extends BaseServiceTask {

	public MobileVerifyTask(Context context, MobileVerifyCallback callback) {
		super(context, callback);
	}

	public void submitReport(final String content, final String type) {
		execute(new Task() {
			@Override
			public ApiResult run() {
				return new ApiEndpoints(context).reportContent(content, type);
			}
		});
	}
}
