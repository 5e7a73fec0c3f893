package unnamed;

import android.content.Context;

/** Runs one request on a worker thread and hands its ApiResult to the callback (on that thread). */
public class BaseServiceTask {

	public interface MobileVerifyCallback {
		void onResult(ApiResult result);
	}

	public interface Task {
		ApiResult run();
	}

	protected final Context context;
	private final MobileVerifyCallback callback;

	public BaseServiceTask(Context context, MobileVerifyCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void execute(final Task task) {
		new Thread() {
			@Override
			public void run() {
				ApiResult result;
				try {
					result = task.run();
				} catch (Exception e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
					result = null;
				}
				if (result == null) {
					result = new ApiResult();
					result.setStatus("1");
				}
				if (callback != null) {
					callback.onResult(result);
				}
			}
		}.start();
	}
}
