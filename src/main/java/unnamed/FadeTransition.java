package unnamed;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.transition.Fade;
import android.view.ViewGroup;

/**
 * Delegates visibility checks and appear/disappear animations to a platform
 * {@link android.transition.Fade}.
 */
@TargetApi(19)
class FadeTransition extends BaseTransition implements AnimatorProvider {
    /**
     * Both constructors hand init a platform Fade. The casts to Fade in the methods below depend
     * on this.
     */
    public FadeTransition(TransitionHost transitionHost) {
        init(transitionHost, new Fade());
    }
    /**
     * fadingMode is passed to Fade unchanged, so it takes Fade's IN, OUT or IN|OUT values.
     */
    public FadeTransition(TransitionHost transitionHost, int fadingMode) {
        init(transitionHost, new Fade(fadingMode));
    }

    @Override
    public boolean isVisible(ViewState viewState) {
        // The ViewState is converted with toValues before the platform Fade sees it. The same is
        // done for both ViewStates in onAppear and onDisappear.
        return ((Fade)transition).isVisible(toValues(viewState));
    }
    @Override
    public Animator onAppear(ViewGroup sceneRoot, ViewState startValues, int startVisibility, ViewState endValues, int endVisibility) {
        return ((Fade)transition).onAppear(sceneRoot, toValues(startValues), startVisibility, toValues(endValues), endVisibility);
    }
    @Override
    public Animator onDisappear(ViewGroup sceneRoot, ViewState startValues, int startVisibility, ViewState endValues, int endVisibility) {
        return ((Fade)transition).onDisappear(sceneRoot, toValues(startValues), startVisibility, toValues(endValues), endVisibility);
    }
}
