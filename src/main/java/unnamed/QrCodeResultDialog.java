package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.zxing.Result;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

/** Acts on a decoded code: a web address opens in WebViewActivity, other text is shown and can be copied. */
public class QrCodeResultDialog {
    private final Activity activity;

    public QrCodeResultDialog(Activity activity) {
        this.activity = activity;
    }

    /** finish closes the calling screen after opening a web address; from tells where the code came from. */
    public void handleResult(Result result, boolean finish, int from) {
        final String text = result.getText();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", text);
            activity.startActivity(intent);
            if (finish) activity.finish();
            return;
        }
        new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("qrcode", text));
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
