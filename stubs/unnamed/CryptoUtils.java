// Stand-in for the Alipay security SDK's config cipher (renamed CryptoUtils in the code): AES/CBC of UTF-8 text, Base64 out.
package unnamed;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	private static final String KEY = "apmobilesecuritysdk.config";

	public static String getKey() {
		return KEY;
	}

	public static String encrypt(String key, String value) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes("UTF-8")));
	}

	public static String decrypt(String key, String value) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(value)), "UTF-8");
	}

	/** The AES key is the MD5 of the key text, the IV its first 16 bytes of SHA-256. */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		byte[] iv = new byte[16];
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 0, iv, 0, 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return c;
	}
}
