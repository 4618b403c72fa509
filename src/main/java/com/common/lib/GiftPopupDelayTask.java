/*
 * Runs once the after_hide delay set by GiftInfoCallback ends, and resets the round gift window
 * using the activity held by that callback.
 */
package com.common.lib;

import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtRoundWindowManager;

class GiftPopupDelayTask implements Runnable {
    final GiftInfoCallback callback;

    GiftPopupDelayTask(GiftInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        EightdRoughtRoundWindowManager.getInstance().reset(callback.activity);
    }
}
