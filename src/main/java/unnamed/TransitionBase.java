package unnamed;

/**
 * A TransitionHost carried out by this package's own Transition (API 14 and up).
 */
class TransitionBase {
    TransitionHost host;
    Transition animator;

    void attach(TransitionHost host, Transition animator) {
        this.host = host;
        this.animator = animator;
    }
}
