/*
 * Wraps the Facebook SDK's share dialog, game request dialog and Graph API behind one shared
 * instance, and reports every outcome through an ApiCallBack with a numeric status code. For
 * sharing, 300 means success, 301 means cancel and 302 means failure; 306 and 307 are the success
 * and failure codes for the friend list, and 308 and 309 are those for invites. setGameContext
 * must be given an Activity before share or inviteFriend runs, because both cast the stored
 * context to Activity to build their dialog. Each dialog registers its callback on one lazily
 * created CallbackManager under request code 1. The host must forward its onActivityResult here,
 * or those callbacks never fire.
 */
package com.velvonex.sdk.facebooksocial.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velvonex.sdk.common.ErrorInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSocialAction implements IFacebookSocialAction {

    /**
     * Created on the first getInstance call and reused afterwards, so the context and
     * CallbackManager persist across calls.
     */
    private static FacebookSocialAction mInstance;
    /**
     * Holds whatever setGameContext stored; share and inviteFriend cast it to Activity, so it must
     * be an Activity by then.
     */
    private Context mContext;
    /**
     * Shared by every dialog and by onActivityResult, so the results that onActivityResult
     * forwards reach the callbacks the dialogs registered.
     */
    private CallbackManager mCallbackManager;

    /**
     * Passed to each registerCallback call; onActivityResult forwards only results that carry this
     * code.
     */
    public static final int FACEBOOK_SOCIAL_REQUEST_CODE = 0x1;
    private String requestId;


    /**
     * Private so that instances come only from getInstance.
     */
    private FacebookSocialAction() {
    }

    /**
     * The log call runs only when the instance is first built.
     */
    public static FacebookSocialAction getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSocialAction();
            Log.d("facebook_social:5.0.0");
        }
        return mInstance;
    }

    /**
     * Safe to call repeatedly: it creates the manager once, and later calls keep the same one, so
     * earlier registrations stay attached.
     */
    private void initFacebook() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * facebook 分享
     *
     * @param contentTitle       分享的内容标题
     * @param contentUrl         需要分享的内容网页地址，必填
     * @param contentDescription 内容描述
     * @param imageUrl           图片网页地址
     * @param apiCallBack        结果回调
     */
    @Override
    public void share(String contentTitle, String contentDescription, String contentUrl, String imageUrl, final ApiCallBack<FacebookResult> apiCallBack) {
        // A null or empty URL is rejected with 302 and an error message before any dialog is
        // built; apiCallBack itself must not be null.
        if (contentUrl == null || contentUrl.equals("")) {
            apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("contentUrl 不能为空"))));
            return;
        }

        // If the SDK cannot show a link share dialog, the caller gets 302 with a null result,
        // carrying no error text.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            initFacebook();
            ShareDialog shareDialog = new ShareDialog((Activity)mContext);
            // This callback fires only after the host forwards the dialog's activity result with
            // request code 1 to onActivityResult.
            shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("FacebookSocialAction share onSuccess");
                    // Success and cancel pass a null result; only errors carry an ErrorInfo JSON.
                    apiCallBack.onFinished(300, null);
                }

                @Override
                public void onCancel() {
                    Log.d("FacebookSocialAction share onCancel");
                    apiCallBack.onFinished(301, null);
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    Log.d("FacebookSocialAction share onError");
                    apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo(error.toString()))));
                }
            }, FACEBOOK_SOCIAL_REQUEST_CODE);

            // Optional fields are set only when non-empty; for example, title "" and imageUrl null
            // produce content holding just the URL.
            ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();
            linkContentBuilder.setContentUrl(Uri.parse(contentUrl));
            if (contentTitle != null && !contentTitle.equals("")){
                linkContentBuilder.setContentTitle(contentTitle);
            }
            if (contentDescription != null && !contentDescription.equals("")){
                linkContentBuilder.setContentDescription(contentDescription);
            }
            if (imageUrl != null && !imageUrl.equals("")){
                linkContentBuilder.setImageUrl(Uri.parse(imageUrl));
            }
            shareDialog.show(linkContentBuilder.build());
        } else {
            Log.d("FacebookSocialAction ShareDialog can not show");
            apiCallBack.onFinished(302, null);
        }
    }

    @Override
    public void share(String urlString, final ApiCallBack<FacebookResult> apiCallBack) {
        // Same flow and codes as the longer overload, but the shared content holds only the link
        // URL.
        if (urlString == null || urlString.equals("")) {
            apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("contentUrl 不能为空"))));
            return;
        }

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            initFacebook();
            ShareDialog shareDialog = new ShareDialog((Activity)mContext);
            shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("FacebookSocialAction share onSuccess");
                    apiCallBack.onFinished(300, null);
                }

                @Override
                public void onCancel() {
                    Log.d("FacebookSocialAction share onCancel");
                    apiCallBack.onFinished(301, null);
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    Log.d("FacebookSocialAction share onError");
                    apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo(error.toString()))));
                }
            }, FACEBOOK_SOCIAL_REQUEST_CODE);

            ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();
            linkContentBuilder.setContentUrl(Uri.parse(urlString));
            shareDialog.show(linkContentBuilder.build());
        } else {
            Log.d("FacebookSocialAction ShareDialog can not show");
            apiCallBack.onFinished(302, null);
        }
    }

    /**
     * 获取可邀请的好友列表
     *
     * @param apiCallBack 结果回调
     */
    @Override
    public void getInvitableFriends(final ApiCallBack<FacebookResult> apiCallBack) {
        // verifyUser always fills "pass" with a Boolean, so this unboxing cast cannot meet a
        // missing key.
        HashMap<String, Object> verifyResult = verifyUser();
        if ((boolean) verifyResult.get("pass")) {
            // The Graph request runs asynchronously with the current token, so the callback is
            // invoked later, after this method has returned.
            GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/invitable_friends",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.d("FacebookSocialAction getInvitableFriends onCompleted");
                            // Any non-null JSON body is handed over unchanged with 306; a null
                            // body is reported as 307.
                            if (response.getJSONObject() != null) {
                                Log.d("response.getJSONObject() = " + response.getJSONObject().toString());
                                apiCallBack.onFinished(306, new FacebookResult(response.getJSONObject()));
                            } else {
                                Log.d("FacebookSocialAction getInvitableFriends response data is null");
                                apiCallBack.onFinished(307, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("response data is null"))));
                            }
                        }

                    }
            ).executeAsync();
        } else {
            Log.d("FacebookSocialAction getInvitableFriends fail, msg = " + verifyResult.get("msg"));
            // With no current token, no request is made and the caller gets 307 with the "no
            // login" message.
            apiCallBack.onFinished(307, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo((String) verifyResult.get("msg")))));
        }

    }


    /**
     * 邀请好友
     *
     * @param title      邀请标题
     * @param message    邀请信息
     * @param recipients ID列表
     * @param callBack   结果回调
     */
    @Override
    public void inviteFriend(String title, String message, ArrayList<String> recipients, final ApiCallBack<FacebookResult> callBack) {
        HashMap<String, Object> verifyResult = verifyUser();
        if ((boolean) verifyResult.get("pass")) {
            initFacebook();
            // Uses the same CallbackManager and request code as the share dialogs, so
            // onActivityResult delivers its result the same way.
            GameRequestDialog gameRequestDialog = new GameRequestDialog((Activity)mContext);
            gameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    Log.d("facebookSocialAction gameRequest onSuccess, requestId = " + result.getRequestId());
                    try {
                        // On success the result is {"requestId": id}; if building that JSON
                        // throws, 309 with "parse data fail" is sent instead.
                        callBack.onFinished(308, new FacebookResult(new JSONObject().put("requestId", result.getRequestId())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("parse data fail"))));
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("facebookSocialAction gameRequest onCancel");
                    // Unlike share, cancelling an invite is reported with the failure code 309 and
                    // an error message.
                    callBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("invite friend onCancel"))));
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("facebookSocialAction gameRequest onError : " + error.toString());
                    callBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("invite friend error: " + error.toString()))));
                }
            }, FACEBOOK_SOCIAL_REQUEST_CODE);

            // Title, message and recipients go to the builder as given, without any checks here.
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setRecipients(recipients)
                    .build();
            gameRequestDialog.show(content);
        } else {
            Log.d("FacebookSocialAction inviteFriend fail, msg = " + verifyResult.get("msg"));
            callBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo((String) verifyResult.get("msg")))));
        }

    }

    /**
     * Returns a map whose "pass" is false and "msg" explains why when there is no current access
     * token; otherwise "pass" is true and "msg" is empty.
     */
    private HashMap<String, Object> verifyUser() {
        HashMap<String, Object> returnResult = new HashMap<>();
        if (AccessToken.getCurrentAccessToken() == null) {
            returnResult.put("pass", false);
            returnResult.put("msg", "facebook account no login");
        } else {
            returnResult.put("pass", true);
            returnResult.put("msg", "");
        }
        Log.d("FacebookSocialAction verifyUser result = " + returnResult.toString());
        return returnResult;
    }

    @Override
    public void setGameContext(Context context) {
        // Stored without a type check; the casts in share and inviteFriend depend on it being an
        // Activity.
        mContext = context;
    }

    @Override
    public Context getGameContext() {
        return mContext;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Creates the manager if needed, so forwarding works even when no dialog was opened
        // earlier in this process.
        initFacebook();
        // Results with any other request code are ignored.
        if (requestCode == FACEBOOK_SOCIAL_REQUEST_CODE) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Reports true for the action's own code (1) and also for 1000.
        Log.d("FacebookSocialAction isHandleActivityResult: " + (requestCode == getActionRequestCode() || requestCode == 1000));
        return requestCode == getActionRequestCode() || requestCode == 1000;
    }

    @Override
    public int getActionRequestCode() {
        // The constant 1 that the dialog registrations and onActivityResult also use.
        return FACEBOOK_SOCIAL_REQUEST_CODE;
    }
}
