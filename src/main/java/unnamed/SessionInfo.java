package unnamed;

/** Session globals read by the background work started after login. */
public class SessionInfo {
    private static String serverConfig;
    private static String username;
    private static String sessionId;

    public static synchronized void setServerConfig(String config) {
        serverConfig = config;
    }

    public static synchronized void setAccount(String user, String sid) {
        username = user;
        sessionId = sid;
    }
}
