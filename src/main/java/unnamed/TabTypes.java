package unnamed;

/** The values of a skin button's type, function, position and right slot. */
public class TabTypes {
    public static final String TYPE_LINK = "link";
    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_BUILTIN = "builtin";
    public static final String FUNC_FRIENDS = "friends";
    public static final String FUNC_MESSAGES = "messages";
    public static final String FUNC_APPS = "apps";
    public static final String FUNC_SETTINGS = "settings";
    public static final String POSITION_LEFT = "left";
    public static final String POSITION_RIGHT = "right";
    public static final String SLOT_LEFT = "left";
    public static final String SLOT_CENTER = "center";
    public static final String SLOT_RIGHT = "right";
}
