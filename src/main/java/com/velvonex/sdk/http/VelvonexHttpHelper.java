/*
 * Wraps the SDK's network calls for accounts, payments, support messages and file uploads in
 * static methods. Each method builds a signed request body, sends it asynchronously and turns the
 * reply into an integer code plus a result object for an ApiCallBack. All methods except
 * upLoadFile go through getRequestApi, which builds a fresh Retrofit service whose callbacks are
 * posted to the main thread. Most of them parse the JSON reply, treat ret equal to "1" as success,
 * and otherwise fall back to a localized text from getErrorMsg. Several success paths also write
 * through AccountManager, so the stored account changes before the caller is notified. The two
 * order-confirmation methods share the static RETRY_COUNT, which drives delayed retries;
 * upLoadFile uses a bare OkHttp client instead.
 */
package com.velvonex.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.MsgBean;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ApiCallSecBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * All members are static, and RETRY_COUNT is the only mutable state. Most Retrofit-based methods
 * follow one shape: check the HTTP status, read the body once, parse it with org.json, compare ret
 * with "1", then call onFinished with a method-specific success or failure code. Those codes
 * differ per method and are passed through unchanged, so a caller must know which codes its own
 * method uses. A status other than 200 is never retried except in the two confirm methods.
 */
public class VelvonexHttpHelper {

    /**
     * JSON keys shared by the request and reply handling below. The reply envelope carries ret as
     * the status text, msg as the server's message and content as the payload object; session_id,
     * user_name and password are read from the nested content.user object.
     */
    private static final String SESSION_ID = "session_id";
    private static final String CONTENT = "content";
    private static final String MSG = "msg";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    /**
     * Read as an int from the reply's user object and stored in the account's gender field by
     * login and randomUser. A missing key gives 0 through optInt.
     */
    private static final String SET_PASSWORD = "set_password";
    /**
     * Compared as text. getString converts a numeric ret of 1 to "1", so a number and a string
     * both match the success check; a missing ret throws JSONException instead.
     */
    private static final String RET = "ret";
    /**
     * Attempt counter shared by confirmOrderInfo, confirmMidasOrderInfo and every call of them in
     * flight. It starts at 1, is raised just before each delayed retry, and is set back to 1 on a
     * ret of "1" or when the retry limit is reached. Because a retry is allowed while it is at
     * most 3, one chain makes up to four requests.
     */
    private static int RETRY_COUNT = 1;

