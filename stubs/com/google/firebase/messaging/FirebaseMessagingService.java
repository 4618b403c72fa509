// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging):
// the service an app extends to hear about new tokens and incoming messages. No FCM connection exists
// here; as the real service does, it turns the intents it is started with into callbacks:
// action "com.google.firebase.MESSAGING_EVENT" with the message in the extras -> onMessageReceived
// (onDeletedMessages when extra "message_type" is "deleted_messages"), action
// "com.google.firebase.messaging.NEW_TOKEN" with extra "token" -> onNewToken. A test starts the app's
// service with such an intent (or calls the callbacks itself).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /** Called with a new registration token; the default does nothing. */
    public void onNewToken(String token) {
    }

    /** Called for each message that arrives; the default does nothing. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when FCM dropped pending messages; the default does nothing. */
    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    onDeletedMessages();
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
