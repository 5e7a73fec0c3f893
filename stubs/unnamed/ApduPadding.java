// Stand-in for the NXP MIFARE SDK's APDU helpers (renamed ApduPadding in the code; closed library).
package unnamed;

import java.util.Arrays;

public class ApduPadding {

    /** {Lc, 1 if Lc is present, 1 if Le is present} of a short APDU. */
    public static byte[] parseHeader(byte[] apdu) {
        if (apdu.length <= 4) {
            return new byte[]{0, 0, 0};
        }
        if (apdu.length == 5) {
            return new byte[]{0, 0, 1};
        }
        int lc = apdu[4] & 0xFF;
        return new byte[]{apdu[4], 1, (byte) (apdu.length > 5 + lc ? 1 : 0)};
    }

    /** Drops the 0x80 00.. padding (ISO/IEC 9797-1 method 2) at the end. */
    public static byte[] removePadding(byte[] data) {
        int end = data.length - 1;
        while (end >= 0 && data[end] == 0) {
            end--;
        }
        return end >= 0 && data[end] == (byte) 0x80 ? Arrays.copyOf(data, end) : data;
    }

    /** The bytes as an unsigned number, most significant first. */
    public static int toInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
