/*
 * Hashes or encrypts strings: hashString digests the string's bytes and Base64-encodes the digest,
 * while the two encrypt methods pass bytes to CipherUtil with a key string and return null if it
 * throws.
 */
package unnamed;

public class Encryptor {
    public static String hashString(String candidate) {
        byte[] bytes = candidate.getBytes();
        byte[] hashBytes = PasswordCodec.digest(bytes);
        return Base64Util.encode(hashBytes);
    }

    public static byte[] encryptParams(String str, String timestamp, String userCode, String deviceCode) {
        byte[] cipher = null;
        // Example: "a", "t1", "u9" gives "a,t1,u9"; deviceCode is used only as the key, not as
        // text.
        String combined = str + "," + timestamp + "," + userCode;
        byte[] plainBytes = combined.getBytes();

        try {
            cipher = CipherUtil.encrypt(plainBytes, deviceCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    public static byte[] encrypt(String xml, String userCode) {
        byte[] result = null;
        byte[] bytes = xml.getBytes();

        try {

            result = CipherUtil.encrypt(bytes, userCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
