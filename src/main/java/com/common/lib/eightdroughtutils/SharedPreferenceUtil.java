package com.common.lib.eightdroughtutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * All SDK preferences live in one file. Values keep their own type (String, Integer, Long, Boolean,
 * Float); the saved accounts are kept as a JSON list under their key.
 */
public class SharedPreferenceUtil {

    private static final String PREFS_NAME = "eightdrought_sdk_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Returns the stored value read as the type of def (String, Integer, Long, Boolean or Float),
     * or def when the key is missing or was stored with another type.
     */
    public static Object getPreference(Context context, String key, Object def) {
        if (context == null) {
            return def;
        }
        SharedPreferences sp = getPrefs(context);
        if (!sp.contains(key)) {
            return def;
        }
        try {
            if (def instanceof Integer) {
                return sp.getInt(key, (Integer) def);
            } else if (def instanceof Long) {
                return sp.getLong(key, (Long) def);
            } else if (def instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) def);
            } else if (def instanceof Float) {
                return sp.getFloat(key, (Float) def);
            } else if (def instanceof String) {
                return sp.getString(key, (String) def);
            }
            return sp.getAll().get(key);
        } catch (ClassCastException e) {
            L.e("SharedPreferenceUtil", key + " is stored with another type");
            return def;
        }
    }

    public static void putSelectBean(Context context, List<EightdRoughtSelectPhone> phoneList, String key) {
        if (context == null) {
            return;
        }
        String json = new Gson().toJson(phoneList);
        getPrefs(context).edit().putString(key, json).apply();
    }

    /**
     * Returns a new list each call (an empty one when nothing is stored), so callers can change it.
     */
    public static List<EightdRoughtSelectPhone> getSelectBean(Context context, String key) {
        List<EightdRoughtSelectPhone> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        String json = getPrefs(context).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            Type type = new TypeToken<ArrayList<EightdRoughtSelectPhone>>() {
            }.getType();
            List<EightdRoughtSelectPhone> stored = new Gson().fromJson(json, type);
            if (stored != null) {
                list = stored;
            }
        } catch (Exception e) {
            L.e("SharedPreferenceUtil", "getSelectBean: " + e.toString());
        }
        return list;
    }
}
