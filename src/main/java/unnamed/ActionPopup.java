package unnamed;

import android.widget.PopupWindow;

/** The contact screen's action menu (favourite, send card, save to contacts). */
public class ActionPopup extends PopupWindow {
}
