// Stand-in for the NXP MIFARE SDK's key types (renamed KeyType in the code; closed library).
package unnamed;

public enum KeyType {
    KEYSTORE_KEY_TYPE_DES,
    KEYSTORE_KEY_TYPE_2K3DES,
    KEYSTORE_KEY_TYPE_3K3DES,
    KEYSTORE_KEY_TYPE_AES128,
    KEYSTORE_KEY_TYPE_AES192,
    KEYSTORE_KEY_TYPE_AES256,
    KEYSTORE_KEY_TYPE_INVALID
}
