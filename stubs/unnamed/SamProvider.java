// Stand-in for the NXP MIFARE SDK's SAM provider (renamed SamProvider in the code; closed library): holds the host key store.
package unnamed;

public class SamProvider {
    private static final SamProvider INSTANCE = new SamProvider();
    private final KeyStore keyStore = new KeyStore();

    public static SamProvider getInstance() {
        return INSTANCE;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
}
