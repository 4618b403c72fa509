/*
 * Hooks a WebView host implements to learn when a page starts, finishes or fails to load. They
 * take the same arguments as WebViewClient's matching callbacks.
 */
package com.velvonex.sdk.iapi.common;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface IPageLoader {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onPageError(WebView view, WebResourceRequest request, WebResourceError error);

}
