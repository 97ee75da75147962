/*
 * Reads and changes the app's language. setLocale does nothing when the code is null, empty, or
 * equal to the current language from getCurrentLocale. Otherwise it sets the JVM default locale
 * and applies the new locale, through LocaleManager on API 34 and above or by updating the
 * resource configuration below that.
 */
package com.belravan.plugins.capacitor.googlepaysheet.util;

import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;

public class LocaleUtil {

    static String TAG = "LocaleUtil";

    public static void setLocale(Context context, String langCode) {
        // Only the language part is compared, so a code such as en-US never equals a current en
        // and is always reapplied.
        if (langCode == null || langCode.isEmpty() || getCurrentLocale(context).equals(langCode)) {
            Log.d(TAG, "Language non definito o uguale al corrente -> nessuna modifica necessaria");
            return;
        }

        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ (API 34)
            LocaleManager localeManager = context.getSystemService(LocaleManager.class);
            localeManager.setApplicationLocales(LocaleList.forLanguageTags(langCode));
        } else {
            // Android < 14
            Configuration config = new Configuration();
            config.setLocale(locale);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static String getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            LocaleManager localeManager = context.getSystemService(LocaleManager.class);
            LocaleList locales = localeManager.getApplicationLocales();
            // An empty app-specific list means no per-app language is set, so the method falls
            // back to the first locale of the resource configuration.
            if (!locales.isEmpty()) {
                return locales.get(0).getLanguage();
            }
        }
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

}
