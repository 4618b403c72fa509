package com.common.lib.eightdroughtwidget.giftbagwidget;

import android.content.Context;

/**
 * 大悬浮窗 of EightdRoughtRoundWindowManager; same view as DjzjSdkRoundWindowBigView.
 */
public class EightdRoughtSdkRoundWindowBigView extends DjzjSdkRoundWindowBigView {

    public EightdRoughtSdkRoundWindowBigView(Context context) {
        super(context);
    }
}
