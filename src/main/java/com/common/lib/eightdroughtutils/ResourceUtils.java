/*
 * Looks up a resource id by name and type in the app's own package, returning 0 when none matches.
 */
package com.common.lib.eightdroughtutils;

import android.content.Context;

public class ResourceUtils {

    public static int getResourceId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id;
    }
}
