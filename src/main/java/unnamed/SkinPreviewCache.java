package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Web apps marked as running in the background (app id -> app id), and whether any is. */
public class SkinPreviewCache {
    public static final Map<String, String> previewMap = new ConcurrentHashMap<String, String>();
    private static volatile boolean active;

    public static void setActive(boolean value) {
        active = value;
    }
}
