// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging):
// the service an app extends to hear about new tokens. No messages arrive here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with a new registration token; the default does nothing. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
