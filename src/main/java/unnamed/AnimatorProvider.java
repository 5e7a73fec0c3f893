package unnamed;

import android.animation.Animator;
import android.view.ViewGroup;

/**
 * Tells whether a captured view is shown, and animates a view that appears or disappears.
 */
interface AnimatorProvider {
    boolean isVisible(ViewState viewState);

    Animator onAppear(ViewGroup sceneRoot, ViewState startValues, int startVisibility, ViewState endValues, int endVisibility);

    Animator onDisappear(ViewGroup sceneRoot, ViewState startValues, int startVisibility, ViewState endValues, int endVisibility);
}
