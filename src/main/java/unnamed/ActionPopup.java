package unnamed;

import android.content.Context;
import android.widget.PopupWindow;

/** The contact screen's action menu (favourite, send card, save to contacts). */
public class ActionPopup extends PopupWindow {
    public ActionPopup(Context context) {
        super(context);
    }
}
