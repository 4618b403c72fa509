/*
 * Wraps BaseCommonApi for login use: the constructor sets up Google auth with the given context,
 * and every override passes its arguments straight to the superclass. The floating view, Google
 * login, Facebook login, Facebook result forwarding and Facebook token sign-in all behave exactly
 * as inherited.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.lib.BaseCommonApi;
import com.common.lib.eightdroughtlistener.AppLoginListener;
import com.common.lib.eightdroughtlistener.FaceBookLoginListener;

public class CommonLoginApi extends BaseCommonApi {

    /**
     * initGoogleAuth runs during construction, so it has completed before any login method can be
     * called on this object.
     */
    public CommonLoginApi(Context context) {
        initGoogleAuth(context);
    }


    @Override
    public void eightdroughtshowFloatView(Context context) {
        super.eightdroughtshowFloatView(context);
    }

    @Override
    public void initGoogleLogin(Context context) {
        super.initGoogleLogin(context);
    }

    @Override
    public void onFacebookResult(int requestCode, int resultCode, Intent data) {
        super.onFacebookResult(requestCode, resultCode, data);
    }

    @Override
    public void facebookLogin(Activity activity, FaceBookLoginListener faceBookLoginListener) {
        super.facebookLogin(activity, faceBookLoginListener);
    }

    @Override
    public void fbTokenSign(AppLoginListener appLoginListener, String channelId, String password) {
        super.fbTokenSign(appLoginListener, channelId, password);
    }

    @Override
    public void googleLogin(Activity mActivity) {
        super.googleLogin(mActivity);
    }


}
