// Stand-in for the NXP MIFARE SDK's tag details (renamed TagDetails in the code; closed library).
package unnamed;

public class TagDetails {
    /** What a tag tells of itself: memory sizes in bytes, UID, product name and vendor id. */
    public static class Info {
        public int totalMemory;
        public int userMemory;
        public byte[] uid;
        public String tagName;
        public int vendorId;
    }
}
