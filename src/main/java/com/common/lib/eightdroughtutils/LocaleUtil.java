package com.common.lib.eightdroughtutils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;

import java.util.Locale;

/**
 * Languages as the SDK writes them: language and country joined by "_", e.g. "en_US", "zh_CN",
 * "zh_TW" (just the language when there is no country, e.g. "en").
 */
public class LocaleUtil {

    /**
     * Sets the configuration locale of the context to the language chosen in LanguagePrefs, or
     * to the system language when none is chosen.
     */
    public static void apply(Context context) {
        if (context == null) {
            return;
        }
        String language = LanguagePrefs.getLanguage(context);
        if (TextUtils.isEmpty(language)) {
            language = getSystemLanguage();
        }
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(toLocale(language));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * The language of the device settings.
     */
    public static String getSystemLanguage() {
        return toName(Resources.getSystem().getConfiguration().getLocales().get(0));
    }

    /**
     * The default locale of this process.
     */
    public static String getDefaultLanguage() {
        return toName(Locale.getDefault());
    }

    /**
     * The language the SDK shows: the one chosen in LanguagePrefs, else the system language.
     */
    public static String getLanguage() {
        String language = LanguagePrefs.getLanguage(DataStore.getInstance().getContext());
        if (TextUtils.isEmpty(language)) {
            language = getSystemLanguage();
        }
        return language;
    }

    /**
     * The locale the SDK's resources currently use (set by apply), else the process default.
     */
    public static String getLocale() {
        Context context = DataStore.getInstance().getContext();
        if (context != null) {
            return toName(context.getResources().getConfiguration().getLocales().get(0));
        }
        return toName(Locale.getDefault());
    }

    private static String toName(Locale locale) {
        if (locale == null) {
            return "";
        }
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    private static Locale toLocale(String language) {
        int split = language.indexOf('_');
        if (split < 0) {
            return new Locale(language);
        }
        return new Locale(language.substring(0, split), language.substring(split + 1));
    }
}
