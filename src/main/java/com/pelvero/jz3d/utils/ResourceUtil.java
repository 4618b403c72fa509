/*
 * Thin wrappers that each pass one resource type name ("color", "drawable" or "string") to
 * ResourceUtils.getResourceId, so callers can look up an id by name without spelling out the type.
 */
package com.pelvero.jz3d.utils;

import android.content.Context;

import com.common.lib.eightdroughtutils.ResourceUtils;

/**
 * @brief 按名字取应用包里的资源 id，找不到时为 0
 */
public class ResourceUtil {

    public static int getColorId(Context context, String name) {
        return ResourceUtils.getResourceId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return ResourceUtils.getResourceId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return ResourceUtils.getResourceId(context, name, "string");
    }
}
