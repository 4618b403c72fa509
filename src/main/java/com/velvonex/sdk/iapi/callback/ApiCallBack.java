/*
 * Generic completion callback: a status code plus a typed result, whose meanings each caller
 * defines.
 */
package com.velvonex.sdk.iapi.callback;

public interface ApiCallBack<T> {

    void onFinished(int code, T result);

}
