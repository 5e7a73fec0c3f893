/*
 * Wraps an AnimatorImpl back end in a public animator type and forwards each start, stop,
 * interpolator, size, scale, alpha and duration call straight to it. The listener setters adapt
 * the public StartListener and AnimatorListener interfaces to the back end's own callback
 * interfaces. Those callbacks then pass listeners the wrapper, not the back end. The back end is
 * fixed at construction. The constructor is package-private, so code outside the package cannot
 * create instances directly.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AnimatorWrapper {

    /**
     * Back end that holds all animation state. The wrapper keeps no other fields, so two wrappers
     * around one impl share everything.
     */
    private final AnimatorImpl impl;

    /**
     * Package-private, so this constructor cannot be called from outside the package.
     */
    AnimatorWrapper(final AnimatorImpl impl) {
        this.impl = impl;
    }

    public void start() {
        impl.start();
    }

    public boolean isRunning() {
        return impl.isRunning();
    }

    public void setInterpolator(final Interpolator interpolator) {
        impl.setInterpolator(interpolator);
    }

    /**
     * A non-null listener is wrapped in an anonymous StartCallback that passes
     * AnimatorWrapper.this, so the listener receives the wrapper. A null listener is passed
     * through to clear the back end's callback.
     */
    public void setStartListener(final StartListener listener) {
        if (listener != null) {
            impl.setStartListener(new AnimatorImpl.StartCallback() {
                @Override
                public void onStart() {
                    listener.onStart(AnimatorWrapper.this);
                }
            });
        } else {
            impl.setStartListener(null);
        }
    }

    /**
     * Each back-end callback maps one-to-one onto the matching listener method, again passing this
     * wrapper. A null listener clears the back end's callback instead of installing an adapter.
     */
    public void setListener(final AnimatorListener listener) {
        if (listener != null) {
            impl.setListener(new AnimatorImpl.ListenerCallbacks() {
                @Override
                public void onStart() {
                    listener.onAnimationStart(AnimatorWrapper.this);
                }

                @Override
                public void onEnd() {
                    listener.onAnimationEnd(AnimatorWrapper.this);
                }

                @Override
                public void onCancel() {
                    listener.onAnimationCancel(AnimatorWrapper.this);
                }
            });
        } else {
            impl.setListener(null);
        }
    }

    public void setSize(final int width, final int height) {
        impl.setSize(width, height);
    }

    public int getWidth() {
        return impl.getWidth();
    }

    public void setScale(final float scaleX, final float scaleY) {
        impl.setScale(scaleX, scaleY);
    }

    /**
     * Returns a single value even though setScale takes separate x and y factors. Which value
     * comes back is decided by the back end.
     */
    public float getScale() {
        return impl.getScale();
    }

    public void setDuration(final long duration) {
        impl.setDuration(duration);
    }

    public void cancel() {
        impl.cancel();
    }

    public float getAlpha() {
        return impl.getAlpha();
    }

    public void end() {
        impl.end();
    }

    public long getDuration() {
        return impl.getDuration();
    }

    public interface AnimatorFactory {
        AnimatorWrapper create();
    }

    /**
     * Empty bodies for all three listener methods, so a subclass overrides only the events it
     * needs. The protected constructor means it is only usable through a subclass.
     */
    public static class AnimatorListenerAdapter implements AnimatorListener {
        protected AnimatorListenerAdapter() {}

        @Override
        public void onAnimationStart(AnimatorWrapper animator) {}

        @Override
        public void onAnimationEnd(AnimatorWrapper animator) {}

        @Override
        public void onAnimationCancel(AnimatorWrapper animator) {}
    }

    public interface StartListener {
        void onStart(AnimatorWrapper animator);
    }

    public interface AnimatorListener {
        void onAnimationStart(AnimatorWrapper animator);
        void onAnimationEnd(AnimatorWrapper animator);
        void onAnimationCancel(AnimatorWrapper animator);
    }

    /**
     * Contract a concrete back end must fulfil. Its callback interfaces carry no animator
     * argument; the wrapper adds that argument when it adapts them to the public listeners.
     */
    abstract static class AnimatorImpl {
        abstract void start();
        abstract boolean isRunning();
        abstract void setInterpolator(final Interpolator interpolator);
        abstract void setStartListener(final StartCallback callback);
        abstract void setListener(final ListenerCallbacks callback);
        abstract void setSize(final int width, final int height);
        abstract int getWidth();
        abstract void setScale(final float scaleX, final float scaleY);
        abstract float getScale();
        abstract void setDuration(final long duration);
        abstract void cancel();
        abstract float getAlpha();
        abstract void end();
        abstract long getDuration();
        interface ListenerCallbacks {
            void onStart();
            void onEnd();
            void onCancel();
        }
        interface StartCallback {
            void onStart();
        }
    }
}
