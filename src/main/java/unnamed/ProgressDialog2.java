package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small loading dialog: a spinner and a text. */
public class ProgressDialog2 extends Dialog {
    private final TextView textView;

    public ProgressDialog2(Context context) {
        this(context, 0);
    }

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        root.addView(textView);
        setContentView(root);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    public void setMessageRes(int textRes) {
        textView.setText(textRes);
    }
}
