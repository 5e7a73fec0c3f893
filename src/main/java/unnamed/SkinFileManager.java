package unnamed;

/** Where the downloaded skin is cached (CacheStore key of the SkinConfig). */
public class SkinFileManager {
    public static final String CONFIG_KEY = "skin_config";
}
