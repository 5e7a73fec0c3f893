// Stand-in for android.smartcardio (the javax.smartcardio API shape; not in the Android SDK): a command APDU.
package android.smartcardio;

public class CommandAPDU {
    private final byte[] apdu;

    public CommandAPDU(byte[] apdu) {
        this.apdu = apdu.clone();
    }

    public byte[] getBytes() {
        return apdu.clone();
    }
}
