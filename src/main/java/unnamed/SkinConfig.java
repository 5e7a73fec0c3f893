package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The downloaded skin: named config entries (e.g. the feedback entrance and data) and its tabs, in
 * the order of the main tab bar.
 */
public class SkinConfig implements Serializable {
    public Config config;
    public LinkedHashMap<String, SkinTab> tabs = new LinkedHashMap<String, SkinTab>();

    public static class Config implements Serializable {
        public HashMap<String, Entry> entries = new HashMap<String, Entry>();
    }

    public static class Entry implements Serializable {
        public String value;
    }
}
