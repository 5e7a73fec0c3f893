package unnamed;

/** Tells a second tap that comes within 500 ms of the one before from a real one. */
public class ClickGuard {
    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
