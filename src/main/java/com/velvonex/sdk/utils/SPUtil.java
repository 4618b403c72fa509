/*
 * Static wrappers that read and write string and primitive values in named, app-private
 * SharedPreferences files. Each save overload pairs keys with values by index in one Editor and
 * commits synchronously. The single-key overloads wrap their arguments in one-element arrays and
 * delegate. Each read opens the file by name and returns a fixed default for a missing key.
 * Callers pass the file name, for which two constants are provided.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    /**
     * StringUtil reads the account_action key from this file to choose a regional build.
     */
    public static final String VELVONEX_FILE = "velvonex_file";
    public static final String VELVONEX_ODER_FILE = "velvonex_oder_file";

    /**
     * Reassigned by every getter before use, so it carries no state from one call to the next.
     */
    private static SharedPreferences sharedPreferences = null;

    private static SharedPreferences getSharedPreferences(Context context, String file) {
        // MODE_PRIVATE limits the file to this app. Android caches SharedPreferences instances per
        // name, so repeated lookups do not reread the file.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context, String file) {
        return getSharedPreferences(context, file).edit();
    }

    /**
     * Writes keyArray[i] to valuesArray[i] in one batch. valuesArray must be at least as long as
     * keyArray; otherwise an ArrayIndexOutOfBoundsException is thrown before commit and nothing is
     * written. Extra values are ignored.
     */
    public static void saveToSharedPreferences(Context context, String[] keyArray, String[] valuesArray, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String strKey : keyArray) {
            editor.putString(strKey, valuesArray[i++]);
        }
        // commit blocks until the write is done; its boolean result is not checked.
        editor.commit();
    }


    /**
     * Single-key form; the int, long, float and boolean overloads below follow the same
     * wrap-and-delegate pattern.
     */
    public static void saveToSharedPreferences(Context context, String key, String values, String file) {
        String[] keyArray = {key};
        String[] valuesArray = {values};
        saveToSharedPreferences(context, keyArray, valuesArray, file);
    }

    /**
     * Same index pairing and length rule as the String version, using putInt.
     */
    public static void saveToSharedPreferences(Context context, String[] keyArray, int[] valuesArray, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String strKey : keyArray) {
            editor.putInt(strKey, valuesArray[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, int values, String file) {
        String[] keyArray = {key};
        int[] valuesArray = {values};
        saveToSharedPreferences(context, keyArray, valuesArray, file);
    }

    public static void saveToSharedPreferences(Context context, String[] keyArray, long[] valuesArray, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String strKey : keyArray) {
            editor.putLong(strKey, valuesArray[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, long values, String file) {
        String[] keyArray = {key};
        long[] valuesArray = {values};
        saveToSharedPreferences(context, keyArray, valuesArray, file);
    }

    public static void saveToSharedPreferences(Context context, String[] keyArray, float[] valuesArray, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String strKey : keyArray) {
            editor.putFloat(strKey, valuesArray[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, float values, String file) {
        String[] keyArray = {key};
        float[] valuesArray = {values};
        saveToSharedPreferences(context, keyArray, valuesArray, file);
    }

    public static void saveToSharedPreferences(Context context, String[] keyArray, boolean[] valuesArray, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String strKey : keyArray) {
            editor.putBoolean(strKey, valuesArray[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, boolean values, String file) {
        String[] keyArray = {key};
        boolean[] valuesArray = {values};
        saveToSharedPreferences(context, keyArray, valuesArray, file);
    }

    /**
     * Returns an array the same length as keyArray, holding "" for each missing key; an empty
     * keyArray gives an empty array.
     */
    public static String[] getStringFromSharedPreferences(Context context, String[] keyArray, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        String[] values = new String[keyArray.length];
        for (String strKey : keyArray) {
            values[i++] = sharedPreferences.getString(strKey, "");
        }
        return values;
    }

    public static String getStringFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Missing keys read as -1, so a stored -1 cannot be told apart from an absent key.
     */
    public static int[] getIntFromSharedPreferences(Context context, String[] keyArray, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        int[] values = new int[keyArray.length];
        for (String strKey : keyArray) {
            values[i++] = sharedPreferences.getInt(strKey, -1);
        }
        return values;
    }

    public static int getIntFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * In the array form, missing keys read as -1L.
     */
    public static long[] getLongFromSharedPreferences(Context context, String[] keyArray, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        long[] values = new long[keyArray.length];
        for (String strKey : keyArray) {
            values[i++] = sharedPreferences.getLong(strKey, -1L);
        }
        return values;
    }

    public static long getLongFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        // Unlike the array form, a missing key here reads as 0L.
        return sharedPreferences.getLong(key, 0L);
    }

    public static float[] getFloatFromSharedPreferences(Context context, String[] keyArray, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        float[] values = new float[keyArray.length];
        for (String strKey : keyArray) {
            // Missing keys read as -1f.
            values[i++] = sharedPreferences.getFloat(strKey, -1f);
        }
        return values;
    }

    public static float getFloatFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getFloat(key, -1f);
    }

    public static boolean[] getBooleanFromSharedPreferences(Context context, String[] keyArray, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        boolean[] values = new boolean[keyArray.length];
        for (String strKey : keyArray) {
            // Missing keys read as false.
            values[i++] = sharedPreferences.getBoolean(strKey, false);
        }
        return values;
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key, String file) {
        // Delegates with false as the default value.
        return getBooleanFromSharedPreferences(context, key, file, false);
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key, String file, boolean defaultValue) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void removeValueFromSharedPreferences(Context context, String key, String file) {
        // Removing an absent key still commits and leaves the file unchanged.
        getEditor(context, file).remove(key).commit();
    }

}
