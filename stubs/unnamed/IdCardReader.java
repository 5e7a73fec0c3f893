// Stand-in for an ID-card reader (a device that can't be had): it holds the card laid on it, given as its fields (name, sex, nation,
// birthday, address, idNumber, ...), and reads them back while the card lies there.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class IdCardReader {
    private static final IdCardReader READER = new IdCardReader();

    private Map<String, String> card;

    /** The device's one reader. */
    public static IdCardReader getDefault() {
        return READER;
    }

    /** Lays a card with these fields on the reader; null takes the card away. */
    public synchronized void lay(Map<String, String> fields) {
        card = fields == null ? null : new LinkedHashMap<String, String>(fields);
    }

    /** The fields of the card on the reader, null when none lies there. */
    public synchronized Map<String, String> read() {
        return card == null ? null : new LinkedHashMap<String, String>(card);
    }
}
