// Stand-in for the NXP MIFARE SDK's NTAG213/215/216 card (renamed NTag213215216Tag in the code; closed library): its facts come from the tag's GET_VERSION answer.
package unnamed;

import android.nfc.tech.NfcA;

public class NTag213215216Tag extends NTag {
    private static final int NXP_VENDOR_ID = 0x04;

    private final byte[] uid;
    private final byte[] version;

    /** version: the 8 bytes of GET_VERSION (header, vendor, type, subtype, major, minor, storage size, protocol). */
    public NTag213215216Tag(NfcA nfcA, byte[] uid, byte[] version) {
        super(nfcA);
        this.uid = uid;
        this.version = version;
    }

    @Override
    public Type getType() {
        switch (version[6]) {
            case 0x0F:
                return Type.NTAG213;
            case 0x11:
                return Type.NTAG215;
            default:
                return Type.NTAG216;
        }
    }

    public TagDetails.Info getTagInfo() {
        TagDetails.Info info = new TagDetails.Info();
        info.uid = uid;
        info.vendorId = version[1] & 0xFF;
        info.tagName = getType().name();
        // the whole memory is pages 0 to the last user page plus 5 configuration pages
        info.totalMemory = (getLastUserPage() + 6) * 4;
        info.userMemory = (getLastUserPage() - getFirstUserPage() + 1) * 4;
        return info;
    }

    public boolean isNxpTag() {
        return (version[1] & 0xFF) == NXP_VENDOR_ID;
    }
}
