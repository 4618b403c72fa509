/*
 * Obtains the Firebase Instance ID token and posts it to the server together with the SDK token.
 * Play services are first made available through the Activity and auto-init of Firebase Messaging
 * is switched on. The token request completes asynchronously, so the upload happens inside the
 * completion listener after this method has returned.
 */
package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.content.Context;

import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.Constant;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

public class FirebaseUtils {

    public static void uploadFirebaseToken(final Context context, final String sdkToken) {
        Logger.error("FirebaseUtil", "getFirebaseToken:" + "sdktoken   --- > ***");

        // The try only covers the synchronous setup, such as the Activity cast and the listener
        // registration; exceptions raised later inside the listener or the HTTP callback are not
        // caught here.
        try {
            new GoogleApiAvailability().
                    makeGooglePlayServicesAvailable((Activity) context);
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed token task ends silently, with no upload and no retry.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            String firebaseToken = task.getResult().getToken();
                            // This map holds only the two tokens; the common parameters from
                            // WebUrlBuilder used by the other requests are not added.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("token", sdkToken);
                            map.put("firebase_token", firebaseToken);
                            EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_FIREBASE_UPPUSHDATA, map, new EightdRoughtCallBackUtil.CallBackStringWarp() {
                                @Override
                                public void onFailureData(int failureCode, String errorReason) {
                                    Logger.error("请求结果", errorReason);
                                    ToastUtil.showToast(context);
                                }

                                @Override
                                public void onResponseData(String response) {
                                    Logger.error("请求结果", response);
                                }
                            });

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
