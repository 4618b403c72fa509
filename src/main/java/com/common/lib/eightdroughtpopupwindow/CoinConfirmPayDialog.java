/*
 * Shows a confirm-payment dialog whose pictures and service link come from the pop bean held in
 * DataStore. onCreate inflates the layout by name and then calls initViews, which finds the five
 * image views, loads their images and makes the dialog the click listener for all of them. In
 * onClick, the left icon sends the confirm request, the right icon opens the service URL in a
 * browser, and the close icon dismisses the dialog. The request sends the order id, order token,
 * product id and user id from DataStore, plus the saved login token, and the dialog closes only
 * when the reply has code 1.
 */
package com.common.lib.eightdroughtpopupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.Constant;
import com.common.lib.eightdroughtutils.BrowserUtil;
import com.common.lib.eightdroughtutils.ImageLoader;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinConfirmPayDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for resource lookups, toasts and image loading; it is cast to Activity in several
     * places, so the dialog must be built with an Activity.
     */
    private Context context;
    private ImageView iconImage, rightIcon, leftIcon, bgImage, closeIcon;


    public CoinConfirmPayDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        // Views are found by resource name, so this only works after setContentView in onCreate;
        // called earlier, findViewById would return null.
        bgImage = findViewById(ResourceIds.getViewId(context, "flattaffirm_bg"));
        iconImage = findViewById(ResourceIds.getViewId(context, "icon_img"));
        closeIcon = findViewById(ResourceIds.getViewId(context, "close_icon_image"));
        rightIcon = findViewById(ResourceIds.getViewId(context, "r_icon_image"));
        leftIcon = findViewById(ResourceIds.getViewId(context, "l_icon_image"));
        // Each load reads getCoinFirmPopBean().getData() again, so the bean must already be stored
        // in DataStore before the dialog is shown.
        ImageLoader.load((Activity) context, DataStore.getInstance().getCoinFirmPopBean().getData().getBg_img(), bgImage);
        ImageLoader.load((Activity) context, DataStore.getInstance().getCoinFirmPopBean().getData().getIcon(), iconImage);
        ImageLoader.load((Activity) context, DataStore.getInstance().getCoinFirmPopBean().getData().getClose_icon(), closeIcon);
        ImageLoader.load((Activity) context, DataStore.getInstance().getCoinFirmPopBean().getData().getR_icon(), rightIcon);
        ImageLoader.load((Activity) context, DataStore.getInstance().getCoinFirmPopBean().getData().getL_icon(), leftIcon);

        iconImage.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }


    //    请求平台币确认支付 接口
    public void requestCoinConfirmPay() {
        // Falls back to an empty string when no token has been saved, and that value is sent
        // unchanged.
        String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
        Map params = WebUrlBuilder.buildCommonParams();
        params.put("ver2", DataStore.getInstance().getDeviceInfo().getVersion());
        params.put("order_id", DataStore.getInstance().getOrderId());
        params.put("order_token", DataStore.getInstance().getDeveloperPayload());
        params.put("product_id", DataStore.getInstance().getProduct_id());
        params.put("user_id", DataStore.getInstance().getUserInfo().getId());
        params.put("token", token);
        // On a transport failure the error is logged and a generic request-error toast is shown;
        // the dialog stays open.
        EightdRoughtUrlHttpUtil.get(Constant.DATA_SDK_PLATFORMCOIN_COINCONFIRMPAY, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int status, String exp) {
                L.e("请求结果", exp);
                ToastUtil.showRequestError(context);
            }

            @Override
            public void onResponseData(String data) {
                JSONObject jsonObject;
                L.e("FlattaffirmDialogsdkPay coinConfirmPay--  >  ", data);
                try {
                    jsonObject = new JSONObject(data);
                    // optInt gives 0 when "code" is missing, so such a reply is treated as a
                    // failure and shows msg, which is empty if absent.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Any other code shows the server message and leaves the dialog open; a body
                    // that is not JSON shows the request error.
                    if (code == 1) {
                        dismiss();
                    } else {
                        ToastUtil.show(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showRequestError(context);
                }

            }
        });

    }


    @Override
    public void onClick(View view) {
        // Ids are resolved by name on every click and compared in turn; a tap on the background
        // image matches the last branch, which does nothing.
        if (view.getId() == ResourceIds.getViewId(context, "l_icon_image")) {
            requestCoinConfirmPay();
        } else if (view.getId() == ResourceIds.getViewId(context, "r_icon_image")) {
            BrowserUtil.openUrl((Activity) context, DataStore.getInstance().getCoinFirmPopBean().getData().getKefu_url());
        } else if (view.getId() == ResourceIds.getViewId(context, "close_icon_image")) {
            this.dismiss();
        } else if (view.getId() == ResourceIds.getViewId(context, "flattaffirm_bg")) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout's own background image give the dialog
        // its visible shape.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses a null parent, so the root view is inflated without layout params from a container.
        View rootView = inflater.inflate(ResourceIds.getLayoutId(context, "dialog_flattaffirm"), null);
        setContentView(rootView);

        initViews();
    }
}
