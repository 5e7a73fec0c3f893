package unnamed;

import java.util.HashMap;
import java.util.Map;

/** In-memory data of the signed-in user, dropped on logout. */
public class DataStore {
    private static final Map<String, Object> data = new HashMap<String, Object>();

    public static synchronized void clear() {
        data.clear();
    }
}
