package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a transition captured of one view, by name.
 */
class ViewState {
    final View view;
    final Map<String, Object> values = new HashMap<String, Object>();

    ViewState(View view) {
        this.view = view;
    }
}
