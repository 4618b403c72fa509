/*
 * Loads an IVelvonexFcm implementation by class name and forwards FCM calls to it when loading
 * succeeded. Construction only creates the instance; initFcm is a separate call the caller must
 * make. If loading fails the field stays null and each forwarding call does nothing.
 */
package com.velvonex.sdk.adpater;

import android.content.Context;

import com.velvonex.sdk.iapi.fcm.IVelvonexFcm;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

/**
 * Function Description: Velvonex FCM adapter class，hide the protocol in com.velvonex.sdk.iapi.fcm
 */
public class VelvonexFcmAdapter {
    /**
     * Stays null if the class cannot be loaded, instantiated or cast; every forwarding method
     * checks it.
     */
    private IVelvonexFcm iVelvonexFcm;

    public VelvonexFcmAdapter() {
        try {
            Class<?> clz = Class.forName("com.velvonex.sdk.service.VelvonexFcmInit");
            iVelvonexFcm = (IVelvonexFcm) clz.newInstance();
        } catch (Exception e) {
            Log.e("VelvonexFcmAdapter error " + e);
            e.printStackTrace();
        }
    }

    public void initFcm(Context context) {
        // Unlike the other forwarding methods this has no try/catch, so an exception thrown by
        // initFcm reaches the caller.
        if (iVelvonexFcm != null) {
            iVelvonexFcm.initFcm(context);
        }
    }

    public void setFcmActivity(Context context, String activity) {
        // Stores the activity name in the shared "velvonex_file" preferences under "fcm_activity"
        // and does not touch the FCM implementation.
        SPUtil.saveToSharedPreferences(context, "fcm_activity", activity, "velvonex_file");
    }

    public void subFcmTheme(String topic) {
        try {
            if (iVelvonexFcm != null) {
                iVelvonexFcm.subFcmTheme(topic);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void unSubFcmTheme(String topic) {
        try {
            if (iVelvonexFcm != null) {
                iVelvonexFcm.unSubFcmTheme(topic);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendFirebase() {
        try {
            if (iVelvonexFcm != null) {
                iVelvonexFcm.sendFirebase();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
