/*
 * Plays a transition on a ViewGroup in two passes: one when beginDelayedTransition is called and
 * one at the root's next pre-draw. The first pass pauses transitions already running on the root,
 * plays a copy with true and registers an AttachListener. That listener's onPreDraw plays the copy
 * with false, records it in the per-thread running map, resumes the paused transitions and starts
 * it. A detach before that resumes them and ends it instead. pendingGroups stops a root from being
 * scheduled twice until one of those callbacks runs.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class ViewGroupTransitions {

  private static String TAG = "TransitionManager";

  private static Transition
      defaultTransition = new DefaultTransition();

  private static final String[] EMPTY_STRINGS = new String[0];

  // The ViewGroup on which the transitions play. Also, the key for
  // the runningTransitions map
  static ArrayList<ViewGroup>
      pendingGroups = new ArrayList<ViewGroup>();

  /**
   * Each thread has its own map from root to running transitions, held only weakly. Once nothing
   * references the map, it may be collected, and getRunningTransitions then builds an empty one.
   */
  private static ThreadLocal<WeakReference<ArrayMap<ViewGroup,
      ArrayList<Transition>>>> runningTransitions =
      new ThreadLocal<WeakReference<ArrayMap<ViewGroup,
          ArrayList<Transition>>>>();

  static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {

    WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitionsWeak =
        runningTransitions.get();
    // A new map is built when this thread has no reference yet or its referent was cleared.
    boolean init = runningTransitionsWeak == null;
    if (!init) {
      ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
          runningTransitionsWeak.get();
      if (runningTransitions == null) {
        init = true;
      }
    }
    if (init) {
      ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
          new ArrayMap<ViewGroup, ArrayList<Transition>>();
      runningTransitionsWeak =
          new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(runningTransitions);
      ViewGroupTransitions.runningTransitions.set(runningTransitionsWeak);
    }
    return runningTransitionsWeak.get();
  }

  private static void addAttachListener(ViewGroup sceneRoot, Transition transition) {


    if (transition == null || sceneRoot == null) {
      return;
    }

    AttachListener listener = new AttachListener(transition, sceneRoot);

    sceneRoot.addOnAttachStateChangeListener(listener);
    // Both hooks are registered so that whichever comes first, the next pre-draw or a detach,
    // completes the scheduling. Either handler removes both.
    sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
  }

  private static void runTransition(ViewGroup sceneRoot, Transition transition) {

    ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);

    // pause all running transitions
    if (runningTransitions != null && runningTransitions.size() > 0) {
      // These stay paused until onPreDraw or onViewDetachedFromWindow resumes them.
      for (Transition runningTransition : runningTransitions) {
        runningTransition.pause(sceneRoot);
      }
    }

    if (transition != null) {
      // This is the first playTransition pass. The second pass, with false, runs in onPreDraw.
      transition.playTransition(sceneRoot, true);
    }

    CurrentSceneHolder holder = CurrentSceneHolder.getCurrentScene(sceneRoot);
    if (holder != null) {
        holder.enter();
    }

  }

  public static void beginDelayedTransition(final ViewGroup sceneRoot, Transition transition) {
    // The call is ignored while the root already has a transition pending or has not been laid
    // out, so repeated calls before the next pre-draw add nothing.
    if (!pendingGroups.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {

      pendingGroups.add(sceneRoot);

      Transition transitionClone = transition;

      if (transitionClone == null) {
        transitionClone = defaultTransition;
      }

      // The copy() result is what gets played and recorded, not the argument or the shared
      // default.
      transitionClone = transitionClone.copy();

      runTransition(sceneRoot, transitionClone);

      CurrentSceneHolder.setCurrentScene(sceneRoot, null);

      addAttachListener(sceneRoot, transitionClone);

    }
  }

  static class AttachListener implements ViewTreeObserver.OnPreDrawListener,
      View.OnAttachStateChangeListener {

    ViewGroup sceneRoot;

    Transition transition;

    AttachListener(Transition transition, ViewGroup sceneRoot) {
      this.transition = transition;
      this.sceneRoot = sceneRoot;
    }

    private void removeListeners() {
      sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
      sceneRoot.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
      // A detach before the pre-draw undoes the scheduling: the listeners go, the root can be
      // scheduled again, the paused transitions resume and this transition is ended with true.
      removeListeners();
      ViewGroupTransitions.pendingGroups.remove(sceneRoot);

      ArrayList<Transition> runningTransitions =
          ViewGroupTransitions.getRunningTransitions().get(sceneRoot);

      if (runningTransitions != null && runningTransitions.size() > 0) {
        for (Transition runningTransition : runningTransitions) {
          runningTransition.resume(sceneRoot);
        }
      }

      transition.end(true);

    }

    @Override
    public boolean onPreDraw() {
      // Removing the listeners first means this runs only once per scheduled transition.
      removeListeners();
      ViewGroupTransitions.pendingGroups.remove(sceneRoot);

      final ArrayMap<ViewGroup, ArrayList<Transition>>
          map = getRunningTransitions();

      ArrayList<Transition> currentTransitions = map.get(sceneRoot);
      ArrayList<Transition> previousRunningTransitions = null;

      if (currentTransitions == null) {
        currentTransitions = new ArrayList<Transition>();
        map.put(sceneRoot, currentTransitions);
      } else if (currentTransitions.size() > 0) {
        // The snapshot is taken before the new transition is added, so the resume loop below
        // covers only the earlier ones.
        previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
      }

      currentTransitions.add(transition);

      // Removes the transition from the root's list when it ends. The listener holds map strongly,
      // which keeps the weakly held map alive while the transition holds this listener.
      transition.addListener(new Transition.TransitionListener() {
        @Override
        public void onTransitionEnd(Transition transition) {
          ArrayList<Transition> currentTransitions = map.get(sceneRoot);
          currentTransitions.remove(transition);
        }
      });

      transition.playTransition(sceneRoot, false);

      if (previousRunningTransitions != null) {
        for (Transition runningTransition : previousRunningTransitions) {
          runningTransition.resume(sceneRoot);
        }
      }

      transition.start(sceneRoot);

      // Returning true lets the current draw go ahead.
      return true;
    }
  }
}
