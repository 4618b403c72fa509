/*
 * Callback passing an int id, a T result and an extra V value.
 */
package com.velvonex.sdk.iapi.callback;

public interface ApiCallSecBack<T, V> {

    void onFinished(int id, T result, V add);

}
