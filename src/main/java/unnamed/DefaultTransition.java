package unnamed;

/**
 * The transition beginDelayedTransition plays when the caller gives none: views fade in and out.
 */
class DefaultTransition extends TransitionAnimator {
}
