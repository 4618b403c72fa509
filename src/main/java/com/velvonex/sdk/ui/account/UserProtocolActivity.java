/*
 * Shows one of two bundled legal texts in a scrolling text view: the user agreement when the
 * launching intent's "action_params" bundle has from_index_protocol set to true, and the privacy
 * policy otherwise. onCreate reads the intent first so the flag is known before initView picks the
 * title and the raw text file. Both the on-screen back button and the system back key open
 * IndexProtocolPortraitActivity instead of just closing this page.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.FileUtils;

public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {
    private TextView mProtocolText;
    private TextView titleTv;
    private ImageView back;
    /**
     * Set only in initIntent and read once in initView; stays false when the intent carries no
     * usable flag.
     */
    private boolean isUserProtocol;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_user_protocol_activity);

        initIntent();
        initVariable();
        initListener();
        initView();
    }

    private void initIntent() {
        try {
            Bundle bundle = getIntent().getBundleExtra("action_params");
            // getBundleExtra returns null when the extra is absent; the resulting exception is
            // caught below and the flag stays false, so the privacy policy is shown.
            if (bundle.getBoolean("from_index_protocol", false)) {
                isUserProtocol = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initVariable() {
        //标题
        titleTv = (TextView) findViewById(R.id.title_tv);
        //返回按钮
        back = (ImageView) findViewById(R.id.back);
        mProtocolText = (TextView) findViewById(R.id.left_protocol_text);
        // Lets the text view scroll its own content when the loaded text is taller than the view.
        mProtocolText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The flag picks both the title string and which raw resource FileUtils loads into
        // mProtocolText.
        if (isUserProtocol) {
            titleTv.setText(R.string.velvonex_user_agreement_title);
            FileUtils.getRawTextToView(this, R.raw.velvonex_right_protocol,
                    mProtocolText);
        } else {
            titleTv.setText(R.string.velvonex_privacy_policy_title);
            FileUtils.getRawTextToView(this, R.raw.velvonex_left_protocol,
                    mProtocolText);
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // 返回首页协议页
            startActivityForResult(IndexProtocolPortraitActivity.class, new Bundle());
        }

    }

    @Override
    public void onBackPressed() {
        // As the back button does: this page stays under the new gate, so a login made there
        // comes back through it to the gate that opened it.
        startActivityForResult(IndexProtocolPortraitActivity.class, new Bundle());
    }

    public <T> void handlerResult(int actionType, T actionResult) {
        super.handlerResult(actionType, actionResult);
    }
}
