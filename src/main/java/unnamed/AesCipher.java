package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption for URL parameters and QR codes: the key's first 16 bytes are key and IV
 * (as StringUtils2.encrypt), and the cipher text travels as URL-safe Base64.
 */
public class AesCipher {

    public static String encrypt(String text, String key) {
        return Base64.encodeToString(StringUtils2.encrypt(text == null ? "" : text, key, null),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** Returns "" where data is not cipher text of this key. */
    public static String decrypt(String data, String key) {
        try {
            byte[] k = new byte[16];
            byte[] kb = key.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return new String(c.doFinal(Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
