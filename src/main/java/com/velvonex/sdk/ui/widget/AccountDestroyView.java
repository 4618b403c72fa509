/*
 * A panel for the user-center activity that shows the account-deletion note and fills in a service
 * email address fetched from the server. The constructor inflates the layout, binds the views and
 * click listeners, shows the note with its built-in text, and then sends the email request. When
 * the request returns status 0, the callback swaps the note's email text for the returned address.
 * Close finishes the host activity and back asks its personal-center manager to return to the main
 * view, so the context must be a UserCenterActivity.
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
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import org.json.JSONObject;

public class AccountDestroyView extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept so the click handlers can cast it to UserCenterActivity; any other host context would
     * throw ClassCastException on the first close or back click.
     */
    private Context mContext;
    private ImageView mBack, mClose;
    private TextView mText, mTitle;

    public AccountDestroyView(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as the root attaches the layout's children to this view, which
        // initVariable needs before its findViewById calls can find anything.
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_destroy, this);
        initVariable();
        initView();
        initListener();
        // Runs last, after the note is already shown, so if the request fails the note keeps the
        // email text from the string resource.
        getServiceEmail();
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    private void initView() {
        // Html.fromHtml turns the markup in the note resource into styled text.
        mText.setText(Html.fromHtml(getResources().getString(R.string.velvonex_account_destory_note)));
        mTitle.setText(R.string.velvonex_account_destroy);
    }

    private void initVariable() {
        mBack = findViewById(R.id.back);
        mClose = findViewById(R.id.close);
        mText = findViewById(R.id.text);
        mTitle = findViewById(R.id.head_title);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.close) {
            ((UserCenterActivity)mContext).finish();
        } else if (viewId == R.id.back) {
            back();
        }
    }

    public void back() {
        ((UserCenterActivity) mContext).getmPersonalCenterManager().returnMainView(this);
    }

    public void getServiceEmail() {
        Model model = new Model(mContext);
        // The request identifies the current user by its type and name from AccountManager's
        // account, and by its uid and session id as user id and access token.
        model.getUser().setUser_type(AccountManager.newInstance().getAccount().getUserType());
        model.getUser().setUser_name(AccountManager.newInstance().getAccount().getUserName());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        String language = StringUtil.getLocalLanguage();
        // Maps the device language tag to the code sent with the request: zh-cn gives "1", ko-kr
        // gives "4", zh-mo, zh-tw or zh-hk give "2", and any other tag falls through to "3".
        if ("zh-cn".equals(language)) {
            model.getOther().setLanguage("1");
        }else if ("ko-kr".equals(language)) {
            model.getOther().setLanguage("4");
        } else if ("zh-mo".equals(language) || "zh-tw".equals(language) || "zh-hk".equals(language)) {
            model.getOther().setLanguage("2");
        } else {
            model.getOther().setLanguage("3");
        }
        VelvonexHttpHelper.getServiceEmail(mContext, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int statusCode, JSONObject data) {
                // Any non-zero status is ignored without a message, and the note keeps its current
                // text.
                if (statusCode == 0) {
                    try {
                        JSONObject object = data.getJSONObject("content");
                        String email = object.getString("email");
                        // Replaces the text held in velvonex_account_destory_email with the real
                        // address before parsing the HTML, so the tags stay intact.
                        String text = getResources().getString(R.string.velvonex_account_destory_note).replace(getResources().getString(R.string.velvonex_account_destory_email), email);
                        mText.setText(Html.fromHtml(text));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("getServiceEmail error" + e);
                    }
                }
            }
        });
    }
}
