/*
 * Builds a web address from the "url" intent extra plus the user's language, saved token, user
 * name and the configured website address, then hands it to an external browser through a chooser
 * and closes. onCreate fills language, token, userName and redirectUri before calling loadUrl,
 * which needs them all set. When the "url" extra is missing or empty, nothing is opened and the
 * activity stays on its own layout, whose WebView has JavaScript turned off.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;

/**
 * 官网
 */
public class EightdRoughtWebSiteActivity extends Activity {


    WebView webView;
    private Context activityContext = this;
    private String userName;
    private String targetUrl = null;
    private String token;
    private String language;
    private String redirectUri;


    /**
     * Appends language, token, name and redirect_uri to the "url" extra, using "&" when the URL
     * already has a query. The values are URL-encoded.
     */
    private void loadUrl() {


        // For example, an extra ending in "?id=1" gets "&language=en_US&token=…" appended, while
        // one with no "?" starts the added query with "?language=…".
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            if (getIntent().getStringExtra("url").contains("?")) {
                targetUrl = getIntent().getStringExtra("url") + "&language=" + Uri.encode(language) + "&token=" + Uri.encode(token) + "&name=" + Uri.encode(userName) + "&redirect_uri=" + Uri.encode(redirectUri);
            } else {
                targetUrl = getIntent().getStringExtra("url") + "?language=" + Uri.encode(language) + "&token=" + Uri.encode(token) + "&name=" + Uri.encode(userName) + "&redirect_uri=" + Uri.encode(redirectUri);
            }
        }

        webView = (WebView) findViewById(ResourceIds.getViewId(activityContext, "website_view"));
        webView.getSettings().setJavaScriptEnabled(false);
        if (targetUrl != null) {
            openInBrowser(activityContext, targetUrl);
        }

    }

    /**
     * Shows a chooser and finishes this activity only when some installed app can view the URL.
     * Otherwise nothing happens and this screen remains.
     */
    public void openInBrowser(Context context, String url) {
        Intent intent = new Intent();
        // 动作：查看
        intent.setAction(Intent.ACTION_VIEW);
        // 设置操作网址
        intent.setData(Uri.parse(url));
        // 判断是否可以打开该URL
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 如果可以，就调用系统方法打开URL
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater localLayoutInflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(localLayoutInflater.inflate(ResourceIds.getLayoutId(activityContext, "activity_website"), null));

        // An empty stored language falls back to the system language. A stored "en" is sent as
        // "en_US", and other stored codes pass through unchanged.
        if (TextUtils.isEmpty(LanguagePrefs.getLanguage(DataStore.getInstance().getContext()))) {
            language = LocaleUtil.getSystemLanguage();
        } else {
            language = LanguagePrefs.getLanguage(DataStore.getInstance().getContext());
            if (language.equals("en")) {
                language = "en_US";
            }
        }

        token = (String) SharedPreferenceUtil.getPreference(activityContext, "token", "");
        userName = DataStore.getInstance().getUserInfo().getName();
        redirectUri = DataStore.getInstance().getUrlData().getWebsite();
        loadUrl();

    }
}
