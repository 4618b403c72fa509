/*
 * Declares Facebook social actions on top of IAction: invitable-friend lookup, invites and two
 * share overloads, plus redeclared IAction hooks for the request code, request-code filtering,
 * activity results and the game context. Each social result arrives through an ApiCallBack of
 * FacebookResult.
 */
package com.velvonex.sdk.iapi.social;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;

import java.util.ArrayList;

public interface IFacebookSocialAction extends IAction {

    @Override
    int getActionRequestCode();

    @Override
    boolean isHandleActivityResult(int requestCode);

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack);

    void inviteFriend(String title, String message, ArrayList<String> friends, ApiCallBack<FacebookResult> apiCallBack);

    @Override
    void setGameContext(Context context);

    @Override
    Context getGameContext();

    /**
     * Deprecated four-field share; the overload below takes only a message.
     */
    @Deprecated
    void share(String title, String description, String link, String imageLink, ApiCallBack<FacebookResult> apiCallBack);

    void share(String message, ApiCallBack<FacebookResult> apiCallBack);
}
