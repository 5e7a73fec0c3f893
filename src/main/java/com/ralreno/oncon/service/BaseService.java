/*
 * Base class for the app's services that sets the locale of the context each service is attached
 * to.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import unnamed.LanguageConfig;
import unnamed.LocaleHelper;

public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced only on Android N and later. In LANGUAGE_MODIFIABLE mode,
        // when isFollowSysLanguage is true, the saved language is split by splitLocale into the
        // two arguments setLanguage takes; otherwise the context comes from
        // applySavedLanguageContext. ENGLISH_ONLY passes the parts of "en_US" instead. Older
        // versions keep newBase unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (LanguageConfig.languageMode == LanguageConfig.LanguageMode.LANGUAGE_MODIFIABLE) {
                if (LocaleHelper.isFollowSysLanguage(newBase)) {
                    String[] savedLanguage = LocaleHelper.splitLocale(LocaleHelper.getSavedLanguage(newBase));
                    super.attachBaseContext(LocaleHelper.setLanguage(newBase, savedLanguage[0], savedLanguage[1]));
                } else {
                    super.attachBaseContext(LocaleHelper.applySavedLanguageContext(newBase));
                }
            } else if (LanguageConfig.languageMode == LanguageConfig.LanguageMode.ENGLISH_ONLY) {
                String[] savedLanguage = LocaleHelper.splitLocale("en_US");
                super.attachBaseContext(LocaleHelper.setLanguage(newBase, savedLanguage[0], savedLanguage[1]));
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
