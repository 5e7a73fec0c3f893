/*
 * Keeps the app's language choice in the default SharedPreferences and applies it to a Context.
 * defaultLanguage holds the last explicit "lang_country" pair, written by applyLocale whenever
 * neither part is "Default". followSysLanguage, true when unset, says whether to follow the
 * system, and LANGUAGE_CHANGED records whether a new system language differs from the saved pair.
 * setLanguage chooses the pair from LanguageConfig's mode and that flag, and applyLocale updates
 * the Context on either API path.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Falls back to "Default_Default", which applyLocale neither saves nor applies, so with
     * nothing saved the Context keeps its locale.
     */
    public static Context applySavedLanguageContext(Context context) {
        String savedLanguage = LocaleHelper.getDefaultLanguage(context, "Default", "Default");
        String[] defaultLocale = LocaleHelper.splitLocale(savedLanguage);

        return LocaleHelper.applyLocale(context, defaultLocale[0], defaultLocale[1]);
    }

    /**
     * ENGLISH_ONLY applies the requested pair directly. When following the system,
     * LANGUAGE_CHANGED becomes true only if a real pair is saved and differs from the new one:
     * saved "en_US" with ("zh","CN") gives true, while saved "Default_Default" gives false.
     * Otherwise the saved manual pair wins and the arguments are ignored.
     */
    public static Context setLanguage(Context context, String newLanguage, String newCountry) {
        Context ret;
        String savedLanguage = LocaleHelper.getDefaultLanguage(context, "", "");
        String[] savedLocale = LocaleHelper.splitLocale(savedLanguage);

        if (LanguageConfig.languageMode == LanguageConfig.LanguageMode.ENGLISH_ONLY) {
            // 强制模式：不受上次更新的影响
            ret = LocaleHelper.applyLocale(context, newLanguage, newCountry);
        } else if (LocaleHelper.isFollowSysLanguage(context)) {
            // 跟随系统语言模式
            if ("Default".equals(savedLocale[0]) || "Default".equals(savedLocale[1])) {
                LocaleHelper.saveLanguageChanged(context, false);
            } else if (savedLocale[0].equals(newLanguage) && savedLocale[1].equals(newCountry)) {
                LocaleHelper.saveLanguageChanged(context, false);
            } else {
                LocaleHelper.saveLanguageChanged(context, true);
            }

            ret = LocaleHelper.applyLocale(context, newLanguage, newCountry);
        } else {
            // 只受手动设置的影响
            ret = LocaleHelper.applyLocale(context, savedLocale[0], savedLocale[1]);
        }

        return ret;
    }

    /**
     * Example: "zh_CN" gives {"zh","CN"}; a value without "_" gives one element, so callers
     * reading index 1 throw ArrayIndexOutOfBoundsException.
     */
    public static String[] splitLocale(String savedLanguage) {
        return savedLanguage.split("_");
    }

    /**
     * Returns "lang_country": defaultLanguage falling back to "en_US" in ENGLISH_ONLY mode, the
     * stored system language, possibly "", when following the system, and otherwise
     * defaultLanguage falling back to "Default_Default".
     */
    public static String getLanguageCode(Context context) {
        String languageCode = "";
        if (LanguageConfig.languageMode == LanguageConfig.LanguageMode.ENGLISH_ONLY) {
            // 强制模式：不需要考虑语言
            languageCode = LocaleHelper.getDefaultLanguage(context, "en", "US");
        } else if (LocaleHelper.isFollowSysLanguage(context)) {
            languageCode = LocaleHelper.getSavedLanguage(context);
        } else {
            languageCode = LocaleHelper.getDefaultLanguage(context, "", "");
        }

        return languageCode;
    }

    public static String getSavedLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("current_sys_language", "");
    }

    /**
     * Stored under current_sys_language, the key getSavedLanguage reads.
     */
    public static void saveSystemLanguage(Context context, String lang, String country) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String current_sys_language = lang + "_" + country;
        editor.putString("current_sys_language", current_sys_language).apply();
    }

    /**
     * Saves the pair before applying it so applySavedLanguageContext finds it later. A pair with a
     * "Default" part is neither saved nor applied.
     */
    public static Context applyLocale(Context context, String language, String country) {
        if (!language.equals("Default") && !country.equals("Default")) {
            LocaleHelper.saveDefaultLanguage(context, language, country);
        }

        Context ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ret = LocaleHelper.applyLocaleNewApi(context, language, country);
        } else {
            ret = LocaleHelper.applyLocaleLegacy(context, language, country);
        }

        return ret;
    }

    /**
     * Example: ("en","US") returns "en_US" when nothing is saved; if either part is empty, the
     * fallback is "Default_Default".
     */
    private static String getDefaultLanguage(Context context, String defLanguage, String defCountry) {
        String ret = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 如果不需要fallback,传进来的参数都是空的，就把“Default_Default”当作默认值
        if (!TextUtils.isEmpty(defLanguage) && !TextUtils.isEmpty(defCountry)) {
            ret = prefs.getString("defaultLanguage", defLanguage + "_" + defCountry);
        } else {
            ret = prefs.getString("defaultLanguage", "Default_Default");
        }

        return ret;
    }

    private static void saveDefaultLanguage(Context context, String language, String country) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String defaultLanguage = language + "_" + country;
        editor.putString("defaultLanguage", defaultLanguage).apply();
    }

    public static void saveFollowSysLanguage(Context context, boolean follow){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("followSysLanguage", follow).apply();
    }

    public static boolean isFollowSysLanguage(Context context) {
        // Unset means true, so a fresh install follows the system language until
        // saveFollowSysLanguage(false) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("followSysLanguage", true);
    }

    public static void saveLanguageChanged(Context context, boolean changed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("LANGUAGE_CHANGED", changed).apply();
    }

    public static boolean isLanguageChanged(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LANGUAGE_CHANGED", false);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context applyLocaleNewApi(Context context, String language, String country) {
        Configuration configuration = context.getResources().getConfiguration();
        if (!language.equals("Default") && !country.equals("Default")) {
            Locale newLocale = new Locale(language, country);
            Locale.setDefault(newLocale);
            configuration.setLocale(newLocale);
            configuration.setLayoutDirection(newLocale);
        }
        return context.createConfigurationContext(configuration);
    }

    /**
     * Before API 24 the existing Resources are updated in place and the same Context is returned;
     * setLayoutDirection exists only from API 17.
     */
    private static Context applyLocaleLegacy(Context context, String language, String country) {
        if (!language.equals("Default") && !country.equals("Default")) {
            Locale newLocale = new Locale(language, country);
            Locale.setDefault(newLocale);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = newLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLayoutDirection(newLocale);
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }
}
