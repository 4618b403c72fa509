/*
 * A plain LinearLayout whose setVisibilityState just forwards to setVisibility, so callers can
 * show or hide the large window.
 */
package com.common.lib.eightdroughtwidget.giftbagwidget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 大悬浮窗
 */
public class DjzjSdkRoundWindowBigView extends LinearLayout {

    public DjzjSdkRoundWindowBigView(Context context) {
        super(context);
    }

    public void setVisibilityState(int visibility) {
        setVisibility(visibility);
    }
}
