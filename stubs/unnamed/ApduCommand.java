// Stand-in for the NXP MIFARE SDK's command APDU (renamed ApduCommand in the code; closed library).
package unnamed;

public class ApduCommand {
    private final byte[] bytes;

    public ApduCommand(byte[] bytes) {
        this.bytes = bytes;
    }

    /** A SAM command without data: CLA 0x80, INS, P1, P2 = 0, Le = 0. */
    public ApduCommand(byte ins, byte p1) {
        this(new byte[]{(byte) 0x80, ins, p1, 0, 0});
    }

    public byte[] getBytes() {
        return bytes;
    }
}
