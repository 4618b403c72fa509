/*
 * Posted by ActivateCallback after a failure, to re-send activation with the same listener and
 * activity.
 */
package com.common.lib;

class ActivateRetryTask implements Runnable {
    final ActivateCallback callback;

    ActivateRetryTask(ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.api.eightdroughtactive(callback.listener, callback.activity);
    }
}
