package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    private ProgressDialog dialog;
    private Context context;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The reference is cleared only if the dialog was showing. A dialog hidden some other way
     * keeps it, and showLoading then does nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog = null;
            }
        }
    }

    public void showLoading(int resId) {
        // Does nothing while a dialog exists, so repeated calls never stack dialogs.
        if (dialog == null) {
            dialog = ProgressDialog.show(context, "",
                    context.getString(resId));
        }
    }

    public void showLoading(String loadText) {
        if (dialog == null) {
            dialog = ProgressDialog.show(context, "", loadText);
        }
    }
}
