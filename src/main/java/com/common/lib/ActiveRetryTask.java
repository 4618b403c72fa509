/*
 * When the posted delay ends, re-sends the value-based activation with the callback's value and
 * listener.
 */
package com.common.lib;

class ActiveRetryTask implements Runnable {
    final ActiveCallback callback;

    ActiveRetryTask(ActiveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.api.eightdroughtactive(callback.value, callback.listener);
    }
}
