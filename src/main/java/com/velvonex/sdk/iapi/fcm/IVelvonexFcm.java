/*
 * Firebase Cloud Messaging hooks: set up, subscribe to or unsubscribe from a topic, and send.
 */
package com.velvonex.sdk.iapi.fcm;

import android.content.Context;

public interface IVelvonexFcm {

    void initFcm(Context context);

    void subFcmTheme(String topic);

    void unSubFcmTheme(String topic);

    void sendFirebase();

}
