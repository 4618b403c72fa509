package com.velvonex.sdk.service;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.fcm.IVelvonexFcm;
import com.velvonex.sdk.utils.Log;

/**
 * The FCM plugin, loaded by name by VelvonexFcmAdapter: turns on token generation, subscribes to
 * and unsubscribes from topics, and reports this device's push token to the SDK server
 * (firebase_log) after login.
 */
public class VelvonexFcmInit implements IVelvonexFcm {
    private Context mContext;

    /**
     * Token generation is turned on here, so a new token reaches VelvonexFcmService.onNewToken.
     */
    @Override
    public void initFcm(Context context) {
        mContext = context.getApplicationContext();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    @Override
    public void subFcmTheme(final String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d("subscribeToTopic " + topic + " success = " + task.isSuccessful());
            }
        });
    }

    @Override
    public void unSubFcmTheme(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d("unsubscribeFromTopic " + topic + " success = " + task.isSuccessful());
            }
        });
    }

    /**
     * Sends the current token and instance id, as VelvonexFcmService does for a new token; after
     * login the report carries the user. Before initFcm has run, the SDK's game context is used.
     */
    @Override
    public void sendFirebase() {
        final Context context = mContext != null ? mContext : VelvonexSDK.newInstance().getContext();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.d("getInstanceId failed" + task.getException());
                            return;
                        }
                        InstanceIdResult result = task.getResult();
                        VelvonexHttpHelper.sendFirebaseInfo(context, result.getToken(), result.getId(), new ApiCallBack<FacebookResult>() {
                            @Override
                            public void onFinished(int code, FacebookResult facebookResult) {
                                Log.d("sendFirebaseInfo code = " + code);
                            }
                        });
                    }
                });
    }
}
