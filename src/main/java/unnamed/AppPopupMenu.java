package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralreno.oncon.R;

/** The title bar's scan/NFC popup (items scan_TV and chip_TV); a tap reports the item's id. */
public class AppPopupMenu {

    public interface PopupItemListener {
        void onItemClick(int resId);
    }

    private final PopupWindow popup;
    private PopupItemListener listener;

    public AppPopupMenu(Activity activity) {
        View content = activity.getLayoutInflater().inflate(R.layout.app_popup_menu, null);
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v.getId());
                }
            }
        };
        content.findViewById(R.id.scan_TV).setOnClickListener(click);
        content.findViewById(R.id.chip_TV).setOnClickListener(click);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    public void setOnItemClickListener(PopupItemListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, anchor.getHeight());
    }

    public void dismiss() {
        popup.dismiss();
    }
}
