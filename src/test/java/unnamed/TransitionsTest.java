package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {
    private FrameLayout root;
    private View child;
    private final TransitionHost host = new TransitionHost() {};

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        child = new View(activity);
        root.addView(child, 50, 50);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewState capture(View view) {
        ViewState state = new ViewState(view);
        new TransitionAnimator().captureValues(state);
        return state;
    }

    @Test
    public void fadeTransitionSeesVisibilityAndFadesIn() {
        FadeTransition fade = new FadeTransition(host);
        ViewState shown = capture(child);
        child.setVisibility(View.GONE);
        ViewState hidden = capture(child);
        assertTrue(fade.isVisible(shown));
        assertFalse(fade.isVisible(hidden));

        child.setVisibility(View.VISIBLE);
        Animator appear = fade.onAppear(root, hidden, View.GONE, shown, View.VISIBLE);
        assertSame(child, ((ObjectAnimator) appear).getTarget());
    }

    @Test
    public void transitionCompatFadesOutWithTheEndState() {
        TransitionCompat compat = new TransitionCompat(host);
        ViewState shown = capture(child);
        child.setVisibility(View.INVISIBLE);
        ViewState hidden = capture(child);
        assertTrue(compat.isVisible(shown));
        Animator disappear = compat.onDisappear(root, shown, View.VISIBLE, hidden, View.INVISIBLE);
        assertEquals(View.VISIBLE, child.getVisibility());
        disappear.start();
        disappear.end();
        assertEquals(View.INVISIBLE, child.getVisibility());
        assertNull(new TransitionCompat(host, TransitionAnimator.IN)
                .onDisappear(root, shown, View.VISIBLE, hidden, View.INVISIBLE));
    }

    @Test
    public void currentSceneIsKeptAsATagOfTheRoot() {
        CurrentSceneHolder scene = new CurrentSceneHolder();
        CurrentSceneHolder.setCurrentScene(root, scene);
        assertSame(scene, CurrentSceneHolder.getCurrentScene(root));
        CurrentSceneHolder.setCurrentScene(root, null);
        assertNull(CurrentSceneHolder.getCurrentScene(root));
    }

    @Test
    public void delayedTransitionFadesOutAHiddenViewOnTheNextFrame() {
        ViewGroupTransitions.beginDelayedTransition(root, null);
        assertTrue(ViewGroupTransitions.pendingGroups.contains(root));
        child.setVisibility(View.GONE);
        root.getViewTreeObserver().dispatchOnPreDraw();

        assertFalse(ViewGroupTransitions.pendingGroups.contains(root));
        assertEquals(1, ViewGroupTransitions.getRunningTransitions().get(root).size());
        assertEquals(View.VISIBLE, child.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, child.getVisibility());
        assertTrue(ViewGroupTransitions.getRunningTransitions().get(root).isEmpty());
    }

    @Test
    public void aSecondRequestWhileOneIsPendingIsSkipped() {
        ViewGroupTransitions.beginDelayedTransition(root, null);
        ViewGroupTransitions.beginDelayedTransition(root, new TransitionAnimator());
        child.setVisibility(View.GONE);
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(1, ViewGroupTransitions.getRunningTransitions().get(root).size());
        assertNotNull(ViewGroupTransitions.getRunningTransitions().get(root).get(0));
    }
}
