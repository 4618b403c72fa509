/*
 * Turns a Facebook login result into a bind request. The access token is sent as id_token with
 * channel_id 2, together with the menu's token, user name and login channel.
 * FacebookBindResponseCallback handles the reply.
 */
package com.common.lib.eightdroughtsdk;

import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    /**
     * FacebookBindResponseCallback uses this field to reach the menu's context and to finish the
     * menu.
     */
    final EightdRoughtMenuActivity activity;

    FacebookLoginCallback(EightdRoughtMenuActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        String accessToken = loginResult.getAccessToken().getToken();
        Map<String, String> params = new HashMap<>();

        params.put("token",activity.userToken);
        params.put("id_token",accessToken);
        params.put("name",activity.userName);
        params.put("channel_id","2");
        params.put("login_channel",activity.loginChannel);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_BINDTHIRDUSER, params, new FacebookBindResponseCallback(this));

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }
}
