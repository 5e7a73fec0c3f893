package unnamed;

/**
 * One login entry: the account it is for (shown in the account drop-down), its login type ("0"
 * mobile/user name, "1" work number) and the login server answering for it.
 */
public class ServerInfo {
    private String displayName;
    private String type;
    private String host;
    private String port;
    private String salt;
    private String loginMode;

    public ServerInfo(String displayName, String type, String host, String port, String salt, String loginMode) {
        this.displayName = displayName;
        this.type = type;
        this.host = host;
        this.port = port;
        this.salt = salt;
        this.loginMode = loginMode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getSalt() {
        return salt;
    }

    public String getLoginMode() {
        return loginMode;
    }
}
