package unnamed;

/**
 * The transition that a BaseTransition or a TransitionBase carries out.
 */
interface TransitionHost {
}
