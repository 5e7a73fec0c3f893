package unnamed;

/** Keys of entries in the saved login response and the skin config. */
public class MessageKeys {
    public static final String CLOUD_NAME = "cloud_name";
    public static final String FEEDBACK_DATA_KEY = "feedback_data";
    public static final String FEEDBACK_ENTRANCE_KEY = "feedback_entrance";
}
