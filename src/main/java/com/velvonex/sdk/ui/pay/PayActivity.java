/*
 * Hosts a web payment page in a WebView, loading the URL from the launching intent, and lets the
 * page's script call back into native code through the WebViewCallInterface methods. Through those
 * methods the page fetches device, user, game, product and role data as strings, requests
 * signatures, starts a native payment or reports a result. The PayInfo from the intent extra
 * "action_params" is shared by the pay, product, role and result methods. Results reach the game
 * through the pay action's callback, with 200 or 202 from the page's report and 201 from the quit
 * dialog, after which the activity finishes. A load error swaps the WebView for a tappable error
 * layout that reloads the URL.
 */
package com.velvonex.sdk.ui.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.event.PayEvent;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;
import com.velvonex.sdk.widget.WebViewBase;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements WebViewCallInterface, IPageLoader, View.OnClickListener {

    /**
     * URL from the intent extra "web_pay_url"; it is loaded in initView and again each time the
     * error layout is tapped.
     */
    private String webUrl;

    private Context mContext;
    private WebViewBase mWebViewBase;
    /**
     * Read from the "action_params" extra; pay, getGameProduct, getRole and notifyPayResult all
     * dereference it, so it must be present before the page calls them.
     */
    private PayInfo mPayInfo;

    private ImageView mClose;
    private RelativeLayout mErrorLayout;

    private IPayAction mPayAction;

    /**
     * Holds the activity weakly so a pending message cannot keep a destroyed activity alive;
     * whatever message arrives, it only finishes the activity if it still exists.
     */
    private static class MHandler extends Handler {
        WeakReference<PayActivity> payActivityWeakReference;

        public MHandler(PayActivity payActivity) {
            payActivityWeakReference = new WeakReference<PayActivity>(payActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity payActivity = payActivityWeakReference.get();
            if (payActivity != null) {
                payActivity.finish();
            }

        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity; it is handed to the pay action in pay so that the native payment flow can
     * close this screen.
     */
    private MHandler finishHandler = new MHandler(this);

    /**
     * Time of the last accepted pay call; starting at zero makes the first call always pass the
     * 5000 ms check, because the current time minus zero is far larger.
     */
    private long clickLockTime = 0;


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close icon asks for confirmation through the quit dialog instead of finishing
        // directly.
        if (id == R.id.close) {
            showPayQuitDialog();

        } else if (id == R.id.error_layout) {
            mWebViewBase.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.INVISIBLE);
            mWebViewBase.loadUrl(webUrl);
        }
    }

    /**
     * On API 12 to 18 only the navigation and status bars are hidden; from API 19 sticky immersive
     * mode plus translucent, no-limits window flags are added; on API 11 and below nothing
     * changes.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The mask and value are the same translucent-status flag, so this sets a flag already
            // added two lines above.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // After a dialog closes or the user returns to the app, the window regains focus, and the
        // bars are hidden again only when the real screen is larger than the usable area.
        if (hasFocus && navigationBarExist2()) {
            hideNavigationBar(getWindow()
                    .getDecorView());
        }
    }

    // 第二种方法触发隐藏NavigationBar事件
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void hideNavigationBar(View view) {
        // From KitKat the sticky immersive flag lets bars reappear briefly on a swipe and then
        // hide again; older versions fall back to low-profile mode.
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        else{
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        WindowManager mWindowManager;
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay()
                .getMetrics(dm);

        view.setSystemUiVisibility(uiOptions);
    }

    // 检测navigationBar是否显示：比较屏幕真实尺寸与可用尺寸
    public boolean navigationBarExist2() {

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realMetrics);
        }
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;

        return realWidth - displayMetrics.widthPixels > 0 || realHeight - displayHeight > 0;
    }




    /**
     * The immersive flags are set before the layout is inflated, and initVariable must run before
     * initListener and initView because both use the views and URL it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                hideBottomUIMenu();
        setContentView(R.layout.velvonex_web_pay);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        mContext = this;
        mWebViewBase = (WebViewBase) this.findViewById(R.id.web_view);
        // Registers this activity as the page's script bridge and as the receiver of page-load
        // start, finish and error events.
        mWebViewBase.setWebViewCallInterface(this);
        mWebViewBase.setIPageLoader(this);
        mErrorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        mClose = (ImageView) findViewById(R.id.close);
        mPayInfo = (PayInfo) getIntent().getSerializableExtra("action_params");
        webUrl = getIntent().getStringExtra("web_pay_url");
        // The shared pay action supplies the game's pay callback, which receives every result code
        // sent from this screen.
        mPayAction = PayAction.getInstance();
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

    /**
     * Calls within 5000 ms of the last accepted one are dropped: accepted at 10000, a call at
     * 13000 (gap 3000) is ignored, one at 15000 is accepted. The lock time is set before the
     * UI-thread work runs. initIPay returns the platform actually used, and it is stored on
     * mPayInfo before startPay, so getGameProduct later reports that platform.
     */
    @Override
    public void pay(final int platform, final String orderInfo) {
        Log.d("clickLockTime = " + clickLockTime);
        Log.d("PayActivity pay " + (System.currentTimeMillis() - clickLockTime));
        if (System.currentTimeMillis() - clickLockTime < 5000) {
            Log.d("twice click last than 5 second");
        } else {
            clickLockTime = System.currentTimeMillis();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int realPlatform = mPayAction.initIPay(platform, finishHandler);
                    mPayInfo.setPlatform(realPlatform);
                    mPayAction.startPay(mContext, mPayInfo, mPayAction.getGamePayCallback());

                }
            });
        }
    }

    /**
     * Confirm only dismisses the dialog and leaves the page open; cancel reports 201 with an empty
     * JSON object and empty message, then finishes. Being cancelable, the back key also dismisses
     * it without reporting anything.
     */
    private void showPayQuitDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.velvonex_dialog_pay_quit_style);

        View childView = LayoutInflater.from(mContext).inflate(R.layout.velvonex_dialog_pay_quit, null);
        dialog.setContentView(childView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        Button confirm = (Button) childView.findViewById(R.id.velvonex_confirm);
        Button cancel = (Button) childView.findViewById(R.id.velvonex_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayAction.getGamePayCallback().onFinished(201, new PayResult(new JSONObject(), ""));
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Expects JSON with an int "status_code" and a string "msg"; "order_sn" is optional and
     * becomes an empty string when absent. For {"status_code":1,"msg":"ok","order_sn":"A1"} the
     * order id A1 is stored, success observers are notified and the callback gets 200; any other
     * status gives 202. If parsing throws, the exception is only printed, so no result is reported
     * and the activity stays open, though event -1 has already been sent.
     */
    @Override
    public void notifyPayResult(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("notifyPayResult, call from js, the params is " + data);
                try {
                    EventObservable.getInstance().sendEventMessage(-1, mContext);
                    JSONObject jsonObject = new JSONObject(data);

                    int statusCode = jsonObject.getInt("status_code");
                    int resultCode;
                    String msg = jsonObject.getString("msg");

                    if (statusCode == 1) {
                        resultCode = 200;
                        String velvonexOrderId = jsonObject.optString("order_sn");
                        mPayInfo.setVelvonexOrderId(velvonexOrderId);
                        mPayAction.notifyObserverPaySuccess(mPayInfo);
                    } else {
                        resultCode = 202;
                    }
                    mPayAction.getGamePayCallback().onFinished(resultCode, new PayResult(new JSONObject(), msg));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void changePassword(String params) {}

    /**
     * Each getter builds a fresh Model from this context and returns one section as a string for
     * the page.
     */
    @Override
    public String getDevice() {
        return new Model(this).getDevice().toString();
    }

    @Override
    public String getUser_2() {
        Model model = new Model(this);
        Model.User user = model.getUser();
        // The user section's id and token are overwritten with the current account's uid and
        // session id before being returned.
        user.setUser_id(AccountManager.newInstance().getUser().getUid());
        user.setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        return model.getUser().toString();
    }

    @Override
    public String getTime() {
        return new Model(this).getTime().toString();
    }

    @Override
    public String getSign(String params) {
        String sign;
        // The page passes the request as JSON; Gson maps it onto a Model, which is then signed.
        sign = UrlParamsUtil.getSign(this, new Gson().fromJson(params, Model.class));
        Log.d("getSign = " + sign);
        return sign;
    }

    @Override
    public String getGame() {
        return new Model(this).getGame().toString();
    }

    @Override
    public String getGameProduct() {
        Model model = new Model(this);
        // The channel id is the platform number as a string, reflecting the value stored by pay if
        // it ran earlier, otherwise whatever the intent's PayInfo carried.
        model.getPayments_channel().setPayments_channel_id(mPayInfo.getPlatform() + "");
        model.getGame_product().setOut_trade_no(mPayInfo.getOrderId());
        model.getGame_product().setCurrency_amount(mPayInfo.getAmount());
        model.getGame_product().setCurrency_code(mPayInfo.getCurrencyCode());
        model.getGame_product().setProduct_id(mPayInfo.getVelvonexProductId());
        model.getGame_product().setProduct_name(mPayInfo.getProductName());
        model.getGame_product().setProduct_count(mPayInfo.getCount());
        model.getGame_product().setRequest_url(mPayInfo.getNotifyUrl());
        model.getGame_product().setCash_back(mPayInfo.getCashBack());
        return model.getGame_product().toString();
    }

    @Override
    public String getRole() {
        Model model = new Model(this);
        // Every line reads getRoleInfo, so the PayInfo must carry role info or this call throws.
        model.getRole().setRole_name(mPayInfo.getRoleInfo().getRoleName());
        model.getRole().setRole_level(mPayInfo.getRoleInfo().getRoleLevel());
        model.getRole().setRole_server_id(mPayInfo.getRoleInfo().getServerId());
        model.getRole().setRole_server_name(mPayInfo.getRoleInfo().getServerName());
        model.getRole().setRole_id(mPayInfo.getRoleInfo().getRoleId());
        return model.getRole().toString();
    }

    @Override
    public void callExit() {
        showPayQuitDialog();
    }

    @Override
    public String getChannelPlatform() {
        return new Model(this).getChannel_platform().toString();
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showLongToast(mContext, message);
    }

    @Override
    public void onEvent(String eventName, String eventContent) {
        // The page's event name is translated to an event code through PayEvent.map before being
        // broadcast.
        EventObservable.getInstance().sendEventMessage(PayEvent.map.get(eventName), this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Pairs with onPageStarted: the loading dialog is shown when a page starts and hidden once
        // it finishes.
        hideMyDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showMyDialog(com.velvonex.sdk.fanti.R.string.velvonex_load_web_process);
    }

    @Override
    public void onPageError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Loading about:blank replaces the WebView's own error page before the native error layout
        // is shown in its place.
        mWebViewBase.loadUrl("about:blank");
        mErrorLayout.setVisibility(View.VISIBLE);
        mWebViewBase.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(getClass().getSimpleName() + " handle activity result, resultCode = " + resultCode);
        // Only request codes the pay action claims are forwarded to it; any other result is left
        // to the superclass call above.
        if (mPayAction.isHandleActivityResult(requestCode)) {
            Log.d(getClass().getSimpleName() + " payAction " + mPayAction + " handle activity result");
            mPayAction.onActivityResult(requestCode, resultCode, data);
            return;
        }

    }

    @Override
    public void onBackPressed() {
        // Reached only when onKeyDown passes the back key on, that is when the WebView has no
        // history left.
        showPayQuitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page's history first, and returning false keeps the key from
        // reaching the quit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewBase.canGoBack()) {
            Log.d("mWebViewBase.goBack........");
            mWebViewBase.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the superclass destroys the activity, while the view
        // still exists.
        if (mWebViewBase != null ){
            mWebViewBase.onDestroyWebview();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every close path, including the handler, the quit dialog and a reported result, goes
        // through here, so the slide-out animation applies to all of them.
        super.finish();
        overridePendingTransition(R.anim.velvonex_bottom_silent, R.anim.velvonex_bottom_out);
    }
}
