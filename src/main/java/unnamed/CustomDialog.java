package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** A confirm dialog: title, message, an optional check box, and positive/negative buttons. */
public class CustomDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final CheckBox checkBox;
    private final Button positiveButton;
    private final Button negativeButton;

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setText(R.string.custom_dialog_title);
        titleView.setTextSize(18);
        root.addView(titleView);
        messageView = new TextView(context);
        root.addView(messageView);
        checkBox = new CheckBox(context);
        checkBox.setText(R.string.custom_dialog_checkbox);
        checkBox.setVisibility(View.GONE);
        root.addView(checkBox);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCheckBoxVisibility(int visibility) {
        checkBox.setVisibility(visibility);
    }

    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        bind(positiveButton, textRes, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        bind(negativeButton, textRes, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void bind(Button button, int textRes, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }
}
