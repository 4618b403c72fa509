/*
 * Retrofit interface listing the SDK's backend endpoints, all sent as POST. Each method returns an
 * unexecuted Call<ResponseBody> that the caller runs or enqueues and whose raw body the caller
 * parses. Most methods take a fully built RequestBody as the whole payload; the Facebook methods
 * and TOKEN send form-encoded fields instead. Paths without a leading slash resolve relative to
 * the Retrofit base URL, while paths starting with a slash resolve from the host root and discard
 * any path in the base URL. For example, with a base path of v1/, "log" becomes v1/log but
 * "/user/inviteApi" loses v1.
 */
package com.velvonex.sdk.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 用于定义网络访问接口
 */
public interface RequestApi {

    /**
     * suspendTab/faq POST
     */
    @POST("suspendTab/faq")
    Call<ResponseBody> getFaqDataItem(@Body RequestBody body);

    /**
     * order/productIdMapping/ POST
     */

    @POST("order/productIdMapping/")
    Call<ResponseBody> getPayChannelProductId(@Body RequestBody body);

    /**
     * order/sdkNotify/ POST
     */
    @POST("order/sdkNotify/")
    Call<ResponseBody> confirmOrderInfo(@Body RequestBody body);

    /**
     * Both Midas calls take the same caller-built body style as the order endpoints above.
     */
    @POST("midas/saveOrderStatus")
    Call<ResponseBody> confirmMidasOrderInfo(@Body RequestBody body);

    @POST("midas/additionalOrder")
    Call<ResponseBody> saveReplenishment(@Body RequestBody body);

    /**
     * order/fetchAllPayments/ POST
     */
    @POST("order/fetchAllPayments/")
    Call<ResponseBody> getDefaultPayType(@Body RequestBody body);

    /**
     * order/create/ POST
     */
    @POST("order/create/")
    Call<ResponseBody> getOrderInfo(@Body RequestBody body);

    /**
     * Relative path, resolved under the base URL like the other order endpoints.
     */
    @POST("order/getRepairOrderInfo")
    Call<ResponseBody> getRepairOrderInfo(@Body RequestBody body);

    /**
     * user/isMaliciousRefunds/ POST
     */
    @POST("user/isMaliciousRefunds/")
    Call<ResponseBody> isMaliciousRefunds(@Body RequestBody body);

    /**
     * authorize/ POST
     */
    @POST("authorize/")
    Call<ResponseBody> login(@Body RequestBody body);

    /**
     * A different path from the "randomUser" used by guestLogin, so the two reach separate
     * endpoints.
     */
    @POST("oauth/japan/randomUser")
    Call<ResponseBody> randomUser(@Body RequestBody body);

    /**
     * Paired with getTokenByAndroid below; both send only the caller's body.
     */
    @POST("android/setTokenByAndroid")
    Call<ResponseBody> setTokenByAndroid(@Body RequestBody body);

    @POST("android/getTokenByAndroid")
    Call<ResponseBody> getTokenByAndroid(@Body RequestBody body);

    /**
     * register POST
     */
    @POST("register")
    Call<ResponseBody> regist(@Body RequestBody body);


    /***
     * "changePassword"
     *
     */
    @POST("changePassword")
    Call<ResponseBody> changePassword(@Body RequestBody body);

    /***
     * "changePasswordV2"
     *
     */
    @POST("changePasswordV2")
    Call<ResponseBody> changePasswordV2(@Body RequestBody body);

    /***
     * "forgetPassword"
     *
     */
    @POST("forgetPassword")
    Call<ResponseBody> forgetPassword(@Body RequestBody body);

    /**
     * randomUser POST
     */
    @POST("randomUser")
    Call<ResponseBody> guestLogin(@Body RequestBody body);

    /**
     * sendGameFeedback POST
     */
    @POST("sendGameFeedback")
    Call<ResponseBody> getFeedback(@Body RequestBody body);

    /**
     * suspendTab/obtain POST
     */
    @POST("suspendTab/obtain/")
    Call<ResponseBody> getUserCenterItem(@Body RequestBody body);

    /**
     * suspendTab/obtainIDetails POST
     */
    @POST("suspendTab/obtainIDetails/")
    Call<ResponseBody> getUserCenterDetails(@Body RequestBody body);

    /**
     * suspendTab/getServiceEmail POST
     */
    @POST("suspendTab/getServiceEmail")
    Call<ResponseBody> getServiceEmail(@Body RequestBody body);

    /**
     * share/getShareContent POST
     */
    @POST("share/getShareContent")
    Call<ResponseBody> getShareContent(@Body RequestBody body);

    /**
     * Separate from the "log" path used by sendStatistics.
     */
    @POST("firebase_log")
    Call<ResponseBody> getFirebase(@Body RequestBody body);

    /**
     * This and the following ticket endpoints share the ticket/message prefix under the base URL.
     */
    @POST("ticket/message/list")
    Call<ResponseBody> getCustomerMsg(@Body RequestBody body);

    @POST("ticket/message/create")
    Call<ResponseBody> messageCreate(@Body RequestBody body);

    /**
     * Requests signatures for attachments; the body content is set by the caller.
     */
    @POST("ticket/message/attachment/signatures")
    Call<ResponseBody> getFileSignatures(@Body RequestBody body);

    @POST("ticket/message/stats")
    Call<ResponseBody> getMessageStatus(@Body RequestBody body);

    @POST("log")
    Call<ResponseBody> sendStatistics(@Body RequestBody body);

    /**
     * Resets the counters fetched by getMessageStatus.
     */
    @POST("ticket/message/stats/reset")
    Call<ResponseBody> resetMsgStatus(@Body RequestBody body);

    @POST("gift/getGiftInfo/")
    Call<ResponseBody> giftInfo(@Body RequestBody body);

    @POST("verify")
    Call<ResponseBody> requestVerificationCode(@Body RequestBody body);

    @POST("emailOperate")
    Call<ResponseBody> bindEmail(@Body RequestBody body);

    @POST("bindAccount")
    Call<ResponseBody> bindAccount(@Body RequestBody body);

    @POST("user/setPassword")
    Call<ResponseBody> setPassword(@Body RequestBody body);

    /**
     * Absolute path, so it skips any base URL path, yet unlike the Facebook calls below it sends a
     * raw body rather than form fields.
     */
    @POST("/api/FBActivityReport")
    Call<ResponseBody> notifyFacebookActivityReport(@Body RequestBody body);

    /**
     * facebook 相关接口
     */

    @POST("/user/getFBActivityInfoList")
    @FormUrlEncoded
    Call<ResponseBody> getFacebookActivitiesData(@FieldMap Map<String, String> fields);

    /**
     * Each map entry becomes one form field; Retrofit rejects a null key or value in the map with
     * an exception.
     */
    @POST("/user/notifyFBActivity")
    @FormUrlEncoded
    Call<ResponseBody> notifyFacebookActivity(@FieldMap Map<String, String> fields);

    /**
     * Absolute path like the other Facebook calls, so it resolves from the host root.
     */
    @POST("/user/inviteApi")
    @FormUrlEncoded
    Call<ResponseBody> sendFacebookInviteInfo(@FieldMap Map<String, String> fields);

    /**
     * Sends exactly four named form fields, all strings, including time; Retrofit omits a field
     * whose value is null.
     */
    @POST("token")
    @FormUrlEncoded
    Call<ResponseBody> TOKEN(@Field("authorize_code") String authorize_code,
                             @Field("jh_app_id") String jh_app_id,
                             @Field("time") String time, @Field("sign") String sign);


}
