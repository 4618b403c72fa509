/*
 * Lets a user enter an email address and asks the server to send a verification code for an
 * account name. When the server accepts, it opens EightdRoughtSDKVerifyEmaliCodeActivity with that
 * email and name. The name comes from the "name" intent extra when present, otherwise from a saved
 * preference chosen by the current user's login channel. initExtras picks the header icon from the
 * "login_channel" extra and shows the passed name, so it needs loginIcon from initViews and
 * extraName from initData to be set first. The activity closes after any parsed server reply,
 * whether accepted or not.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EightdRoughtSendEmailCodeActivity extends BaseActivity {
    private Context activityContext = this;
    private String loginChannelExtra;
    private ImageView loginIcon;
    private TextView sendCodeText;
    private EditText emailInput;
    private View sendButton;
    private String email;
    private String accountName;
    private String extraName;
    private String loginChannel;
    private ImageView backButton;
    private RelativeLayout backLayout;

    /**
     * Validates the typed email, resolves accountName, and posts both as "email" and "name". An
     * empty or whitespace-only email shows a toast and sends nothing.
     */
    private void submitEmail() {
        email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(activityContext, R.string.email_null, Toast.LENGTH_SHORT).show();
            return;
        }
        String preference;
        // A non-empty name extra always wins. Otherwise channel "4" reads the "account_fast"
        // preference and every other channel reads "account". When the chosen preference is empty,
        // accountName keeps its earlier value, which is null before any assignment.
        if (!TextUtils.isEmpty(extraName)) {
            accountName = extraName;
        }else {
            loginChannel = DataStore.getInstance().getUserInfo().getLogin_channel();
            if ("4".equals(loginChannel)){
                preference = "account_fast";
                if (!TextUtils.isEmpty((String) SharedPreferenceUtil.getPreference(this,preference,""))){
                    accountName = (String) SharedPreferenceUtil.getPreference(activityContext,preference,"");
                }
            }else {
                preference = "account";
                if (!TextUtils.isEmpty((String) SharedPreferenceUtil.getPreference(this,preference,""))){
                    accountName = (String) SharedPreferenceUtil.getPreference(activityContext,preference,"");
                }
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("name", accountName);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SEND_EMAIL_VCODE, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int errCode, String error) {
                L.e("请求结果", error);
                ToastUtil.showRequestFailed(activityContext);
                LoadingDialogManager.dismissAll();
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求结果", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Only code 1 counts as success; a missing code parses as 0 and falls through
                    // to the message toast.
                    if (code == 1) {
                        Intent intent = new Intent(activityContext, EightdRoughtSDKVerifyEmaliCodeActivity.class);
                        intent.putExtra("email", email);
                        intent.putExtra("name", accountName);
                        startActivity(intent);
                    }else {
                        ToastUtil.showMessage(activityContext,msg);
                    }
                    // Runs for both outcomes, so a rejected request also closes this screen. A
                    // reply that is not valid JSON skips it and leaves the screen open.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        sendCodeText = (TextView) findViewByResName("tv_send_emailcode");
        emailInput = (EditText) findViewByResName("et_send_email");
        sendButton = findViewByResName("btn_send_email");
        loginIcon = (ImageView) findViewByResName("image_send_emailcode");
        backButton = (ImageView) findViewByResName("send_emailcode_back");
        backLayout = (RelativeLayout) findViewByResName("send_emailcode_back_rl");

    }

    @Override
    protected void initData() {
        extraName = getIntent().getStringExtra("name");
        L.e("EightdRoughtSendEmailCodeActivity", "getExtraParams:getName  ---- > " + extraName);

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_sendemailcode");
    }

    @Override
    protected void initExtras() {
        loginChannelExtra = getIntent().getStringExtra("login_channel");
        Log.e("EightdRoughtSendEmailCodeActivity", "processLogic:  getlogingType -----  > " + loginChannelExtra);
        // Channels "1" to "5" map to drawables looked up by name; any other value leaves the
        // layout's default icon.
        if ("1".equals(loginChannelExtra)) {
            loginIcon.setImageResource(ResourceIds.getDrawableId(activityContext, "login_type_google"));
        } else if ("2".equals(loginChannelExtra)) {
            loginIcon.setImageResource(ResourceIds.getDrawableId(activityContext, "login_type_facebook"));
        } else if ("3".equals(loginChannelExtra)) {
            loginIcon.setImageResource(ResourceIds.getDrawableId(activityContext, "user_name"));
        } else if ("4".equals(loginChannelExtra)) {
            loginIcon.setImageResource(ResourceIds.getDrawableId(activityContext, "login_type_visitor"));
        } else if ("5".equals(loginChannelExtra)) {
            loginIcon.setImageResource(ResourceIds.getDrawableId(activityContext, "login_type_huawei"));
        }
        if (!TextUtils.isEmpty(extraName)) {
            sendCodeText.setText(extraName);
        }
    }

    @Override
    protected void bindListeners() {
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // IDs are resolved by resource name on each click. The back image and its surrounding
        // layout both close the screen without sending anything.
        if (view.getId() == ResourceIds.getViewId(activityContext, "btn_send_email")) {
            submitEmail();
        } else if (view.getId()==ResourceIds.getViewId(activityContext,"send_emailcode_back") ||
        view.getId()== ResourceIds.getViewId(activityContext,"send_emailcode_back_rl")){
            finish();
        }
    }
}
