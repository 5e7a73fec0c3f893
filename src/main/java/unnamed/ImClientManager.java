package unnamed;

/** Session side of the IM client: group list sync after login, stop on logout. */
public class ImClientManager {
    private static ImClientManager instance;
    private final Helper helper = new Helper();

    public static synchronized ImClientManager getInstance() {
        if (instance == null) {
            instance = new ImClientManager();
        }
        return instance;
    }

    public Helper getHelper() {
        return helper;
    }

    /** Drops the session's client state; the next login starts afresh. */
    public static synchronized void stop() {
        instance = null;
    }

    public static class Helper {
        /** Group rooms come with the IM login (GroupMNGMsgDealer stores them); nothing to fetch here. */
        public void synGroups() {
        }
    }
}
