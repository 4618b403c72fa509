/*
 * Screen where a logged-in user binds a phone number. The user taps the area selector to fetch
 * codes from the server and pick one from a dropdown, enters a number, requests an SMS code, then
 * confirms. Both requests send the login token read in initData and the number as the area-code
 * text followed by the typed digits. A successful SMS send starts a background countdown that
 * keeps the send button disabled. A successful bind shows a toast and finishes, returning to the
 * caller that used request code 1002.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtentity.AreaCode;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtpopupwindow.SelectCodePopup;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未绑定手机号，绑定手机号
 * <p>
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private EditText phoneEdit; //手机号
    private EditText codeEdit; //验证码
    private View areaCodeLayout;
    private ImageView backIcon;
    private TextView sendCodeButton;
    private TextView confirmButton;
    private TextView areaCodeText;
    private String phone;
    private String code;
    private String token;
    /**
     * Rebuilt each time codes are fetched successfully and null until then; the item listener
     * dismisses it after a pick.
     */
    private SelectCodePopup<AreaCode.DataBean.ListBean> areaCodePopup;
    /**
     * Volatile because the countdown thread changes these values while the UI thread reads them
     * and clears counting.
     */
    private volatile boolean counting = true;
    private volatile int countdown = 62;
    /**
     * Replaced with the server list before the popup is created, so the positions the item
     * listener receives index the same list the popup shows.
     */
    private List<AreaCode.DataBean.ListBean> areaCodeList = new ArrayList<>(); //区域码list的bean的list


    //进入活动 1002 的代码
    public static void start(Activity activity) {
        // A null activity does nothing; setResult is never called in this class, so the caller
        // gets RESULT_CANCELED for request 1002 when this screen finishes.
        if (activity != null) {
            Intent intent = new Intent(activity, BindPhoneActivity.class);
            DataStore.getInstance().setContext(activity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1002);
        }
    }

    // 绑定手机接口
    private void bindMobile(String mobile, String vcode) {
        // mobile already carries the area-code prefix, e.g. "+86" plus "12345" arrives as
        // "+8612345".
        Map params = WebUrlBuilder.buildCommonParams();
        params.put("mobile", mobile);
        params.put("token", token);
        params.put("vcode", vcode);
        EightdRoughtUrlHttpUtil.get(Constant.DATA_SDK_BINDMOBILE, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int status, String exp) {
                L.e("请求结果", exp);
                ToastUtil.showRequestError(activity);
            }

            @Override
            public void onResponseData(String data) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Only code 1 counts as bound; any other code shows the server message and
                    // keeps the screen open.
                    if (code == 1) {
                        Toast.makeText(activity, R.string.Binding_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastUtil.showToast(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showRequestError(activity);
                }

            }

        });
    }

    //    手机号发送验证码的接口
    private void sendSmsCode(String account) {
        Map params = WebUrlBuilder.buildCommonParams();
        params.put("mobile", account);
        params.put("token", token);
        EightdRoughtUrlHttpUtil.get(Constant.DATA_SENDMSG, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int status, String exp) {
                L.e("请求结果", exp);
                ToastUtil.showRequestError(activity);
            }

            @Override
            public void onResponseData(String data) {
                JSONObject jsonObject;
                // Unlike bindMobile, a body that is not JSON is only printed, with no toast.
                try {
                    jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // The countdown starts only after the server accepts the send, so a rejected
                    // request leaves the button enabled.
                    if (code == 1) {
                        startCountdown(); //倒计时
                        Toast.makeText(activity, R.string.email_send_finsh, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtil.showToast(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    protected void initViews() {
        backLayout = (RelativeLayout) findViewByResName("iv_login_back_rl");
        backIcon = (ImageView) findViewByResName("iv_login_back");
        phoneEdit = (EditText) findViewByResName("et_user_name");
        codeEdit = (EditText) findViewByResName("et_user_psd"); // 检验码输入框
        sendCodeButton = (TextView) findViewByResName("getsmscode_btn");
        confirmButton = (TextView) findViewByResName("confirmtext");
        ImageView selectImage = (ImageView) findViewByResName("select_image");
        areaCodeText = (TextView) findViewByResName("select_text");
        areaCodeLayout = findViewByResName("select_ll");
    }

    @Override
    protected void initData() {
        // An empty string if nothing was saved; it is sent unchanged with both requests.
        token = (String) SharedPreferenceUtil.getPreference(activity, "token", "");
        Log.e("DEV", "token=" + token);
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_bindphone");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {
        // Both the back row and its icon finish the screen.
        backLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        areaCodeLayout.setOnClickListener(this);
    }

    /**
     * Background thread that ticks once a second and disables the button until countdown drops
     * below 0, then restores the label. countdown is reset right before start(), so the thread
     * counts from 62 even if a previous run left it lower.
     */
    public void startCountdown() {
        counting = true;
        countdown = 62;
        sendCodeButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace: each pass decrements, sleeps one second, then posts the label, so it
                // shows 61S down to 0S, and the -1 pass restores the button. Because counting is
                // cleared on the UI thread, the loop may run one more pass first.
                while (counting) {
                    countdown--;
                    try {
                        // An interruption is only printed, and the loop goes on counting.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // View changes must be made on the main thread, so each tick is posted back to
                    // it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (countdown < 0) {
                                counting = false;
                                sendCodeButton.setEnabled(true);
                                sendCodeButton.setText("获取验证码");
                            } else {
                                sendCodeButton.setText(countdown + "S");
                            }
                        }
                    });

                }

            }
        }).start();
    }

    // 请求获取区域码数据
    public void fetchAreaCodes() {
        // Sends no parameters; every tap on the area selector makes a new request and builds a new
        // popup.
        EightdRoughtUrlHttpUtil.get(Constant.DATA_SDK_GETCODENUMBER, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int status, String exp) {
                L.e("请求结果", exp);
                ToastUtil.showRequestError(activity);
            }

            @Override
            public void onResponseData(String data) {
                JSONObject jsonObject;
                Log.e("BindPhoneActivity", "onResponseData:response    ---- > " + data);
                try {
                    jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject json = jsonObject.optJSONObject("data");
                        JSONArray jsonList = json.optJSONArray("list");
                        // The popup appears only for a non-empty list; an empty or missing list,
                        // or a code other than 1, shows nothing.
                        if (jsonList != null && jsonList.length() > 0) {
                            // The whole body is parsed a second time with Gson to get typed beans
                            // for the adapter.
                            AreaCode areaCode = new Gson().fromJson(data, AreaCode.class);
                            //将获取到的数组 和 数据填充到下拉选择框
                            areaCodeList = areaCode.getData().getList();
                            areaCodePopup = new SelectCodePopup<>(BindPhoneActivity.this, areaCodeList, areaItemListener);
                            areaCodePopup.showAsDropDown(areaCodeLayout);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }


    private final AdapterView.OnItemClickListener areaItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AreaCode.DataBean.ListBean listBean = areaCodeList.get(position);
            // The chosen code_number becomes the prefix prepended to the phone number in both
            // requests.
            areaCodeText.setText(listBean.getCode_number()); //设置前方的 code_number "+86"
            areaCodePopup.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Each branch sets at most one message, which is shown once at the end.
        Toast toast = null;
        if (v.getId() == ResourceIds.getViewId(activity, "iv_login_back_rl") || v.getId() == ResourceIds.getViewId(activity, "iv_login_back")) {
            finish();
        } else if (v.getId() == ResourceIds.getViewId(activity, "getsmscode_btn")) {
            // The phone text is not trimmed, unlike the code at the confirm step, so surrounding
            // spaces are sent as typed.
            phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                toast = Toast.makeText(activity, R.string.Mobile_phone_number_cannot_be_empty, Toast.LENGTH_SHORT);
            } else if (!TextUtils.isEmpty(areaCodeText.getText())) {
                sendSmsCode(areaCodeText.getText() + phone);
            } else {
                // An empty area code blocks the send and shows a long toast instead.
                toast = Toast.makeText(activity, R.string.Please_select_the_area_code, Toast.LENGTH_LONG);
            }
        } else if (v.getId() == ResourceIds.getViewId(activity, "confirmtext")) {  //确定按钮
            phone = phoneEdit.getText().toString();
            code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                toast = Toast.makeText(activity, R.string.The_mobile_phone_number_and_verification_code_cannot_be_blank, Toast.LENGTH_SHORT);
            } else if (!TextUtils.isEmpty(areaCodeText.getText())) {
                bindMobile(areaCodeText.getText() + phone, code);
            } else {
                toast = Toast.makeText(activity, R.string.Please_select_the_area_code, Toast.LENGTH_LONG);
            }
        } else if (v.getId() == ResourceIds.getViewId(activity, "select_ll")) {  //选择区域码的按钮
            // Every tap fetches the codes again rather than reusing the last list.
            fetchAreaCodes();
        }
        if (toast != null) {
            toast.show();
        }
    }
}
