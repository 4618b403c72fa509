/*
 * Shows the payment records web page in a WebViewBase and acts as both the page's JavaScript
 * bridge and its load listener. onCreate looks up the views, registers this activity with the web
 * view, attaches tap listeners and loads the page, in that order. A load start shows a progress
 * dialog and a load finish hides it. A load error swaps the web view for an error layout, and
 * tapping that layout reloads the same URL. Bridge getters build a Model from this context and
 * return one part of it as a string, while the pay, password and pay-result callbacks do nothing.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.event.PayEvent;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;
import com.velvonex.sdk.widget.WebViewBase;

import java.lang.ref.WeakReference;

public class PaymentCenterActivity extends BaseActivity implements WebViewCallInterface, IPageLoader, View.OnClickListener {
    private WebViewBase mWebViewBase;

    private Context mContext;
    private RelativeLayout mErrorLayout;
    private ImageView mClose;

    private String webUrl;


    @Override
    public void onClick(View v) {
        // Tapping the error layout undoes onPageError: it shows the web view again, hides the
        // layout and reloads webUrl. Tapping the close icon ends the activity.
        int id = v.getId();
        if (id == R.id.error_layout) {
            mWebViewBase.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.INVISIBLE);
            mWebViewBase.loadUrl(webUrl);
        } else if (id == R.id.close) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_web_payment);
        // initListener and initView use the views and URL that initVariable sets, so they must run
        // after it.
        initVariable();
        initListener();
        initView();
    }


    @Override
    public void pay(int payCode, String extraFlag) {

    }

    @Override
    public void changePassword(String resultMsg) {

    }

    @Override
    public void notifyPayResult(String payResult) {

    }

    @Override
    public String getRole() {
        return "";
    }

    @Override
    public String getGameProduct() {
        return "";
    }

    @Override
    public void initVariable() {
        mContext = this;
        mWebViewBase = (WebViewBase) findViewById(R.id.web_view);
        mWebViewBase.setWebViewCallInterface(this);
        mWebViewBase.setIPageLoader(this);
        mErrorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        mClose = (ImageView) findViewById(R.id.close);

        // The only page this activity loads; the error-layout retry in onClick reloads the same
        // value.
        webUrl = "https://pay.sdk.example/pay/module/paymentrecord.html#/";
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mErrorLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mWebViewBase.loadUrl(webUrl);
    }

    @Override
    public String getDevice() {
        // Each bridge getter builds a new Model from this context on every call, and nothing is
        // kept between calls.
        Model model = new Model(this);
        return model.getDevice().toString();
    }

    @Override
    public String getUser_2() {
        Model model = new Model(this);
        Model.User user = model.getUser();
        // Copies the logged-in uid and session id from AccountManager into the model's user
        // section before it is serialized for the page.
        user.setUser_id(AccountManager.newInstance().getUser().getUid());
        user.setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        return model.getUser().toString();
    }

    @Override
    public String getTime() {
        Model model = new Model(this);
        return model.getTime().toString();
    }

    @Override
    public String getSign(String requestJson) {
        // Parses the page's JSON request into a Model and signs it with UrlParamsUtil; the
        // signature is also written to the debug log.
        Model requestModel = new Gson().fromJson(requestJson, Model.class);
        String sign = UrlParamsUtil.getSign(this, requestModel);
        Log.d("getSign = " + sign);
        return sign;
    }

    @Override
    public String getGame() {
        Model model = new Model(this);
        return model.getGame().toString();
    }

    @Override
    public void callExit() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getChannelPlatform() {
        Model model = new Model(this);
        return model.getChannel_platform().toString();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showLongToast(mContext, msg);
    }

    @Override
    public void onEvent(String name, String json) {
        // Turns the page's event name into an event code through PayEvent.map and sends it; the
        // json argument is not used.
        EventObservable.getInstance().sendEventMessage(PayEvent.map.get(name), this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        hideMyDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showMyDialog(R.string.velvonex_load_web_process);
    }

    @Override
    public void onPageError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Loading a blank page clears the failed content; the error layout then takes the web
        // view's place until a tap reloads webUrl.
        mWebViewBase.loadUrl("about:blank");
        mErrorLayout.setVisibility(View.VISIBLE);
        mWebViewBase.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Always closes the activity; web history is handled earlier in onKeyDown.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the web view has history, BACK steps one page back and returns false; otherwise
        // default key handling runs and ends in onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewBase.canGoBack()) {
            Log.d("mWebViewBase.goBack........");
            mWebViewBase.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebViewBase != null) {
            // Releases the web view before the base class tears the activity down.
            mWebViewBase.onDestroyWebview();
        }
        super.onDestroy();
    }

    private MHandler finishHandler = new MHandler(this);

    /**
     * Holds the activity through a WeakReference so a queued message does not keep the activity in
     * memory; handleMessage finishes it.
     */
    private static class MHandler extends Handler {

        WeakReference<PaymentCenterActivity> payActivityWeakReference;

        public MHandler(PaymentCenterActivity activity) {
            payActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            payActivityWeakReference.get().finish();
        }
    }
}
