package unnamed;

/** Keys under which PreferenceUtil keeps saved server responses. */
public class RequestKeys {
    public static final String LOGIN_RESPONSE = "login_response";
}
