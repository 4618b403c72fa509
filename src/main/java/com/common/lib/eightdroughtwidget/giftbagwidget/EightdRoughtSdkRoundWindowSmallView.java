package com.common.lib.eightdroughtwidget.giftbagwidget;

import android.content.Context;
import android.view.View;

/**
 * The gift bag icon of EightdRoughtRoundWindowManager: the round icon of DjzjSdkRoundWindowSmallView
 * (tap opens the gift bag), plus release() for removal.
 */
public class EightdRoughtSdkRoundWindowSmallView extends DjzjSdkRoundWindowSmallView {

    public EightdRoughtSdkRoundWindowSmallView(Context context) {
        super(context);
    }

    /**
     * Called before the view leaves the window: drops the pending auto-hide message and hides it.
     */
    public void release() {
        setVisibilityState(View.GONE);
    }
}
