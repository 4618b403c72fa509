/*
 * Sends HTTP requests through one shared OkHttpClient and hands the outcome to a string callback.
 * post and get only build a Request, and request enqueues it asynchronously. On the OkHttp thread
 * it reads the body, closes the response and checks the status. It then posts either
 * onResponseData or, via deliverFailure, onFailureData to the main looper. Null parameter values
 * are sent as empty strings.
 */
package com.common.lib.eightdroughtnet;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK 的 HTTP 请求：POST 以表单提交参数，GET 把参数放在查询串里；结果回到主线程。
 */
public class EightdRoughtUrlHttpUtil {

    /**
     * One client shared by all calls, so connections are pooled and reused. A 15-second connect or
     * read timeout ends in onFailure and is reported as code -1.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever OkHttp thread
     * produced the result.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(String url, Map<String, String> params, EightdRoughtCallBackUtil.CallBackStringWarp callBack) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value becomes "", so the key is still sent; e.g. a null under key a posts
                // a=.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // Request.Builder.url throws IllegalArgumentException for a malformed url, in the caller's
        // thread, before any callback.
        request(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    public static void get(String url, Map<String, String> params, EightdRoughtCallBackUtil.CallBackStringWarp callBack) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url synchronously, so no
        // callback fires.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter encodes the key and value and appends them after any query the
                // url already has.
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        request(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    /**
     * Sends url unchanged, with no extra parameters.
     */
    public static void get(String url, EightdRoughtCallBackUtil.CallBackStringWarp callBack) {
        get(url, null, callBack);
    }

    private static void request(Request request, final EightdRoughtCallBackUtil.CallBackStringWarp callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Covers connection errors, timeouts and cancellation. e.getMessage() may be null,
                // which String.valueOf turns into the text "null".
                deliverFailure(callBack, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // The body is read fully here because the response is closed next. A read
                    // error is reported as -1, like a network failure.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliverFailure(callBack, -1, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    // Runs on every path, including after a read error, so the connection is
                    // always released.
                    response.close();
                }
                // isSuccessful holds for codes 200 to 299. Any other code goes to onFailureData
                // with that code and the body as message, e.g. 404 with the error page text.
                if (!response.isSuccessful()) {
                    deliverFailure(callBack, response.code(), body);
                    return;
                }
                // The body was already read, so the closed response is no longer needed when the
                // Runnable runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponseData(body);
                    }
                });
            }
        });
    }

    /**
     * Shared by network and HTTP failures. Posting keeps onFailureData on the main thread, the
     * same as onResponseData.
     */
    private static void deliverFailure(final EightdRoughtCallBackUtil.CallBackStringWarp callBack, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailureData(code, msg);
            }
        });
    }
}
