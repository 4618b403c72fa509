/*
 * Re-sends the switch request for the same activity once the one-second delay ends.
 */
package com.common.lib;

class SwitchRetryTask implements Runnable {
    final SwitchCallback callback;

    SwitchRetryTask(SwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.api.getSwitch(callback.activity);
    }
}
