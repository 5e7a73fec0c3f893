package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fades in the views that appear and fades out the views that disappear. The value names are the
 * platform Visibility's, so a platform Fade reads the same ViewStates.
 */
class TransitionAnimator extends Transition {
    static final int IN = 0x1;
    static final int OUT = 0x2;
    private static final String VISIBILITY = "android:visibility:visibility";
    private static final String PARENT = "android:visibility:parent";

    private final int fadingMode;

    TransitionAnimator() {
        this(IN | OUT);
    }

    TransitionAnimator(int fadingMode) {
        this.fadingMode = fadingMode;
    }

    @Override
    void captureValues(ViewState state) {
        state.values.put(VISIBILITY, state.view.getVisibility());
        state.values.put(PARENT, state.view.getParent());
    }

    /** A captured view is shown when it was visible and had a parent. */
    boolean isRequired(ViewState state) {
        return state != null && Integer.valueOf(View.VISIBLE).equals(state.values.get(VISIBILITY))
                && state.values.get(PARENT) != null;
    }

    @Override
    Animator createAnimator(ViewGroup sceneRoot, ViewState startState, ViewState endState) {
        boolean wasShown = isRequired(startState);
        boolean isShown = isRequired(endState);
        if (wasShown == isShown) {
            return null;
        }
        int startVisibility = startState == null ? View.GONE : (Integer) startState.values.get(VISIBILITY);
        int endVisibility = endState == null ? View.GONE : (Integer) endState.values.get(VISIBILITY);
        return isShown ? createAnimator(sceneRoot, startState, startVisibility, endState, endVisibility)
                : createReverseAnimator(sceneRoot, startState, startVisibility, endState, endVisibility);
    }

    Animator createAnimator(ViewGroup sceneRoot, ViewState startState, int startVisibility, ViewState endState,
            int endVisibility) {
        if ((fadingMode & IN) == 0 || endState == null) {
            return null;
        }
        return ObjectAnimator.ofFloat(endState.view, "alpha", 0f, 1f);
    }

    /** The view stays shown while it fades out, then takes the visibility it was given again. */
    Animator createReverseAnimator(ViewGroup sceneRoot, ViewState startState, int startVisibility,
            ViewState endState, int endVisibility) {
        if ((fadingMode & OUT) == 0 || startState == null) {
            return null;
        }
        final View view = startState.view;
        final int finalVisibility = view.getVisibility();
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(finalVisibility);
                view.setAlpha(1f);
            }
        });
        return fade;
    }
}
