/*
 * A plain LinearLayout whose setVisibilityState just forwards to setVisibility, so callers can
 * show or hide this half-round window.
 */
package com.common.lib.eightdroughtwidget.giftbagwidget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 隐藏的半圆窗口
 */
public class DjzjSdkRoundWindowHideView extends LinearLayout {

    public DjzjSdkRoundWindowHideView(Context context) {
        super(context);
    }

    public void setVisibilityState(int visibility) {
        setVisibility(visibility);
    }
}
