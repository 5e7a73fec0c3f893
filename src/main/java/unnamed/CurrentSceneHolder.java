/*
 * Tracks the current scene holder of a root view through the view's tag, and runs a holder's enter
 * action only while it is still that root's current holder.
 */
package unnamed;

import android.annotation.TargetApi;
import android.support.transition.R;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(14)
final class CurrentSceneHolder {
    private ViewGroup sceneRoot;
    Runnable enterAction;

    static void setCurrentScene(View root, CurrentSceneHolder scene) {
        if (scene != null && root instanceof ViewGroup) {
            scene.sceneRoot = (ViewGroup) root;
        }
        root.setTag(R.id.transition_current_scene, scene);
    }

    static CurrentSceneHolder getCurrentScene(View root) {
        return (CurrentSceneHolder) root.getTag(R.id.transition_current_scene);
    }

    public void enter() {
        // A holder that has been replaced or cleared on its root skips its action.
        if (getCurrentScene(sceneRoot) == this && enterAction != null) {
            enterAction.run();
        }
    }
}
