// Stand-in for the NXP MIFARE SDK's NTAG base (renamed NTag in the code; closed library): page reads go to the tag through android.nfc's NfcA.
package unnamed;

import android.nfc.tech.NfcA;

import java.io.IOException;

public abstract class NTag {
    /** The NTAG products this stand-in knows, by the storage size byte of GET_VERSION. */
    public enum Type {
        NTAG213, NTAG215, NTAG216
    }

    protected final NfcA nfcA;
    private final Reader reader;

    protected NTag(NfcA nfcA) {
        this.nfcA = nfcA;
        this.reader = new Reader();
    }

    public Reader getReader() {
        return reader;
    }

    public abstract Type getType();

    public int getFirstUserPage() {
        return 4;
    }

    /** The last page of user memory (4 bytes a page, from page 4 on). */
    public int getLastUserPage() {
        switch (getType()) {
            case NTAG213:
                return 0x27;
            case NTAG215:
                return 0x81;
            default:
                return 0xE1;
        }
    }

    /** READ (0x30): the tag answers 16 bytes, the page asked for and the three after it. */
    public byte[] readPage(int page) throws IOException {
        return nfcA.transceive(new byte[]{0x30, (byte) page});
    }

    /** The link to the tag. */
    public class Reader {
        public void connect() throws IOException {
            if (!nfcA.isConnected()) {
                nfcA.connect();
            }
        }

        public boolean isConnected() {
            return nfcA.isConnected();
        }

        public void close() {
            try {
                nfcA.close();
            } catch (IOException e) {
                throw new ReaderException(e);
            }
        }
    }
}
