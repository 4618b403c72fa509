package com.common.lib;

import android.content.Context;

import com.common.lib.eightdroughtutils.SharedPreferenceUtil;

/**
 * The language the player chose in the SDK ("zh_CN", "zh_TW", "en", ...), kept in the SDK
 * preferences. Empty when none was chosen.
 */
public class LanguagePrefs {

    private static final String KEY_LANGUAGE = "language";

    public static String getLanguage(Context context) {
        return (String) SharedPreferenceUtil.getPreference(context, KEY_LANGUAGE, "");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreferenceUtil.savePreference(context, KEY_LANGUAGE, language == null ? "" : language);
    }
}
