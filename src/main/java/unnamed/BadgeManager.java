package unnamed;

/** Holds the unread count shown on the app icon. */
public class BadgeManager {
    private static final BadgeManager instance = new BadgeManager();
    private int count;

    public static BadgeManager getInstance() {
        return instance;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }
}
