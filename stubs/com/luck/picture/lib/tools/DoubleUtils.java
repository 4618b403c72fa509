// Stand-in for PictureSelector 2.x's com.luck.picture.lib.tools.DoubleUtils (the picture selector
// library, not served by the registry): only isFastDoubleClick, which
// com/velvonex/customer/IconAdapter calls before opening a preview.
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public final class DoubleUtils {

    /** Two calls closer together than this (ms) count as one double tap. */
    private static final long TIME = 800;

    private static long lastClickTime = -TIME;

    private DoubleUtils() {
    }

    /**
     * True when the previous call was less than TIME ago, so the caller ignores this tap; every
     * call that returns false starts a new interval. A clock that went backwards (a new test's
     * clock) counts as no recent call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long gap = now - lastClickTime;
        if (gap >= 0 && gap < TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
