package unnamed;

/** Holds the group manager of the session once one has been created; logout shuts it down. */
public class GroupManagerProvider {
    private static GroupManager manager;

    public static synchronized boolean isInitialized() {
        return manager != null;
    }

    public static synchronized GroupManager getManager() {
        return manager;
    }

    public static class GroupManager {
        public void shutdown() {
            synchronized (GroupManagerProvider.class) {
                if (manager == this) {
                    manager = null;
                }
            }
        }
    }
}