    /**
     * Builds a new OkHttpClient and Retrofit service on every call, so no client or connection
     * pool is reused between requests. A change of the SDK's test-environment flag therefore takes
     * effect on the very next request.
     */
    private static RequestApi getRequestApi() {
        String baseUrl;
        // The SDK-wide test flag picks the beta host; otherwise the production host is used.
        if (VelvonexSDK.newInstance().isTestEnv()) {
            baseUrl = "https://beta.sdk-api.example/v1/";
        } else {
            baseUrl = "https://sdk-api.example/v1/";
        }
        // A JVM system property, when set, replaces whichever base URL was chosen above. Retrofit
        // rejects a base URL that does not end with a slash, so an override must keep the trailing
        // slash.
        baseUrl = System.getProperty("velvonex.base_url", baseUrl);
        Log.d("current http url == " + baseUrl);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each time out after 15 seconds. A timeout reaches the calling
        // method's onFailure as an IOException, whose message is then formatted into the
        // network-error text.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        // Allow TLS 1.0 - 1.2 with all enabled cipher suites, plus cleartext
        ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .allEnabledCipherSuites().build();
        // Without a cleartext spec OkHttp refuses plain http URLs outright, for example one
        // supplied through the system property above.
        ConnectionSpec connectionSpecCleartext = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();
        builder.connectionSpecs(Arrays.asList(connectionSpec, connectionSpecCleartext));

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Registered as a network interceptor, so the two headers are added to each request
        // actually put on the wire, including any follow-up after a redirect.
        OkHttpClient okHttpClient = builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                builder.addHeader("Accept-Language", StringUtil.getLocalLanguage());
                builder.addHeader("Content-Type", "application/json");
                return chain.proceed(builder.build());
            }
        }).build();
        // 回调在主线程，与 Android 上 Retrofit 的默认相同
        Retrofit retrofit = retrofitBuilder.client(okHttpClient).baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        // No converter factory is registered, so the service can only hand back raw ResponseBody
        // values. Every reply is therefore read as a string and parsed by hand with org.json in
        // the methods below.
        RequestApi requestApi = retrofit.create(RequestApi.class);
        return requestApi;
    }

    /**
     * Uses the same timeouts and connection specs as the Retrofit client, but without the
     * interceptor that adds Accept-Language and the JSON Content-Type header. Only upLoadFile uses
     * this client.
     */
    private static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        // Allow TLS 1.0 - 1.2 with all enabled cipher suites, plus cleartext
        ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .allEnabledCipherSuites().build();
        ConnectionSpec connectionSpecCleartext = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();
        builder.connectionSpecs(Arrays.asList(connectionSpec, connectionSpecCleartext));
        OkHttpClient okHttpClient = builder.build();
        return okHttpClient;
    }

    /**
     * Formats a string resource through Context.getString, so the arguments must match the
     * resource's placeholders. net_error is given either an HTTP status code or a throwable
     * message, and server_error is given none. The context is the one captured by the calling
     * method, so it must stay usable until the callback runs.
     */
    private static String getErrorMsg(Context context, int errorCode, Object... args) {
        return context.getString(errorCode, args);
    }

    /**
     * The model must be fully filled before this call. The signature is computed from the model
     * here and written back onto it, and the body is whatever model.toString() returns after that.
     * A field set on the model later would not be reflected in this body.
     */
    private static RequestBody createRequestBody(Context context, Model model) {
        model.setSign(UrlParamsUtil.getSign(context, model));
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), model.toString());
    }

    /**
     * Builds the small body used by sendAccount and getAccount from the device's Android ID and
     * the configured app ID rather than from a Model, and no sign is added. A non-empty payload is
     * Base64-encoded without line breaks; for example "ab" becomes "YWI=". An exception while
     * filling the object is only printed, so the body then holds only the keys added before it.
     */
    private static RequestBody createTokenRequestBody(Context context, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("android_id", DeviceInfo.getInstance(context).getAndroidId(context));
            jsonObject.put("game_id", CoreConfig.getInstance(context).getAppId());
            // getAccount passes an empty string, so its request carries no data key at all; null
            // is treated the same way by TextUtils.isEmpty.
            if (!TextUtils.isEmpty(data)) {
                jsonObject.put("data", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
    }

    /**
     * Logs in with the credentials already in the model. On ret "1" it builds the stored account
     * from the request's user fields plus the session token returned by the server. Success
     * reports 0 and every failure reports 1, always with a non-null LoginResult.
     */
    public static void login(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        // The call is enqueued rather than executed, so the method returns at once. Every outcome
        // arrives later on the main thread through the Retrofit callback executor.
        Call<ResponseBody> responseBodyCall = getRequestApi().login(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper login onSuccess,the statusCode is " + response.code());
                // Any status other than 200 is treated as a network error: the status code is
                // formatted into the message and the body is not read.
                if (response.code() != 200) {
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    // OkHttp lets a response body be consumed only once, and string() consumes it,
                    // so all later parsing works on this copy.
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response ret = " + jsonObject.optString(RET));
                    // getString throws when ret is missing. That exception lands in the catch
                    // below and reports the generic server-error text with code 1.
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        // Nick name, user name, email and open ID are copied from the request
                        // model, not from the reply. Only the session token and the optional email
                        // below come from the server.
                        account.setNickName(model.getUser().getNick_name());
                        account.setUserName(model.getUser().getUser_name());
                        account.setEmail(model.getUser().getEmail());
                        account.setOpenId(model.getUser().getOpenid());
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        JSONObject user = content.getJSONObject("user");
                        account.setTempToken(user.optString(SESSION_ID));
                        String extra_email = user.optString("email");
                        // On Android, optString turns a JSON null into the text "null". That text
                        // is therefore filtered out along with empty values before the server's
                        // email is kept in the account's extra field.
                        if (!TextUtils.isEmpty(extra_email) && !"null".equals(extra_email)
                                ) {
                            account.setExtra(extra_email);
                        }
                        // A user_type of 0 always stores 1 in gender. Any other type copies
                        // set_password from the reply, and 0 when the key is absent; a reply with
                        // set_password 0 for a nonzero type stores 0.
                        if (model.getUser().getUser_type() == 0) {
                            account.setGender(1);
                        } else {
                            account.setGender(user.optInt(SET_PASSWORD));
                        }
                        account.setPassword(model.getUser().getPassword());
                        account.setUserType(model.getUser().getUser_type());
                        account.setCreateTime(new Date());
                        // The account is saved and event 23 is sent before onFinished, so
                        // AccountManager already holds the new account by the time the caller is
                        // notified.
                        AccountManager.newInstance().saveAccount(account, context);
                        EventObservable.getInstance().sendEventMessage(23, context);
                        apiCallBack.onFinished(0, new LoginResult(account, ""));
                    } else {
                        // A ret of "1009" also clears all stored user information before the
                        // failure is reported with the server's msg.
                        if (ret.equals("1009")) {
                            AccountManager.newInstance().clearAllUserInfo();
                        }
                        // If msg is missing, getString throws, and the catch replaces this report
                        // with the server-error text, still with code 1.
                        apiCallBack.onFinished(1,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as no connection, a timeout or a cancelled call arrive
                // here. The throwable's message is formatted into the network-error text, and that
                // message may be null.
                Log.e("VelvonexHttpHelper login onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }


    /**
     * Registers an email account. Success reports 3 and failure 4, unlike login's 0 and 1, so
     * callers must compare against these codes. The saved account uses the model's email as nick
     * name, user name and email alike, and event 28 is sent before the callback.
     */
    public static void regist(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().regist(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper register onSuccess,the statusCode is " + response.code());
                Log.d("message = " + response.message());
                if (response.code() != 200) {
                    apiCallBack.onFinished(4,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        account.setNickName(model.getUser().getEmail());
                        account.setUserName(model.getUser().getEmail());
                        account.setEmail(model.getUser().getEmail());
                        account.setPassword(model.getUser().getPassword());
                        account.setUserType(model.getUser().getUser_type());
                        account.setCreateTime(new Date());
                        // No token from the reply is stored here, unlike login. The account is
                        // saved before onFinished runs, so AccountManager already holds it when
                        // code 3 arrives.
                        AccountManager.newInstance().saveAccount(account, context);
                        EventObservable.getInstance().sendEventMessage(28, context);
                        apiCallBack.onFinished(3, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(4,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(4,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper register onFailure ,the responseString is " + t.getMessage());
                apiCallBack.onFinished(4,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Asks the server for guest credentials. On ret "1" the user_name and password from the reply
     * become a user-type 1 account, which is handed to the caller with code 3 but, unlike
     * randomUser, not saved here. Every failure reports 4.
     */
    public static void guestLogin(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().guestLogin(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper guestLogin onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(4,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response ret = " + jsonObject.optString(RET));
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        JSONObject user = content.getJSONObject("user");
                        // getString is used rather than optString, so a reply lacking user_name or
                        // password is treated as a server error instead of producing an account
                        // with empty fields.
                        account.setUserName(user.getString(USER_NAME));
                        account.setPassword(user.getString(PASSWORD));
                        account.setUserType(1);
                        account.setCreateTime(new Date());
                        apiCallBack.onFinished(3, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(4,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(4,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper guestLogin onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(4,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Same request shape as guestLogin, but it uses codes 0 and 1, stores the session token and
     * saves the account. Fields missing from the reply become empty strings through optString
     * instead of failing the call.
     */
    public static void randomUser(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().randomUser(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper randomUser onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response ret = " + jsonObject.optString(RET));
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        JSONObject user = content.getJSONObject("user");
                        account.setTempToken(user.optString(SESSION_ID));
                        account.setUserName(user.optString(USER_NAME));
                        // The generated user name also serves as the nick name.
                        account.setNickName(user.optString(USER_NAME));
                        account.setPassword(user.optString("password"));
                        account.setUserType(1);
                        // set_password is copied into gender here without the user_type check that
                        // login applies.
                        account.setGender(user.optInt(SET_PASSWORD));
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account, context);
                        apiCallBack.onFinished(0, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(1,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper guestLogin onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Binds the signed-in account to the credentials in the model. On ret "1" it replaces the
     * stored account with one built entirely from the model's user fields; nothing from the reply
     * is used apart from ret and msg.
     */
    public static void bindAccount(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().bindAccount(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper bindAccount onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        account.setNickName(model.getUser().getNick_name());
                        account.setUserName(model.getUser().getUser_name());
                        account.setEmail(model.getUser().getEmail());
                        account.setPassword(model.getUser().getPassword());
                        account.setOpenId(model.getUser().getOpenid());
                        account.setUserType(model.getUser().getUser_type());
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account, context);
                        apiCallBack.onFinished(0, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(1,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper bindAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Unlike the other account methods, this one edits the account already held by AccountManager
     * rather than building a new one. Only its extra field and creation time change, and that same
     * object is saved and returned with code 0.
     */
    public static void bindEmail(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().bindEmail(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper bindEmail onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = AccountManager.newInstance().getAccount();
                        // The email goes into extra, the same field login fills from the reply's
                        // email, not into the account's email field.
                        account.setExtra(model.getUser().getEmail());
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account, context);
                        apiCallBack.onFinished(0, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(1,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper bindAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Success reports 319 and the gift list travels as text: the array is serialized back to JSON
     * and placed in the message slot of a LoginResult whose account is empty. The catch takes any
     * Exception, so a missing nested key or a runtime error also reports 320 with the server-error
     * text.
     */
    public static void giftInfo(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().giftInfo(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper giftInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(320, new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        // The array sits one level deeper than in other replies: content is an
                        // object whose own content key holds the list.
                        JSONArray content = jsonObject.getJSONObject(CONTENT).getJSONArray(CONTENT);
                        apiCallBack.onFinished(319, new LoginResult(new Account(), content.toString()));
                    } else {
                        apiCallBack.onFinished(320,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(320,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper bindAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(320,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Asks the server to send a verification code. 6 means the server returned ret "1" and 7
     * covers every failure. No data from the reply is returned on success.
     */
    public static void requestVerificationCode(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().requestVerificationCode(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper requestVerificationCode onSuccess,the statusCode is " + response.code());
                Log.d("message = " + response.message());
                if (response.code() != 200) {
                    apiCallBack.onFinished(7,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(6, new LoginResult(new Account(), ""));
                    } else {
                        apiCallBack.onFinished(7,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(7,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper requestVerificationCode onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(7,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Uses 8 for success and 9 for failure, the same pair used by changePassword, changePasswordV2
     * and setPassword, so the code alone does not tell a shared callback which request finished.
     */
    public static void forgetPassword(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().forgetPassword(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper forgetPassword onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(8, new LoginResult(new Account(), ""));
                    } else {
                        apiCallBack.onFinished(9,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper forgetPassword onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(9,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Differs from forgetPassword in passing the server's msg on success as well. Because
     * getString is used, a successful reply without msg ends in the catch and reports 9.
     */
    public static void changePassword(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().changePassword(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper changePassword onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(8, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(9,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper changePassword onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(9,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Parses the reply exactly as changePassword does; only the RequestApi endpoint differs, so
     * both reply paths stay in step only if they are edited together.
     */
    public static void changePasswordV2(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().changePasswordV2(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper changePassword onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(8, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(9,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper changePassword onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(9,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * After the server accepts the new password, the stored account's gender field is set to 1,
     * the same value login stores for user_type 0, and saved. The callback receives an empty
     * Account rather than the updated one, together with the server's msg.
     */
    public static void setPassword(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().setPassword(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper setPassword onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        final Account account = AccountManager.newInstance().getAccount();
                        account.setGender(1);
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account, context);
                        apiCallBack.onFinished(8, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(9,
                                new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(9,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper changePassword onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(9,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Fire-and-forget variant: the reply is only logged and failures are ignored, so nothing tells
     * the caller whether the statistics reached the server.
     */
    public static void sendStatistics(final Context context, final Model model) {
        Call<ResponseBody> responseBodyCall = getRequestApi().sendStatistics(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendStatistics onSuccess,the statusCode is " + response.code());
                Log.d("message = " + response.message());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Variant with a callback: 317 on ret "1" and 318 otherwise. A transport failure here reports
     * the server-error text rather than the network-error text the other methods use.
     */
    public static void sendStatistics(final Context context, final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().sendStatistics(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendStatistics onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(318, new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(317, new LoginResult(new Account(), ""));
                    } else {
                        apiCallBack.onFinished(318, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(318, new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(318, new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));

            }
        });
    }

    /**
     * Returns the whole reply object, envelope included, with code 0. Every failure gives code 1
     * with a null result, so the caller must check the code before touching the JSON.
     */
    public static void getUserCenterItem(final Context context, final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getUserCenterItem(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getUserCenterItem onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Same contract as getUserCenterItem against a different endpoint: 0 with the full reply, or 1
     * with null.
     */
    public static void getFaqDataItem(final Context context, final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getFaqDataItem(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getFaqDataItem onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * The caller receives the full envelope and must read content itself; no key inside it is
     * checked here. Failures give 1 with null.
     */
    public static void getServiceEmail(final Context context, final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getServiceEmail(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getServiceEmail onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Same contract again. A body that is not valid JSON or lacks ret ends in the catch and
     * reports 1 with null, exactly like a network failure.
     */
    public static void getUserCenterDetails(final Context context, final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getUserCenterDetails(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getUserCenterDetails onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Maps the server's flag onto the code: 0 when is_malicious_refunds_user is true, and 1 when
     * it is false and also on any failure. A network error therefore reads the same as a user who
     * is not flagged, and the result object is always null.
     */
    public static void isMaliciousRefunds(final Context context, final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().isMaliciousRefunds(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper isMaliciousRefunds onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject(CONTENT);
                        // On Android, getBoolean also accepts the strings "true" and "false". A
                        // missing key or any other value type throws, and the catch reports 1.
                        if (jsonObjectData.getBoolean("is_malicious_refunds_user")) {
                            apiCallBack.onFinished(0, null);
                        } else {
                            apiCallBack.onFinished(1, null);
                        }
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Creates an order. 203 passes the reply's content object to the caller and 202 covers every
     * failure. When the server answers with a ret other than "1", its msg is dropped in favour of
     * the local order-error text.
     */
    public static void getOrderInfo(final Context context, final Model model, final ApiCallBack<PayResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getOrderInfo(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(203, new PayResult(jsonObject.getJSONObject(CONTENT), ""));
                    } else {
                        apiCallBack.onFinished(202,
                                new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_order_error)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(202,
                            new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getOrderInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(202,
                        new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Confirms an order with automatic retries. A non-200 status, an unreadable or malformed body,
     * or a transport failure schedules the same request again after 2 seconds until RETRY_COUNT
     * passes 3, then reports 206. With counts 1, 2 and 3 each allowing a retry, the fourth failure
     * sees 4 and reports. Success gives 205 with the request model parsed back into JSON.
     */
    public static void confirmOrderInfo(final Context context, final Model oldModel, final ApiCallBack<PayResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().confirmOrderInfo(createRequestBody(context, oldModel));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper confirmOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    // new Handler() binds to the current thread's Looper. This callback runs on
                    // the main thread through the Retrofit callback executor, so the delayed retry
                    // is posted to the main thread as well.
                    if (RETRY_COUNT <= 3) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is raised inside the delayed task, just before the
                                // re-call, so during any attempt it equals one plus the number of
                                // retries already started.
                                RETRY_COUNT++;
                                confirmOrderInfo(context, oldModel, apiCallBack);
                            }
                        }, 2000);
                    } else {
                        // The limit is reached: the counter is reset for the next chain, and the
                        // original request model is handed back with code 206 and the status code
                        // in the message.
                        RETRY_COUNT = 1;
                        try {
                            apiCallBack.onFinished(206,
                                    new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d("confirmOrderInfo = " + responseString);
                    // An empty 200 body is not retried; it reports 206 with the original model at
                    // once.
                    if (!TextUtils.isEmpty(responseString)) {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            // Resetting here lets the next confirmation begin with the full retry
                            // allowance.
                            RETRY_COUNT = 1;
                            apiCallBack.onFinished(205, new PayResult(new JSONObject(oldModel.toString()), ""));
                        } else {
                            // A ret other than "1" is treated as the server's answer rather than a
                            // transport problem. It is reported with 202 and the server's msg in
                            // the confirm-order-error text, with no retry and without the original
                            // model.
                            apiCallBack.onFinished(202,
                                    new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_confirm_order_error, jsonObject.getString(MSG))));
                        }
                    } else {
                        apiCallBack.onFinished(206,
                                new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_server_error)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Reaching this catch means the 200 body could not be read or parsed, and it
                    // is retried on the same terms as a bad status.
                    if (RETRY_COUNT <= 3) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RETRY_COUNT++;
                                confirmOrderInfo(context, oldModel, apiCallBack);
                            }
                        }, 2000);
                    } else {
                        RETRY_COUNT = 1;
                        try {
                            apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_server_error)));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper confirmOrderInfo onFailure, the responseString is " + t.getMessage());
                // Transport failures draw on the same retry allowance, and the throwable's message
                // goes into the final 206 text.
                if (RETRY_COUNT <= 3) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RETRY_COUNT++;
                            confirmOrderInfo(context, oldModel, apiCallBack);
                        }
                    }, 2000);
                } else {
                    RETRY_COUNT = 1;
                    try {
                        apiCallBack.onFinished(206,
                                new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Unlike the other methods, this one does not check the status code first. For a non-2xx
     * status Retrofit leaves body() null, so string() throws, and the catch-all turns that into
     * 202 with the server-error text. On ret "1" the content object and the optional msg come back
     * with code 208.
     */
    public static void getPayChannelProductId(final Context context, final Model model, final ApiCallBack<PayResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getPayChannelProductId(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getPayChannelProductId onSuccess,the statusCode is " + response.code());
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data  = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        // optString means success does not depend on msg being present; an absent
                        // msg becomes an empty string.
                        String msg = jsonObject.optString(MSG);
                        apiCallBack.onFinished(208, new PayResult(jsonObject.getJSONObject(CONTENT), msg));
                    } else {
                        apiCallBack.onFinished(202,
                                new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_get_order_error, jsonObject.getString(MSG))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(202,
                            new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getPayChannelProductId onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(202,
                        new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Reads content.web_pay_status: the text "0" reports 210 and any other value 211, each with
     * the content object. A reply that cannot be parsed also reports 211 with an empty object,
     * while a ret other than "1", a bad status and a transport failure report 212.
     */
    public static void getDefaultPayType(final Context context, final Model model, final ApiCallBack<PayResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getDefaultPayType(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getWebPayOrNot onSuccess, the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(212, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        // getString compares as text, so an integer 0 in the reply matches as
                        // well. A missing web_pay_status throws and takes the 211 path through the
                        // catch.
                        if (content.getString("web_pay_status").equals("0")) {
                            apiCallBack.onFinished(210,
                                    new PayResult(content, ""));
                        } else {
                            apiCallBack.onFinished(211,
                                    new PayResult(content, ""));
                        }
                    } else {
                        apiCallBack.onFinished(212,
                                new PayResult(new JSONObject(), jsonObject.getString(MSG)));

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(211,
                            new PayResult(new JSONObject(), ""));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getWebPayOrNot onFailure ,the error message is " + t.getMessage());
                apiCallBack.onFinished(212,
                        new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Fetches share content through the getShareContent endpoint. Code 0 carries the reply's
     * content object and code 1 carries an empty object, so the result is never null.
     */
    public static void getShareTwitterInfo(final Context context, final Model model, final ApiCallBack<FacebookResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getShareContent(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getShareTwitterInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, new FacebookResult(jsonObject.getJSONObject(CONTENT)));
                    } else {
                        apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper getShareTwitterInfo, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getShareTwitterInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
            }
        });
    }


    /**
     * Reports the push token and instance ID, tagging the request with action login_after when
     * AccountManager has a user and login_before otherwise. The whole build-and-send sequence sits
     * in one try, so an exception while filling the model still reaches the callback with code 1.
     */
    public static void sendFirebaseInfo(Context context, String push_token, String instance_id, final ApiCallBack<FacebookResult> apiCallBack) {
        try {
            User user = AccountManager.newInstance().getUser();
            Model model = new Model(context);
            Model.Firebase firebase = new Model.Firebase();
            if (user != null) {
                firebase.setAction("login_after");
                // User ID, name and session token come from the User. When an Account is stored
                // too, its user name replaces the one just set from User.getName, and its nick
                // name, email and user type are added.
                model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
                model.getUser().setUser_name(AccountManager.newInstance().getUser().getName());
                model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
                Account account = AccountManager.newInstance().getAccount();
                if (account != null) {
                    model.getUser().setNick_name(account.getNickName());
                    model.getUser().setUser_name(account.getUserName());
                    model.getUser().setEmail(account.getEmail());
                    model.getUser().setUser_type(account.getUserType());
                }
            } else {
                firebase.setAction("login_before");
            }
            firebase.setInstance_id(instance_id);
            firebase.setPush_token(push_token);
            model.setFirebase(firebase);
            Log.d("sendFirebaseInfo action:" + (user != null ? "login_after" : "login_before"));
            Call<ResponseBody> responseBodyCall = getRequestApi().getFirebase(createRequestBody(context, model));
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    Log.d("VelvonexHttpHelper sendFirebaseInfo onSuccess,the statusCode is " + response.code());
                    if (response.code() != 200) {
                        apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
                        return;
                    }
                    try {
                        String responseString = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseString);
                        Log.d("sendFirebaseInfo response data = " + jsonObject);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            apiCallBack.onFinished(0, new FacebookResult(new JSONObject()));
                        } else {
                            apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("VelvonexHttpHelper sendFirebaseInfo, the error message is " + e.getMessage());
                        apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("VelvonexHttpHelper sendFirebaseInfo onFailure, the error message is " + t.getMessage());
                    apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when building or enqueueing throws; problems with the reply are handled
            // inside the callbacks above.
            apiCallBack.onFinished(1, new FacebookResult(new JSONObject()));
        }
    }

    /**
     * Looks up one order by its serial. User ID and token are added only when a user is signed in.
     * On success optJSONObject is used, so a reply without an object under content gives code 0
     * with a null result, while failures give 1 with an empty object.
     */
    public static void getRepairOrderInfo(final Context context, String order_sn, final ApiCallBack<JSONObject> apiCallBack) {
        Model model = new Model(context);
        model.getOrder().setOrder_sn(order_sn);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> responseBodyCall = getRequestApi().getRepairOrderInfo(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getRepairOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, new JSONObject());
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("getRepairOrderInfo response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject.optJSONObject(CONTENT));
                    } else {
                        apiCallBack.onFinished(1, new JSONObject());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper getRepairOrderInfo, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, new JSONObject());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getRepairOrderInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, new JSONObject());
            }
        });
    }

    /**
     * Follows the same retry rules as confirmOrderInfo and uses the same RETRY_COUNT. A chain
     * running here and one running in confirmOrderInfo therefore raise and reset one shared
     * counter.
     */
    public static void confirmMidasOrderInfo(final Context context, final Model oldModel, final ApiCallBack<PayResult> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().confirmMidasOrderInfo(createRequestBody(context, oldModel));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper confirmMidasOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    // Three retries at 2000 ms intervals add about six seconds of waiting, on top
                    // of the request times, before the final 206 is reported.
                    if (RETRY_COUNT <= 3) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RETRY_COUNT++;
                                confirmMidasOrderInfo(context, oldModel, apiCallBack);
                            }
                        }, 2000);
                    } else {
                        RETRY_COUNT = 1;
                        try {
                            apiCallBack.onFinished(206,
                                    new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d("confirmMidasOrderInfo = " + responseString);
                    if (!TextUtils.isEmpty(responseString)) {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            RETRY_COUNT = 1;
                            apiCallBack.onFinished(205, new PayResult(new JSONObject(oldModel.toString()), ""));
                        } else {
                            // Here a ret other than "1" reports 206 and keeps the original model
                            // in the result, whereas confirmOrderInfo reports 202 with an empty
                            // object.
                            apiCallBack.onFinished(206,
                                    new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_confirm_order_error, jsonObject.getString(MSG))));
                        }
                    } else {
                        apiCallBack.onFinished(206,
                                new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_server_error)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    if (RETRY_COUNT <= 3) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RETRY_COUNT++;
                                confirmMidasOrderInfo(context, oldModel, apiCallBack);
                            }
                        }, 2000);
                    } else {
                        RETRY_COUNT = 1;
                        try {
                            apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_server_error)));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper confirmMidasOrderInfo onFailure, the responseString is " + t.getMessage());
                if (RETRY_COUNT <= 3) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RETRY_COUNT++;
                            confirmMidasOrderInfo(context, oldModel, apiCallBack);
                        }
                    }, 2000);
                } else {
                    RETRY_COUNT = 1;
                    try {
                        apiCallBack.onFinished(206,
                                new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Submits the caller's model as given. Only the code matters, 0 for ret "1" and 1 otherwise,
     * and the string result is always empty.
     */
    public static void saveReplenishment(final Context context, Model model, final ApiCallBack<String> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().saveReplenishment(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper saveReplenishment onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("saveReplenishment response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper saveReplenishment, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper saveReplenishment onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, "");
            }
        });
    }

    /**
     * Wraps the feedback text as a Model.feedback description, adds user ID and token when a user
     * is signed in, and sends it through getFeedback. Results follow the same pattern: 0 or 1 with
     * an empty string.
     */
    public static void gameFeedback(final Context context, String content, final ApiCallBack<String> apiCallBack) {
        Model model = new Model(context);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.feedback feedback = new Model.feedback();
        feedback.setDescription(content);
        model.setFeedback(feedback);
        Call<ResponseBody> responseBodyCall = getRequestApi().getFeedback(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper gameFeedback onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("gameFeedback response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper gameFeedback, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper gameFeedback onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, "");
            }
        });
    }

    /**
     * Verifies an authorization code with the server. The hash is the MD5 of four key=value pairs
     * joined with & in alphabetical key order: with code abc, app ID 10, sign s and time T, the
     * hashed text is authorize_code=abc&jh_app_id=10&jh_sign=s&time=T. The sign only enters the
     * hash and is not sent; the code, app ID, time and hash are.
     */
    public static void secondVerification(Context context, String authorize_code, String sign, final ApiCallBack<JSONObject> apiCallBack) {
        // The time string is read once, then both hashed and sent, so the server sees exactly the
        // value that went into the hash.
        String time = TimeUtil.unixTimeString();
        String md5 = "authorize_code=" + authorize_code + "&jh_app_id=" + CoreConfig.getInstance(context).getAppId() + "&jh_sign=" + sign + "&time=" + time;
        md5 = Cryptography.md5(md5);
        Call<ResponseBody> responseBodyCall = getRequestApi().TOKEN(authorize_code, CoreConfig.getInstance(context).getAppId(), time, md5);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper secondVerification onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, new JSONObject());
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("secondVerification response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        // Passes on the full reply object, not just content; failures pass an
                        // empty object, never null.
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, new JSONObject());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper secondVerification, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, new JSONObject());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper secondVerification onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, new JSONObject());
            }
        });
    }

    /**
     * Uploads the given text, Base64-encoded by createTokenRequestBody, keyed by the device's
     * Android ID and the app ID rather than by a signed-in user. The message distinguishes
     * failures: empty for a bad status or a ret other than "1", the server-error text for a parse
     * failure, and the network-error text for a transport failure.
     */
    public static void sendAccount(final Context context, String content, final ApiCallBack<String> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().setTokenByAndroid(createTokenRequestBody(context, content));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendAccount onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d("response data = " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, getErrorMsg(context, R.string.velvonex_server_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper sendAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, getErrorMsg(context, R.string.velvonex_net_error, t.getMessage()));
            }
        });
    }

    /**
     * Fetches the text stored for this device and app. On ret "1" the data value under content is
     * returned as-is, with no Base64 decoding here, and is empty when the key is missing. Failure
     * messages follow sendAccount's pattern.
     */
    public static void getAccount(final Context context, final ApiCallBack<String> apiCallBack) {
        Call<ResponseBody> responseBodyCall = getRequestApi().getTokenByAndroid(createTokenRequestBody(context, ""));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getAccount onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d("response data = " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        String json = content.optString("data");
                        apiCallBack.onFinished(0, json);
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, getErrorMsg(context, R.string.velvonex_server_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, getErrorMsg(context, R.string.velvonex_net_error, t.getMessage()));
            }
        });
    }

    /**
     * Uploads a local file by sending its bytes as the body of a PUT to the given URL, with the
     * given content type, using the plain client from getOkHttpClient.
     * FirebasePerfOkHttpClient.enqueue routes the call through Firebase Performance Monitoring so
     * it is recorded as a network trace. Unlike the Retrofit-based methods, the callback runs on
     * an OkHttp worker thread, not the main thread.
     */
    public static void upLoadFile(String uploadUrl, String filePath, String filename, String content_type, final ApiCallBack<String> apiCallBack) {
        OkHttpClient okHttpClient = getOkHttpClient();
        // The file is not checked here. A missing or unreadable file shows up when OkHttp writes
        // the body, and the caller then gets code 1 with the exception message through onFailure.
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse(content_type), file);
        // File name for the multipart part is Base64-encoded
        filename = Base64.encodeToString(filename.getBytes(), Base64.DEFAULT);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .addFormDataPart("file", filename, requestBody)
                .build();
        Request request = new Request.Builder().url(uploadUrl)
                .put(requestBody).build();
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                apiCallBack.onFinished(1, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) {
                try {
                    // Only exactly 200 counts as success. Any other status, including other 2xx
                    // codes, passes the response body text to the caller with code 1.
                    if (response.code() == 200) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, response.body().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, e.getMessage());
                } finally {
                    // Closing in finally releases the connection whether or not the body was read;
                    // on the 200 path it is not read.
                    response.close();
                }
            }
        });
    }

    /**
     * Sends the list of attachments and gets the server's version of that list back. The reply's
     * content.attachments is parsed with Gson into new upFileBean objects; code 0 carries this new
     * list and code 1 carries null. The list passed in is not modified here.
     */
    public static void getFileSignatures(final Context context, List<upFileBean> upFileBeanList, final ApiCallBack<List<upFileBean>> apiCallBack) {
        Model model = new Model(context);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.message sdkMessage = new Model.message();
        sdkMessage.setAttachments(upFileBeanList);
        model.setMessage(sdkMessage);
        Call<ResponseBody> responseBodyCall = getRequestApi().getFileSignatures(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getFileSignatures onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("getFileSignatures response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONObject(CONTENT).getJSONArray("attachments");
                        // The anonymous TypeToken subclass keeps the element type at runtime, so
                        // Gson builds upFileBean objects instead of generic maps.
                        List<upFileBean> upFileBeanList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<upFileBean>>() {
                        }.getType());
                        apiCallBack.onFinished(0, upFileBeanList);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper getFileSignatures, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getFileSignatures onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Posts a support message with optional attachments and role details, marked with from_type 1.
     * On success the created message is parsed from content into a MsgBean and returned with code
     * 0; otherwise the result is null with code 1.
     */
    public static void sendCustomerMsg(final Context context, RoleInfo roleInfo, String content, List<upFileBean> upFileBeanList, final ApiCallBack<MsgBean> apiCallBack) {
        Model model = new Model(context);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.message sdkMessage = new Model.message();
        // Attachments are copied into fresh beans so that only url, filename, content_type and
        // path are sent, with each url taken from the source bean's download_url. A null or empty
        // list leaves attachments unset.
        if (upFileBeanList != null && upFileBeanList.size() > 0) {
            List<upFileBean> templist = new ArrayList<>();
            for (upFileBean upFileBean : upFileBeanList) {
                upFileBean templateFileBean = new upFileBean();
                templateFileBean.setUrl(upFileBean.getDownload_url());
                templateFileBean.setFilename(upFileBean.getFilename());
                templateFileBean.setContent_type(upFileBean.getContent_type());
                templateFileBean.setPath(upFileBean.getPath());
                templist.add(templateFileBean);
            }
            sdkMessage.setAttachments(templist);
        }
        // Each role field is copied only when it is non-empty, so blank values never replace what
        // the Model's role object already holds.
        if (roleInfo != null) {
            String role_id = roleInfo.getRoleId();
            if (!TextUtils.isEmpty(role_id)) {
                model.getRole().setRole_id(role_id);
            }
            String role_name = roleInfo.getRoleName();
            if (!TextUtils.isEmpty(role_name)) {
                model.getRole().setRole_name(role_name);
            }
            String role_level = roleInfo.getRoleLevel();
            if (!TextUtils.isEmpty(role_level)) {
                model.getRole().setRole_level(role_level);
            }
            String server_name = roleInfo.getServerName();
            if (!TextUtils.isEmpty(server_name)) {
                model.getRole().setRole_server_name(server_name);
            }
            String server_id = roleInfo.getServerId();
            if (!TextUtils.isEmpty(server_id)) {
                model.getRole().setRole_server_id(server_id);
            }
            String account_id = roleInfo.getRoleAccountId();
            if (!TextUtils.isEmpty(account_id)) {
                model.getRole().setRole_account_id(account_id);
            }
        }
        sdkMessage.setText(content);
        sdkMessage.setFrom_type(1);
        model.setMessage(sdkMessage);
        Call<ResponseBody> responseBodyCall = getRequestApi().messageCreate(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendCustomerMsg onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("sendCustomerMsg response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        Gson gson = new Gson();
                        MsgBean msgBean = gson.fromJson(content.toString(), MsgBean.class);
                        apiCallBack.onFinished(0, msgBean);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper sendCustomerMsg, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper sendCustomerMsg onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Loads one page of support messages, four per page, and returns them in reverse of the
     * server's order together with total_page. For example, items [a, b, c, d] reach the caller as
     * [d, c, b, a]. Failures give code 1, a null list and a total of 1.
     */
    public static void getCustomerMsg(final Context context, final int page, final ApiCallSecBack<List<MsgBean>, Integer> apiCallBack) {
        // The page size is fixed, and the caller's page number is sent unchanged with no range
        // check.
        final int per_page = 4;
        Model model = new Model(context);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.message sdkMessage = new Model.message();
        sdkMessage.setPage(page);
        sdkMessage.setPer_page(per_page);
        model.setMessage(sdkMessage);
        Call<ResponseBody> responseBodyCall = getRequestApi().getCustomerMsg(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getCustomerMsg onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null, 1);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("getCustomerMsg response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        // total_page and items are both required; if either is missing, the catch
                        // reports 1 even though ret was "1".
                        int total_page = jsonObject.getJSONObject(CONTENT).getInt("total_page");
                        JSONArray jsonArray = jsonObject.getJSONObject(CONTENT).getJSONArray("items");
                        List<MsgBean> msgBeanList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MsgBean>>() {
                        }.getType());
                        Collections.reverse(msgBeanList);
                        apiCallBack.onFinished(0, msgBeanList, total_page);
                    } else {
                        apiCallBack.onFinished(1, null, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper getCustomerMsg, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, null, 1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getCustomerMsg onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null, 1);
            }
        });
    }

    /**
     * Asks whether there are new support messages: code 0 when content.new_message is true, and 1
     * when it is false and also on any failure, so code 1 does not prove there is nothing new.
     */
    public static void getCustomerMsgStatus(final Context context, final ApiCallBack<String> apiCallBack) {
        Model model = new Model(context);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> responseBodyCall = getRequestApi().getMessageStatus(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getCustomerMsgStatus onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("getCustomerMsgStatus response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        boolean new_message_status = jsonObject.getJSONObject(CONTENT).getBoolean("new_message");
                        apiCallBack.onFinished(new_message_status ? 0 : 1, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper getCustomerMsgStatus, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getCustomerMsgStatus onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, "");
            }
        });
    }

    /**
     * Calls the resetMsgStatus endpoint, adding user ID and token only when a user is signed in.
     * It reports 0 on ret "1" and 1 otherwise, always with an empty string.
     */
    public static void resetCustomerMsgStatus(final Context context, final ApiCallBack<String> apiCallBack) {
        Model model = new Model(context);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> responseBodyCall = getRequestApi().resetMsgStatus(createRequestBody(context, model));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper resetCustomerMsgStatus onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("resetCustomerMsgStatus response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper resetCustomerMsgStatus, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper resetCustomerMsgStatus onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, "");
            }
        });
    }
}
