/*
 * Listener for game resume and window focus-change events.
 */
package com.velvonex.sdk.iapi.callback;

public interface GameStatusCallback {

    void onResume();

    void onWindowFocusChanged(boolean hasFocus);

}
