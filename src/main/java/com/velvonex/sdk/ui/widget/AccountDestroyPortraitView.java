/*
 * Shows the account-deletion instructions in the portrait user center and fills in a service email
 * address fetched from the server. The constructor inflates the layout, finds the views, shows the
 * note with its placeholder, wires back and close, then requests the address. When the request
 * succeeds, the placeholder text in the note is replaced by the returned email; otherwise the note
 * keeps its placeholder.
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
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import org.json.JSONObject;

/**
 * The Context must be a UserCenterPortraitActivity, since close and back cast it to that type.
 */
public class AccountDestroyPortraitView extends RelativeLayout implements
        View.OnClickListener {

    private ImageView mBack, mClose;
    private TextView mTitle;
    private TextView mText;
    private Context mContext;

    public AccountDestroyPortraitView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(
                R.layout.velvonex_account_port_destroy, this);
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
        // The note is HTML from resources and keeps its placeholder until getServiceEmail replaces
        // it.
        mText.setText(Html.fromHtml(getResources().getString(
                R.string.velvonex_account_destory_note)));
        mTitle.setText(R.string.velvonex_account_destroy);
    }

    private void initVariable() {
        mTitle = (TextView) findViewById(R.id.head_title);
        mBack = (ImageView) findViewById(R.id.back);
        mClose = (ImageView) findViewById(R.id.close);
        mText = (TextView) findViewById(R.id.text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            ((UserCenterPortraitActivity) mContext).finish();

        } else if (id == R.id.back) {
            back();
        }
    }

    public void back() {
        ((UserCenterPortraitActivity) mContext).getmPersonalCenterManager()
                .returnMainView(this);
    }


    /**
     * 获取service邮箱地址
     */
    public void getServiceEmail() {
        // The request carries the user's type, name, uid and session id from the current account.
        Model model = new Model(mContext);
        model.getUser().setUser_type(
                AccountManager.newInstance().getAccount().getUserType());
        model.getUser().setUser_name(
                AccountManager.newInstance().getAccount().getUserName());
        model.getUser().setUser_id(
                AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(
                AccountManager.newInstance().getUser().getSessionId());

        String language = StringUtil.getLocalLanguage();

        // Maps the locale to a language code: zh-cn 1; zh-tw, zh-hk or zh-mo 2; ko-kr 4; anything
        // else 3. A new language needs its own branch.
        if ("zh-cn".equals(language)) {
            model.getOther().setLanguage("1");

        } else if ("ko-kr".equals(language)) {
            model.getOther().setLanguage("4");

        } else if ("zh-tw".equals(language)
                || "zh-hk".equals(language)
                || "zh-mo".equals(language)) {
            model.getOther().setLanguage("2");

        } else {
            model.getOther().setLanguage("3");
        }

        VelvonexHttpHelper.getServiceEmail(mContext, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // Any non-zero code is ignored, so the note keeps its placeholder.
                if (code == 0) {
                    try {
                        // Expects content.email in the JSON; a missing key throws and is logged,
                        // leaving the placeholder note.
                        String email = data.getJSONObject("content")
                                .getString("email");

                        // Replaces every occurrence of the placeholder string resource in the raw
                        // HTML before parsing, so the placeholder must appear verbatim in the note
                        // resource.
                        String tip = getResources().getString(
                                R.string.velvonex_account_destory_note).replace(
                                getResources().getString(
                                        R.string.velvonex_account_destory_email),
                                email);
                        mText.setText(Html.fromHtml(tip));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("getServiceEmail error" + e);
                    }

                }
            }
        });
    }
}
