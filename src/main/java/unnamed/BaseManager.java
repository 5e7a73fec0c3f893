package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Base of the app's managers: made with a context (onInit runs at the end of construction), with
 * hooks for the owning screen's resume and pause, a cache, and release when the screen goes. Its
 * toast and progress helpers may be called from any thread: they run on the main thread.
 */
public class BaseManager {
    protected Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog2 progressDialog;

    public BaseManager(Context context) {
        this.context = context;
        onInit();
    }

    public void onInit() {
    }

    public void initCache() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void showToast(final int resId) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (context != null) {
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showProgressDialog(final int resId, final boolean cancelable) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (context == null) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog2(context);
                }
                progressDialog.setMessageRes(resId);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void hideProgressDialog() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /** Lets go of what the manager holds. */
    public void release() {
        context = null;
    }
}
