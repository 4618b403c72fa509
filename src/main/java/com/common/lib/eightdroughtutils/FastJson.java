package com.common.lib.eightdroughtutils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON through Gson: the bean field names are the JSON keys.
 */
public class FastJson {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for null, empty or malformed text.
     */
    public static <T> T pareseObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            L.e("FastJson", "pareseObject " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
