/*
 * Provides a WebView subclass set up for the SDK's web pages, with JavaScript, DOM storage and
 * cookies on and caching off. It exposes a JavaScript bridge object to pages under the name
 * "android". Host code plugs in a call interface for that bridge and a page loader for the view
 * client through the two setters. onDestroyWebview must be the last call, since it detaches
 * everything and destroys the view.
 */
package com.velvonex.sdk.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velvonex.sdk.http.JavaScriptInterface;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.utils.Log;

public class WebViewBase extends WebView {

    /**
     * Per instance, so each WebViewBase keeps its own interface;
     * setWebViewCallInterface affects only this view.
     */
    private JavaScriptInterface mJavaInterface;
    /**
     * Made in each constructor before initSetting, which registers it, so the setters can forward
     * to it at any time.
     */
    private WebViewBaseClient mWebViewBaseClient;
    private WebViewBaseChromeClient mWebViewBaseChromeClient;
    private WebSettings mSettings;
    private Context mContext;

    /**
     * Both constructors create the clients and the bridge before initSetting, because initSetting
     * registers all three.
     */
    public WebViewBase(Context context) {
        super(context);
        this.mContext = context;
        mWebViewBaseClient = new WebViewBaseClient();
        mWebViewBaseChromeClient = new WebViewBaseChromeClient();
        mJavaInterface = new JavaScriptInterface();
        initSetting();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mWebViewBaseClient = new WebViewBaseClient();
        mWebViewBaseChromeClient = new WebViewBaseChromeClient();
        mJavaInterface = new JavaScriptInterface();
        initSetting();
    }

    /**
     * Called from each constructor, so every instance starts with the same settings.
     */
    private void initSetting() {
        mSettings = getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setDomStorageEnabled(true);
        // Ignores the HTTP cache and always loads from the network.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Pages reach the bridge as window.android; the same name is removed in onDestroyWebview.
        addJavascriptInterface(mJavaInterface, "android");
        setWebViewClient(mWebViewBaseClient);
        setWebChromeClient(mWebViewBaseChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the web contents is switched on only when the app is built
            // debuggable and the platform is KitKat or later.
            boolean isDebug = (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (isDebug) {
                setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * Forwards to this view's bridge; passing null detaches the host callback.
     */
    public void setWebViewCallInterface(WebViewCallInterface callInterface) {
        mJavaInterface.setmWebViewCallInterface(callInterface);
    }

    /**
     * Passes the loader to the view client, which keeps it for page load events.
     */
    public void setIPageLoader(IPageLoader mIPageLoader) {
        mWebViewBaseClient.setIPageLoader(mIPageLoader);
    }

    /**
     * Detaches the clients and the JavaScript bridge before destroy so page callbacks stop
     * reaching the host. The interface is per instance, so the null call clears only this view's
     * callback.
     */
    public void onDestroyWebview() {
        try{
            setWebViewClient(null);
            setWebChromeClient(null);
            setWebViewCallInterface(null);
            removeJavascriptInterface("android");

            // JavaScript is turned off after the bridge is removed, so the page cannot run scripts
            // while the view is torn down.
            if (mSettings != null) {
                mSettings.setJavaScriptEnabled(false);
            }

            // The view is taken out of its parent before destroy, which the platform requires of a
            // WebView that is still attached.
            ViewParent parent = getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this);
            }

            // Loading stops and history and children are cleared before destroy; any error in the
            // sequence is logged and not thrown.
            stopLoading();
            clearHistory();
            clearView();
            removeAllViews();
            destroy();
        }catch (Exception ex){
            Log.e("onDestroyWebview error "+ex);
            ex.printStackTrace();
        }
    }
}
