package com.common.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.lib.eightdroughtsdk.BaseActivity;
import com.common.lib.eightdroughtutils.KeyboardResizer;

/**
 * Shows the URL of the "url" extra in a WebView. Back steps through the page history first and
 * closes the screen when there is nothing left to go back to.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;
    private String url;

    /**
     * Builds and starts the intent: setContext and setUrl, then start.
     */
    public static class WebViewIntentBuilder {
        private Context context;
        private String url;

        public WebViewIntentBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public WebViewIntentBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public void start() {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            // Started from a non-Activity context the screen needs a task of its own.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_webview");
        // The screen is full screen, so the content is resized by hand when the keyboard opens.
        KeyboardResizer.assist(this);
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewByResName("web_view");
        setupWebView(webView);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initExtras() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links stay inside this WebView, so back can return to the previous page.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
