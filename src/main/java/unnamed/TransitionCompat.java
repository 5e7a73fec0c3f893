/*
 * Fits a TransitionAnimator into TransitionBase. Each constructor attaches the host with a new
 * animator, optionally limited by changeMask, and the visibility, appear and disappear callbacks
 * all hand their arguments to that animator.
 */
package unnamed;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.view.ViewGroup;

@TargetApi(14)
class TransitionCompat extends TransitionBase implements AnimatorProvider {
    public TransitionCompat(TransitionHost host) {
        attach(host, new TransitionAnimator());
    }

    public TransitionCompat(TransitionHost host, int changeMask) {
        attach(host, new TransitionAnimator(changeMask));
    }

    @Override
    public boolean isVisible(ViewState startValues) {
        // Visibility is whatever isRequired reports for the start state.
        return ((TransitionAnimator) animator).isRequired(startValues);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, ViewState startState, int startVisibility, ViewState endState,
            int endVisibility) {
        return ((TransitionAnimator) animator).createAnimator(sceneRoot, startState, startVisibility, endState,
                endVisibility);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, ViewState startValues, int startVisibility,
            ViewState endValues, int endVisibility) {
        // Disappearing uses the animator's reverse animation with the same arguments.
        return ((TransitionAnimator) animator).createReverseAnimator(sceneRoot, startValues, startVisibility,
                endValues, endVisibility);
    }
}
