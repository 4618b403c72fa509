/*
 * Declares a Kakao share action on top of IAction, redeclaring its request-code, activity-result
 * and context hooks; sharing takes a template id and reports a String through ApiCallBack.
 */
package com.velvonex.sdk.iapi.social;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

public interface IKakaoSocialAction extends IAction {

    @Override
    int getActionRequestCode();

    @Override
    boolean isHandleActivityResult(int requestCode);

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    void setGameContext(Context context);

    @Override
    Context getGameContext();

    void shareKaKaoCustomLine(Context ctx, String templateId, ApiCallBack<String> apiCallBack);

}
