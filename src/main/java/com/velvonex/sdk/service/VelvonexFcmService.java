/*
 * Receives Firebase Cloud Messaging callbacks for the SDK. Incoming messages are only logged, and
 * data messages that carry the AppsFlyer uninstall key are told apart from ordinary ones. A new
 * token is first given to AppsFlyer. It is then reported to the SDK server together with the
 * Firebase instance id, but only after an asynchronous instance-id lookup succeeds. A failed
 * lookup is logged, and that token is not sent.
 */
package com.velvonex.sdk.service;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.permission.util.DialogUtil;
import com.velvonex.sdk.utils.Log;

public class VelvonexFcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("onMessageReceived: " + remoteMessage.getFrom());
        // A message can carry a data payload, a notification, or both, so the two are checked
        // separately rather than with else.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Message data payload: " + remoteMessage.getData());

            // The key is matched exactly as written here. In both branches the message is only
            // logged; nothing else is done with it.
            if(remoteMessage.getData().get("af-uinstall-tracking") != null){

                Log.d("Uninstall check by AppsFlyer");
            }else{
                Log.d("Normal notification");
            }
        }
        // For messages that carry only data, getNotification returns null, so this guard avoids a
        // NullPointerException.
        if (remoteMessage.getNotification() != null) {
            Log.d("onMessageReceived Body: " + remoteMessage.getNotification().getBody()+"--title:"+remoteMessage.getNotification().getTitle());
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("FirebaseToken:" + token);
        // Passing the new token to AppsFlyer lets its uninstall measurement reach this device
        // through the current token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        sendRegistrationToServer(token);

    }

    private void sendRegistrationToServer(final String token) {
        // The lookup completes asynchronously. The token is captured as a final parameter so that
        // the listener can send it with the id later.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure, the exception is logged and the server never learns this
                        // token until the next onNewToken.
                        if (!task.isSuccessful()) {
                            Log.d("getInstanceId failed" + task.getException());
                            return;
                        }

                        String instanceId = task.getResult().getId();

                        String msg = "FirebaseInstancetoken:" + token + "--FirebaseInstanceid:" + instanceId;
                        Log.d(msg);
                        // The callback body is empty, so the server's status code and result are
                        // ignored and no retry happens.
                        VelvonexHttpHelper.sendFirebaseInfo(VelvonexFcmService.this, token, instanceId, new ApiCallBack<FacebookResult>() {
                            @Override
                            public void onFinished(int statusCode, FacebookResult facebookResult) {

                            }
                        });
                    }
                });
    }

    /**
     * Shows a yes/no dialog with the given title and message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(final String messageBody, final String title) {
        try {
            // The dialog must be created on the main thread, because a service callback does not
            // run on it. Both buttons do nothing, and any exception while posting is logged rather
            // than thrown.
            VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().showYesOrNoDialog(VelvonexSDK.newInstance().getContext(), title,
                            messageBody, new DialogUtil.OnDialogClickListener() {
                                @Override
                                public void confirm() {
                                }

                                @Override
                                public void quit() {
                                }
                            });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("sendNotification error " + e.getMessage());
        }
    }
}
