// Stand-in for a MIFARE SAM AV2 in a card reader (a device that can't be had): answers the plain APDUs that SamCard sends, without host
// authentication, from the key entries it holds: ChangeKeyEntry (C1), GetKeyEntry (64), ActivateOfflineKey (01), GenerateMAC (7C),
// VerifyMAC (5C), EncipherData (ED), DecipherData (DD); P1 = AF marks a frame that more frames follow. MACs (CMAC) and ciphers (CBC,
// zero IV, padding 80 00..) are computed with javax.crypto under the activated key.
package unnamed;

import android.smartcardio.Card;
import android.smartcardio.CardChannel;
import android.smartcardio.CommandAPDU;
import android.smartcardio.ResponseAPDU;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SamDevice extends Card {
    /** Key type of an entry: bits 3-5 of the first SET byte. */
    public static final int TYPE_2K3DES = 0x00;
    public static final int TYPE_3K3DES = 0x18;
    public static final int TYPE_AES128 = 0x20;
    public static final int TYPE_AES192 = 0x28;

    private static final int SW_OK = 0x9000;
    private static final int SW_MORE = 0x90AF;

    /** A key entry: its keys with their versions, and the rest as ChangeKeyEntry gave it (DF AID .. SET, ExtSET). */
    private static class KeyEntry {
        byte[][] keys;
        byte[] versions;
        byte[] settings;
        int type;
    }

    private final Map<Integer, KeyEntry> entries = new HashMap<Integer, KeyEntry>();
    private byte[] activeKey;
    private int activeType;
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();
    private Cipher chainCipher;
    private int chainCount;

    private final CardChannel channel = new CardChannel() {
        @Override
        public ResponseAPDU transmit(CommandAPDU command) {
            return new ResponseAPDU(answer(command.getBytes()));
        }
    };

    @Override
    public CardChannel getBasicChannel() {
        return channel;
    }

    private synchronized byte[] answer(byte[] apdu) {
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        boolean more = p1 == 0xAF;
        try {
            switch (apdu[1]) {
                case (byte) 0xC1:
                    return changeKeyEntry(p1, data);
                case 0x64:
                    return getKeyEntry(p1);
                case 0x01:
                    return activateOfflineKey(p1, p2);
                case 0x7C:
                case 0x5C:
                    return mac(apdu[1] == 0x5C, more, p2 & 0x7F, data);
                case (byte) 0xED:
                    return encipher(more, p2, data);
                case (byte) 0xDD:
                    return decipher(more, data);
                default:
                    return status(null, 0x6D00);
            }
        } catch (GeneralSecurityException e) {
            return status(null, 0x6400);
        }
    }

    private byte[] changeKeyEntry(int keyNo, byte[] data) {
        if (data.length < 60) {
            return status(null, 0x6700);
        }
        KeyEntry entry = new KeyEntry();
        entry.type = data[55] & 0x38;
        int count = entry.type == TYPE_3K3DES || entry.type == TYPE_AES192 ? 2 : 3;
        int length = 48 / count;
        entry.keys = new byte[count][];
        for (int i = 0; i < count; i++) {
            entry.keys[i] = Arrays.copyOfRange(data, i * length, (i + 1) * length);
        }
        entry.versions = Arrays.copyOfRange(data, 57, 57 + count);
        entry.settings = ByteUtils2.concat(Arrays.copyOfRange(data, 48, 57), Arrays.copyOfRange(data, 60, data.length));
        entries.put(keyNo, entry);
        return status(null, SW_OK);
    }

    private byte[] getKeyEntry(int keyNo) {
        KeyEntry entry = entries.get(keyNo);
        if (entry == null) {
            return status(null, 0x6A82);
        }
        return status(ByteUtils2.concat(entry.versions, entry.settings), SW_OK);
    }

    private byte[] activateOfflineKey(int keyNo, int version) {
        KeyEntry entry = entries.get(keyNo);
        for (int i = 0; entry != null && i < entry.versions.length; i++) {
            if ((entry.versions[i] & 0xFF) == version) {
                activeKey = entry.keys[i];
                activeType = entry.type;
                macData.reset();
                chainCipher = null;
                return status(null, SW_OK);
            }
        }
        return status(null, 0x6A82);
    }

    /** GenerateMAC answers the first length bytes (8 if 0) of the CMAC; VerifyMAC takes them after the data. */
    private byte[] mac(boolean verify, boolean more, int length, byte[] data) throws GeneralSecurityException {
        if (activeKey == null) {
            return status(null, 0x6982);
        }
        macData.write(data, 0, data.length);
        if (more) {
            return status(null, SW_MORE);
        }
        byte[] message = macData.toByteArray();
        macData.reset();
        length = length == 0 ? 8 : length;
        if (!verify) {
            return status(Arrays.copyOf(cmac(message), length), SW_OK);
        }
        byte[] mac = Arrays.copyOfRange(message, message.length - length, message.length);
        byte[] expected = Arrays.copyOf(cmac(Arrays.copyOf(message, message.length - length)), length);
        return status(null, Arrays.equals(mac, expected) ? SW_OK : 0x901E);
    }

    /** The first offset bytes of the first frame stay plain; the rest is padded at the end and encrypted. */
    private byte[] encipher(boolean more, int offset, byte[] data) throws GeneralSecurityException {
        if (activeKey == null) {
            return status(null, 0x6982);
        }
        byte[] plain = new byte[0];
        if (chainCipher == null) {
            chainCipher = cipher(Cipher.ENCRYPT_MODE, "CBC");
            chainCount = 0;
            plain = Arrays.copyOf(data, offset);
            data = Arrays.copyOfRange(data, offset, data.length);
        }
        chainCount += data.length;
        if (more) {
            return status(ByteUtils2.concat(plain, chainCipher.update(data)), SW_MORE);
        }
        int blockSize = chainCipher.getBlockSize();
        byte[] padded = ByteUtils2.append(data, (byte) 0x80);
        padded = ByteUtils2.appendZeros(padded, (blockSize - (chainCount + 1) % blockSize) % blockSize);
        byte[] result = ByteUtils2.concat(plain, chainCipher.doFinal(padded));
        chainCipher = null;
        return status(result, SW_OK);
    }

    /** The first frame starts with the length of all the encrypted data (3 bytes); the last frame's padding is removed. */
    private byte[] decipher(boolean more, byte[] data) throws GeneralSecurityException {
        if (activeKey == null) {
            return status(null, 0x6982);
        }
        if (chainCipher == null) {
            chainCipher = cipher(Cipher.DECRYPT_MODE, "CBC");
            data = Arrays.copyOfRange(data, 3, data.length);
        }
        if (more) {
            return status(chainCipher.update(data), SW_MORE);
        }
        byte[] result = ApduPadding.removePadding(chainCipher.doFinal(data));
        chainCipher = null;
        return status(result, SW_OK);
    }

    private byte[] cmac(byte[] message) throws GeneralSecurityException {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, "ECB");
        int blockSize = cipher.getBlockSize();
        byte[] k1 = subkey(cipher.doFinal(new byte[blockSize]));
        byte[] k2 = subkey(k1);
        int blocks = Math.max(1, (message.length + blockSize - 1) / blockSize);
        boolean complete = message.length > 0 && message.length % blockSize == 0;
        byte[] last = Arrays.copyOfRange(message, (blocks - 1) * blockSize, blocks * blockSize);
        if (!complete) {
            last[message.length - (blocks - 1) * blockSize] = (byte) 0x80;
        }
        byte[] x = new byte[blockSize];
        for (int i = 0; i < blocks - 1; i++) {
            x = cipher.doFinal(ByteUtils2.xor(x, Arrays.copyOfRange(message, i * blockSize, (i + 1) * blockSize)));
        }
        return cipher.doFinal(ByteUtils2.xor(x, ByteUtils2.xor(last, complete ? k1 : k2)));
    }

    private static byte[] subkey(byte[] key) {
        byte[] shifted = ByteUtils2.shiftLeft(key);
        if ((key[0] & 0x80) != 0) {
            shifted[shifted.length - 1] ^= key.length == 16 ? (byte) 0x87 : (byte) 0x1B;
        }
        return shifted;
    }

    private Cipher cipher(int mode, String chaining) throws GeneralSecurityException {
        boolean aes = activeType == TYPE_AES128 || activeType == TYPE_AES192;
        Cipher cipher = Cipher.getInstance((aes ? "AES/" : "DESede/") + chaining + "/NoPadding");
        byte[] key = activeKey;
        if (!aes && key.length == 16) {
            key = ByteUtils2.concat(key, Arrays.copyOf(key, 8));
        }
        SecretKeySpec spec = new SecretKeySpec(key, aes ? "AES" : "DESede");
        if (chaining.equals("CBC")) {
            cipher.init(mode, spec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        } else {
            cipher.init(mode, spec);
        }
        return cipher;
    }

    private static byte[] status(byte[] data, int sw) {
        return ByteUtils2.concat(data, new byte[]{(byte) (sw >> 8), (byte) sw});
    }
}
