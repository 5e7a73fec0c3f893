package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Captures the views under a scene root before and after a change, then animates each view whose
 * captured values differ.
 */
@TargetApi(19)
abstract class Transition implements Cloneable {

    interface TransitionListener {
        void onTransitionEnd(Transition transition);
    }

    long duration = 300;
    private ArrayList<TransitionListener> listeners = new ArrayList<TransitionListener>();
    private ArrayMap<View, ViewState> startStates = new ArrayMap<View, ViewState>();
    private ArrayMap<View, ViewState> endStates = new ArrayMap<View, ViewState>();
    private ArrayList<Animator> animators = new ArrayList<Animator>();

    abstract void captureValues(ViewState state);

    /** Returns null where the view needs no animation. */
    abstract Animator createAnimator(ViewGroup sceneRoot, ViewState startState, ViewState endState);

    Transition copy() {
        try {
            Transition copy = (Transition) clone();
            copy.listeners = new ArrayList<TransitionListener>();
            copy.startStates = new ArrayMap<View, ViewState>();
            copy.endStates = new ArrayMap<View, ViewState>();
            copy.animators = new ArrayList<Animator>();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    /** Captures the views under sceneRoot: before the change when start is true, after it otherwise. */
    void playTransition(ViewGroup sceneRoot, boolean start) {
        ArrayMap<View, ViewState> states = start ? startStates : endStates;
        states.clear();
        capture(sceneRoot, states);
    }

    private void capture(ViewGroup group, ArrayMap<View, ViewState> states) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ViewState state = new ViewState(child);
            captureValues(state);
            states.put(child, state);
            if (child instanceof ViewGroup) {
                capture((ViewGroup) child, states);
            }
        }
    }

    /** Starts an animator for each changed view; with none, the transition ends at once. */
    void start(ViewGroup sceneRoot) {
        Set<View> views = new LinkedHashSet<View>(startStates.keySet());
        views.addAll(endStates.keySet());
        for (View view : views) {
            Animator animator = createAnimator(sceneRoot, startStates.get(view), endStates.get(view));
            if (animator != null) {
                animators.add(animator);
            }
        }
        if (animators.isEmpty()) {
            end(false);
            return;
        }
        for (Animator animator : new ArrayList<Animator>(animators)) {
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animators.remove(animation) && animators.isEmpty()) {
                        end(false);
                    }
                }
            });
            animator.start();
        }
    }

    void pause(View sceneRoot) {
        for (Animator animator : animators) {
            animator.pause();
        }
    }

    void resume(View sceneRoot) {
        for (Animator animator : animators) {
            animator.resume();
        }
    }

    /** Stops what still runs (cancelled, or jumped to its end) and tells the listeners. */
    void end(boolean cancel) {
        ArrayList<Animator> running = new ArrayList<Animator>(animators);
        animators.clear();
        for (Animator animator : running) {
            if (cancel) {
                animator.cancel();
            } else {
                animator.end();
            }
        }
        for (TransitionListener listener : new ArrayList<TransitionListener>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }
}
