package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/** The downloaded skin: named config entries (e.g. the feedback entrance and data). */
public class SkinConfig implements Serializable {
    public Config config;

    public static class Config implements Serializable {
        public HashMap<String, Entry> entries = new HashMap<String, Entry>();
    }

    public static class Entry implements Serializable {
        public String value;
    }
}
