package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** A bottom menu of text items and a cancel item; picking an item runs its listener and closes the menu. */
public class ImageMenuDialog extends PopupWindow {
    private final Activity activity;
    private final LinearLayout items;

    public ImageMenuDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        root.addView(items);
        TextView cancel = newItem(R.string.cancel, false);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.AnimBottom);
    }

    /** highlight shows the item in red (e.g. a destructive action). */
    public void addItem(int textRes, final View.OnClickListener listener, boolean highlight) {
        TextView item = newItem(textRes, highlight);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        items.addView(item);
    }

    private TextView newItem(int textRes, boolean highlight) {
        TextView tv = new TextView(activity);
        tv.setText(textRes);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setPadding(0, 32, 0, 32);
        tv.setTextColor(highlight ? Color.RED : Color.BLACK);
        return tv;
    }
}
