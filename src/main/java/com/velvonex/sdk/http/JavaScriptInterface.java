/*
 * Forwards each page call to one host screen. Every annotated method reads the current
 * WebViewCallInterface into a local once and passes its arguments on unchanged; the getters return
 * the host's string to the page. The host can be replaced or cleared at any time through the
 * setter, which page script cannot reach because it carries no @JavascriptInterface annotation.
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
     * Set and cleared from Java. Each bridge method copies it into a local before the null check,
     * so a clear that lands between the check and the call cannot cause a NullPointerException.
     */
    private WebViewCallInterface mWebViewCallInterface;

    public JavaScriptInterface() {

    }

    /**
     * Passing null turns every bridge call into a no-op and makes every getter answer the empty
     * string.
     */
    public void setmWebViewCallInterface(WebViewCallInterface webViewCallInterface) {
        this.mWebViewCallInterface = webViewCallInterface;
    }

    /**
     * Only the platform number is logged; the order details go to the host without being logged.
     */
    @JavascriptInterface
    public void pay(int platform, String orderInfo) {
        Log.d("JavaScriptInterface pay, platform = " + platform);
        WebViewCallInterface callInterface = mWebViewCallInterface;
        if (callInterface != null) {
            callInterface.pay(platform, orderInfo);
        }
    }

    @JavascriptInterface
    public void changePassword(String params) {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        if (callInterface != null) {
            callInterface.changePassword(params);
        }
    }

    /**
     * The whole result string the page reports is written to the log before it is forwarded.
     */
    @JavascriptInterface
    public void notifyPayResult(String data) {
        Log.d("JavaScriptInterface notifyPayResult, data = " + data);
        WebViewCallInterface callInterface = mWebViewCallInterface;
        if (callInterface != null) {
            callInterface.notifyPayResult(data);
        }
    }

    @JavascriptInterface
    public void callExit() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        if (callInterface != null) {
            callInterface.callExit();
        }
    }

    @JavascriptInterface
    public void showToast(String message) {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        if (callInterface != null) {
            callInterface.showToast(message);
        }
    }

    @JavascriptInterface
    public void onEvent(String eventName, String eventContent) {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        if (callInterface != null) {
            callInterface.onEvent(eventName, eventContent);
        }
    }

    /**
     * Bridge getters run synchronously on the JavaScript thread, so the page's script waits until
     * the host's method returns.
     */
    @JavascriptInterface
    public String getRole() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getRole();
    }

    @JavascriptInterface
    public String getGameProduct() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getGameProduct();
    }

    @JavascriptInterface
    public String getDevice() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getDevice();
    }

    @JavascriptInterface
    public String getUser_2() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getUser_2();
    }

    @JavascriptInterface
    public String getTime() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getTime();
    }

    /**
     * The host computes the signature from the page's parameters; the bridge adds nothing to them.
     */
    @JavascriptInterface
    public String getSign(String params) {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getSign(params);
    }

    @JavascriptInterface
    public String getGame() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getGame();
    }

    @JavascriptInterface
    public String getChannelPlatform() {
        WebViewCallInterface callInterface = mWebViewCallInterface;
        return callInterface == null ? "" : callInterface.getChannelPlatform();
    }
}
