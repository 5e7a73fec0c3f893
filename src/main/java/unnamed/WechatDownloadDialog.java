package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 下载微信提示
 */
public class WechatDownloadDialog implements DialogInterface.OnClickListener {
    private Context context;
    private AlertDialog.Builder mBuilder;

    public WechatDownloadDialog(Context context) {
        this.context = context;
    }

    /**
     * The builder is made once and reused. Each call sets title, message and buttons again and
     * shows a new dialog. The dialog from create() is discarded.
     */
    public void showDialog(int titleResId, int msgResId, CharSequence OKMsg,
                           String CancelMsg) {
        // 先得到构造器
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(context);
            mBuilder.create();
        }
        mBuilder.setTitle(titleResId).setMessage(msgResId)
                .setPositiveButton(OKMsg, this).setNegativeButton(CancelMsg, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button opens the download page; every other button just closes.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Uri uri = Uri.parse("http://weixin.qq.com/m");
                // 步骤2：创建一个Intent对象
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // 步骤3：调用startActivity方法
                context.startActivity(intent);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                break;
        }
        // Runs for every button, including after the download page has been started.
        dialog.dismiss();
    }
}
