/*
 * Big floating window whose static showing flag blocks tap-to-menu on the small window.
 */
package com.common.lib.eightdroughtwidget;

import android.widget.LinearLayout;

/**
 * 大悬浮窗
 */
public class EightdRoughtloatWindowBigView extends LinearLayout {

    public static boolean showing=false;

    protected EightdRoughtloatWindowBigView() {
        super(null);
    }
}
