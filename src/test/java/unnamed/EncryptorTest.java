package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

    private static String decrypt(byte[] cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PasswordCodec.digest(key.getBytes("UTF-8")), "AES"));
        return new String(cipher.doFinal(cipherText), "UTF-8");
    }

    @Test
    public void hashIsTheBase64OfTheMd5() {
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", Encryptor.hashString("abc"));
    }

    @Test
    public void paramsAreJoinedAndEncryptedWithTheDeviceCode() throws Exception {
        byte[] cipherText = Encryptor.encryptParams("13800000000", "20261215", "u1", "device-7");
        assertEquals("13800000000,20261215,u1", decrypt(cipherText, "device-7"));
        assertEquals("<a/>", decrypt(Encryptor.encrypt("<a/>", "u1"), "u1"));
        assertNull(Encryptor.encrypt("<a/>", null));
    }
}
