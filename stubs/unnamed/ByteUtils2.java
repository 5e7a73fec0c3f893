// Stand-in for the NXP MIFARE SDK's byte utilities (renamed ByteUtils2 in the code; closed library).
package unnamed;

import java.util.Arrays;

public class ByteUtils2 {

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] append(byte[] data, byte b) {
        byte[] result = Arrays.copyOf(data == null ? new byte[0] : data, data == null ? 1 : data.length + 1);
        result[result.length - 1] = b;
        return result;
    }

    public static byte[] appendZeros(byte[] data, int count) {
        return Arrays.copyOf(data, data.length + count);
    }

    /** a then b; a null part counts as empty. */
    public static byte[] concat(byte[] a, byte[] b) {
        return concat(new byte[][]{a, b});
    }

    public static byte[] concat(byte[][] parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part == null ? 0 : part.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, pos, part.length);
                pos += part.length;
            }
        }
        return result;
    }

    public static byte[] subArray(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static byte[] xor(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }

    /** The whole array shifted one bit to the left. */
    public static byte[] shiftLeft(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int next = i + 1 < data.length ? (data[i + 1] & 0xFF) >>> 7 : 0;
            result[i] = (byte) ((data[i] << 1) | next);
        }
        return result;
    }

    /** CRC-16 of ISO/IEC 14443-3 type A (preset 0x6363, reflected polynomial 0x8408). */
    public static int crc16(byte[] data) {
        int crc = 0x6363;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** CRC-32 (reflected polynomial 0xEDB88320, preset 0xFFFFFFFF) without the final inversion. */
    public static int crc32(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
            }
        }
        return crc;
    }

    /** value as length bytes, least significant first. */
    public static byte[] intToBytes(int value, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (value >> (8 * i));
        }
        return result;
    }

    /** The 8 bytes at the odd positions of a 16-byte MAC. */
    public static byte[] truncateMac(byte[] mac) {
        byte[] result = new byte[mac.length / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = mac[2 * i + 1];
        }
        return result;
    }
}
