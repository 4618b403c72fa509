/*
 * Forwards each bridge method to the method of the same name on the current WebViewCallInterface.
 * The void methods carry the page's actions to the host: pay, password change, pay result, exit,
 * toast and event. The String methods let the page pull role, product, device, user, time,
 * signature, game and channel text from the host. The host can be swapped at any time through the
 * setter.
 */
package com.velvonex.sdk.http;

import android.webkit.JavascriptInterface;

import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.utils.Log;

/**
 * The object a WebViewBase page sees as "android". Each call is handed to the screen that hosts the
 * page; page calls arrive on the WebView's JavaScript thread, not the main thread. Once the host is
 * cleared (null) the calls do nothing and the getters answer "".
 */
public class JavaScriptInterface {

    /**
     * The current host, changed only through the setter. Every method reads it at call time, so a
     * swap affects the page's next call.
     */
    private WebViewCallInterface mWebViewCallInterface;

    public JavaScriptInterface() {

    }

    /**
     * Accepts any host or null, and the newest value is used for every later page call.
     */
    public void setmWebViewCallInterface(WebViewCallInterface webViewCallInterface) {
        this.mWebViewCallInterface = webViewCallInterface;
    }

    @JavascriptInterface
    public void pay(int platform, String orderInfo) {
        // Logs only the platform; the order info is forwarded without being logged.
        Log.d("JavaScriptInterface pay, platform = " + platform);
        if (mWebViewCallInterface != null) {
            mWebViewCallInterface.pay(platform, orderInfo);
        }
    }

    @JavascriptInterface
    public void changePassword(String params) {
        if (mWebViewCallInterface != null) {
            mWebViewCallInterface.changePassword(params);
        }
    }

    @JavascriptInterface
    public void notifyPayResult(String data) {
        // Logs the full data string before forwarding it, so whatever the page sends ends up in
        // the log.
        Log.d("JavaScriptInterface notifyPayResult, data = " + data);
        if (mWebViewCallInterface != null) {
            mWebViewCallInterface.notifyPayResult(data);
        }
    }

    @JavascriptInterface
    public void callExit() {
        if (mWebViewCallInterface != null) {
            mWebViewCallInterface.callExit();
        }
    }

    @JavascriptInterface
    public void showToast(String message) {
        if (mWebViewCallInterface != null) {
            mWebViewCallInterface.showToast(message);
        }
    }

    @JavascriptInterface
    public void onEvent(String eventName, String eventContent) {
        if (mWebViewCallInterface != null) {
            mWebViewCallInterface.onEvent(eventName, eventContent);
        }
    }

    @JavascriptInterface
    public String getRole() {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getRole();
    }

    @JavascriptInterface
    public String getGameProduct() {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getGameProduct();
    }

    @JavascriptInterface
    public String getDevice() {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getDevice();
    }

    @JavascriptInterface
    public String getUser_2() {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getUser_2();
    }

    @JavascriptInterface
    public String getTime() {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getTime();
    }

    @JavascriptInterface
    public String getSign(String params) {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getSign(params);
    }

    @JavascriptInterface
    public String getGame() {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getGame();
    }

    @JavascriptInterface
    public String getChannelPlatform() {
        return mWebViewCallInterface == null ? "" : mWebViewCallInterface.getChannelPlatform();
    }
}
