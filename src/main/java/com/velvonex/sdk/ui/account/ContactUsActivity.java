/*
 * Sets up the title, the back button and the contact text, then shows the default address at once
 * and asks the server for the current one. The request's language code is picked from the device
 * locale. A successful answer replaces the text on the main thread, and any other outcome leaves
 * the default in place.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import org.json.JSONObject;

/**
 * Shows the customer service e-mail for account problems. The default address of string
 * velvonex_account_destory_email shows at once and is replaced by the one the server returns.
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView titleTv;
    private TextView mContactText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_contact_us);
        initVariable();
        initListener();
        initView();
        EventObservable.getInstance().sendEventMessage(34, this);
    }

    @Override
    public void initVariable() {
        mBack = (ImageView) findViewById(R.id.back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        mContactText = (TextView) findViewById(R.id.contact_text);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        titleTv.setText(R.string.velvonex_contact_us_title);
        // The default address is shown before the request starts, so the text is never empty while
        // the request runs or when it fails.
        showEmail(getString(R.string.velvonex_account_destory_email));
        getServiceEmail();
    }

    private void showEmail(String email) {
        mContactText.setText(getString(R.string.velvonex_contact_us_tip, email));
    }

    /**
     * Only status 0 with content.email changes the text; otherwise the default address stays.
     */
    private void getServiceEmail() {
        // The locale is mapped to the language code the request carries. zh-cn sends "1", zh-mo,
        // zh-tw and zh-hk send "2", ko-kr sends "4", and any other locale sends "3".
        Model model = new Model(this);
        String language = StringUtil.getLocalLanguage();
        if ("zh-cn".equals(language)) {
            model.getOther().setLanguage("1");
        } else if ("ko-kr".equals(language)) {
            model.getOther().setLanguage("4");
        } else if ("zh-mo".equals(language) || "zh-tw".equals(language) || "zh-hk".equals(language)) {
            model.getOther().setLanguage("2");
        } else {
            model.getOther().setLanguage("3");
        }
        VelvonexHttpHelper.getServiceEmail(this, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int statusCode, JSONObject data) {
                // Any nonzero status returns here and keeps the default address.
                if (statusCode != 0) {
                    return;
                }
                try {
                    // A missing content object or email field throws, as does a null data object.
                    // The catch below handles all of these, so the default stays.
                    final String email = data.getJSONObject("content").getString("email");
                    // The callback may not be on the main thread, and setText has to be.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmail(email);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("getServiceEmail error " + e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back only closes this screen; no result is set for the caller.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
