package unnamed;

import android.annotation.TargetApi;
import android.transition.Transition;
import android.transition.TransitionValues;

/**
 * A TransitionHost carried out by a platform android.transition.Transition (API 19 and up).
 */
@TargetApi(19)
class BaseTransition {
    TransitionHost host;
    Transition transition;

    void init(TransitionHost host, Transition transition) {
        this.host = host;
        this.transition = transition;
    }

    static TransitionValues toValues(ViewState state) {
        if (state == null) {
            return null;
        }
        TransitionValues values = new TransitionValues();
        values.view = state.view;
        values.values.putAll(state.values);
        return values;
    }
}
