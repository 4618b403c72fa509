package com.velvonex.sdk.widget;

import android.webkit.WebChromeClient;

/**
 * Chrome client of WebViewBase. Setting one lets the pages open JavaScript dialogs and windows;
 * the default handling of WebChromeClient is kept.
 */
public class WebViewBaseChromeClient extends WebChromeClient {

    public WebViewBaseChromeClient() {
    }
}
