/*
 * Looks up resource ids by name in the app's own package, for drawables, view ids, layouts and
 * strings.
 */
package com.common.lib.eightdroughtutils;

import android.content.Context;

public class ResourceIds {

    /**
     * 返回drawable资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getDrawableId(Context context, String resName) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers should
        // check for 0 before using the id.
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String viewName) {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String viewName) {
        return context.getResources().getIdentifier(viewName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String viewName) {
        return context.getResources().getIdentifier(viewName, "string", context.getPackageName());
    }
}
