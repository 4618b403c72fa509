package com.common.lib.eightdroughtwidget.giftbagwidget;

import android.content.Context;

/**
 * 隐藏的半圆窗口 of EightdRoughtRoundWindowManager; same view as DjzjSdkRoundWindowHideView.
 */
public class EightdRoughtSdkRoundWindowHideView extends DjzjSdkRoundWindowHideView {

    public EightdRoughtSdkRoundWindowHideView(Context context) {
        super(context);
    }
}
