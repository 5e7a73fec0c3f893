// Stand-in for the NXP MIFARE SDK's host key store (renamed KeyStore in the code; closed library): keys by number and version, in memory.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class KeyStore {
    private final Map<Integer, Entry> entries = new HashMap<Integer, Entry>();

    /** One key number: its type and its keys by version. */
    public static class Entry {
        private KeyType keyType = KeyType.KEYSTORE_KEY_TYPE_INVALID;
        private final Map<Byte, byte[]> keys = new HashMap<Byte, byte[]>();

        public KeyType getKeyType() {
            return keyType;
        }
    }

    public synchronized void setKey(int keyNo, byte version, KeyType type, byte[] key) {
        Entry entry = getEntry(keyNo);
        entry.keyType = type;
        entry.keys.put(version, key);
    }

    public synchronized Entry getEntry(int keyNo) {
        Entry entry = entries.get(keyNo);
        if (entry == null) {
            entry = new Entry();
            entries.put(keyNo, entry);
        }
        return entry;
    }

    /** The key of that version, or null. */
    public synchronized byte[] getKey(int keyNo, byte version) {
        return getEntry(keyNo).keys.get(version);
    }
}
