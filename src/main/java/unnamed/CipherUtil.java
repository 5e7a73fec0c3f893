package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption keyed by a text of any length: the key is the MD5 digest of the text.
 */
class CipherUtil {

    static byte[] encrypt(byte[] plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PasswordCodec.digest(key.getBytes("UTF-8")), "AES"));
        return cipher.doFinal(plain);
    }
}
