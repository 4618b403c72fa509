package com.common.lib.eightdroughtutils;

import android.content.Context;

public class ResourceUtil {

    /**
     * Same lookup as ResourceUtils.getResourceId with the type first; 0 when not found.
     */
    public static int getResourceId(Context context, String type, String name) {
        return ResourceUtils.getResourceId(context, name, type);
    }
}
