/*
 * Shows the account-usage tip as HTML immediately. It then fetches the service email from the
 * server and substitutes it into the text on success. Close finishes the host activity and back
 * returns the host's personal-center manager to its main view. Both require the context to be a
 * UserCenterActivity.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

/**
 * 显示账号使用说明，并用服务端返回的客服邮箱替换文案中的默认邮箱
 */

public class AccountUseProtocol extends RelativeLayout implements View.OnClickListener {

    private TextView mText;
    private RelativeLayout mBack;
    private ImageView mClose;
    private Context mContext;

    /**
     * Text and views are set up before getServiceEmail is called, so the default tip is visible
     * until the asynchronous reply replaces it.
     */
    public AccountUseProtocol(Context context) {
        super(context);
        mContext=context;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_use_protocol, this);
        initVariable();
        initView();
        initListener();
        getServiceEmail();
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    private void initView() {
        String text=getResources().getString(R.string.velvonex_ja_forget_psw_tip);
        // Html.fromHtml turns any markup in the string resource into styled text.
        mText.setText(Html.fromHtml(text));
    }

    private void initVariable() {
        mBack= (RelativeLayout) findViewById(R.id.back);
        mClose= (ImageView) findViewById(R.id.close);
        mText = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The context is cast at click time, so a host of any other type fails only when close or
        // back is pressed.
        if (i == R.id.close) {
            ((UserCenterActivity) mContext).finish();
        } else if (i == R.id.back) {
            back();
        }
    }

    public void back() {
        ((UserCenterActivity)mContext).getmPersonalCenterManager().returnMainView(this);
    }

    /**
     * Acts only on result code 0. Other codes, and any exception while reading the reply, leave
     * the default text unchanged.
     */
    public void getServiceEmail(){
        Model model = new Model(mContext);
        VelvonexHttpHelper.getServiceEmail(mContext, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                switch (resultCode){
                    case 0:
                        try {
                            // Reads content.email from the reply. A missing key or a null reply
                            // object lands in the catch block, which only logs.
                            JSONObject content = jsonObject.getJSONObject("content");
                            String email = content.getString("email");
                            String string = getResources().getString(R.string.velvonex_ja_forget_psw_tip);
                            // Starts from the original resource string each time, so every
                            // occurrence of the default email string is replaced by the returned
                            // address.
                            String replace = string.replace(getResources().getString(R.string.velvonex_account_destory_email), email);
                            mText.setText(Html.fromHtml(replace));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            Log.e("getServiceEmail error"+e);
                        }
                        break;
                }
            }
        });
    }
}
