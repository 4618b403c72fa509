/*
 * Shows a notice page in a web view, built from the stored token, a language code, the app's
 * package name and the current time. initViews fills the fields, builds the address and then calls
 * setupWebView, so the address is complete before loading starts. The WebView client keeps every
 * link inside the same view. After each page finishes, the client passes the page markup to the
 * SourceBridge object registered as local_obj. Tapping either close control ends the screen, and
 * other screens open it through start.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ResourceIds;

public class EightdRoughtAnnouncementActivity extends BaseActivity {
    private WebView webView;
    private ImageView closeButton;//公告界面返回按钮
    private RelativeLayout closeLayout;
    private Context context = this;
    // 公告 URL
    private String url = "http://test-www.notice-host.example/notice?token=YOUR_TOKEN&language=en_US";
    /**
     * Epoch milliseconds taken when the screen is set up and sent as the time parameter.
     */
    private long requestTime;
    private String token;
    private String packageName;
    private String language;

    public static void start(Activity origin) {
        Intent intent = new Intent(origin, EightdRoughtAnnouncementActivity.class);
        // Launched for a result with request code 1005, so the opening activity gets a result
        // callback when this screen finishes.
        origin.startActivityForResult(intent, 1005);
    }


    @Override
    protected void initViews() {
        closeButton = (ImageView) findViewByResName("announcemt_clone");
        TextView tvTitleText = (TextView) findViewByResName("announcemt_text");
        webView = (WebView) findViewByResName("announcemt_webview");
        closeLayout = (RelativeLayout) findViewByResName("announcemt_clone_rl");

        token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
        requestTime = System.currentTimeMillis();
        packageName = DataStore.getInstance().getContext().getPackageName();
        // A stored language choice wins over the device locale; a stored "en" is widened to
        // "en_US", so "en" sends language=en_US while "zh" is sent unchanged.
        if (TextUtils.isEmpty(LanguagePrefs.getLanguage((DataStore.getInstance().getContext())))) {
            language = LocaleUtil.getLocale();
        } else {
            language = LanguagePrefs.getLanguage((DataStore.getInstance().getContext()));
            if (language.equals("en")) {
                language = "en_US";
            }
            L.e("EightdRoughtAnnouncementActivity", "post:language " + language);
        }
        // For example, token abc and language en_US give the notice base followed by
        // ?token=abc&language=en_US&app_id=<package name>&time=<millis>.
        url = DataStore.getInstance().getUrlData().getSdk_notice() + "?token=" + token + "&language=" + language + "&app_id=" + packageName + "&time=" + requestTime;
        L.e("EightdRoughtAnnouncementActivity", "findViewById: 公告 URL ----  >    " + url);
        setupWebView(webView, url);
    }

    private void setupWebView(WebView webView, String Url) {
        //声明WebSettings子类
        WebSettings webSettings = webView.getSettings();

        //-------------------如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript-------------------
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染

        webSettings.setBlockNetworkImage(false);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持缩放，默认为true。是下面那个的前提。
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置是否开启缓存
        webSettings.setAppCacheEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // Registered before loading so the script injected in onPageFinished can reach
        // window.local_obj.
        webView.addJavascriptInterface(new SourceBridge(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            //注入Js交互
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, wrapping the html element's inner markup in head
                // tags and handing it to SourceBridge.showSource.
                view.loadUrl("javascript:" + "window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link in this same WebView and returns true so no outside
                // browser is opened.
                view.loadUrl(url);
                return true;
            }

        });

        webView.loadUrl(Url);
    }

    final class SourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_announcemt");
    }

    @Override
    protected void initExtras() {

    }

    @JavascriptInterface
    public void sdkBack(String msg) {
        L.e("sdkBack--->", "sdkBack");
        finish();
    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the close icon and its surrounding layout end the screen, so either tap area works.
        if (v.getId() == ResourceIds.getViewId(context, "announcemt_clone") || v.getId() == ResourceIds.getViewId(context, "announcemt_clone_rl")) {
            finish();
        }
    }
}
