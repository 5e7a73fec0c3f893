package unnamed;

/** How the app's language is chosen: the user may change it, or it is fixed to English. */
public class LanguageConfig {
    public enum LanguageMode { LANGUAGE_MODIFIABLE, ENGLISH_ONLY }

    public static LanguageMode languageMode = LanguageMode.LANGUAGE_MODIFIABLE;
}
