package com.velvonex.sdk.widget;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.utils.Log;

/**
 * Passes page start, finish and load errors of a WebViewBase to the screen's IPageLoader.
 */
public class WebViewBaseClient extends WebViewClient {

    private IPageLoader mIPageLoader;

    public WebViewBaseClient() {
    }

    public void setIPageLoader(IPageLoader iPageLoader) {
        mIPageLoader = iPageLoader;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mIPageLoader != null) {
            mIPageLoader.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mIPageLoader != null) {
            mIPageLoader.onPageFinished(view, url);
        }
    }

    /**
     * Only a failed page is reported: the screens answer with their error layout, which a missing
     * image or script of a loaded page must not bring up.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.e("WebViewBaseClient onReceivedError " + (request == null ? "" : request.getUrl()));
        if (mIPageLoader != null && (request == null || request.isForMainFrame())) {
            mIPageLoader.onPageError(view, request, error);
        }
    }
}
