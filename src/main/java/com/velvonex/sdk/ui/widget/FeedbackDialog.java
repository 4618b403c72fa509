/*
 * A modal feedback dialog where the user types a message, sees a live character count and submits
 * it to the server. The constructor sets the content view, and onCreate then looks up the views
 * and attaches listeners, so the view fields are null until the dialog is first created. A
 * submission must be non-empty and at most 200 characters. It records a tracking event,
 * Base64-encodes the text and sends it through the HTTP helper, and the confirm button stays
 * disabled until the callback returns. Neither a tap outside nor the back key closes the dialog;
 * only the close button or a successful send does.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.ToastUtil;

/**
 * 反馈弹框
 */
public class FeedbackDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView mTvCount;
    private EditText mEtContent;
    private ImageView mClose;
    private Button mConfirm;


    public FeedbackDialog(Context context) {
        super(context, R.style.velvonex_auto_login_dialog_style);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.velvonex_feedback_dialog);
        Window win = this.getWindow();
        if (win != null) {
            // The dialog window is made fullscreen and its content is centred.
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.setGravity(Gravity.CENTER);
        }
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    private void initListener() {
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    private void initVariable() {
        mTvCount = findViewById(R.id.text_count);
        mEtContent = findViewById(R.id.et_content);
        mClose = findViewById(R.id.close);
        mConfirm = findViewById(R.id.confirm);
    }

    private void initView() {
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, spaces included. Above 200 it switches to the
                // warning colour, which matches the limit onClick enforces.
                mTvCount.setText(s.length() + "");
                if (s.length() > 200) {
                    mTvCount.setTextColor(mContext.getResources().getColor(R.color.velvonex_feedback));
                } else {
                    mTvCount.setTextColor(mContext.getResources().getColor(R.color.velvonex_score_btn));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.confirm) {
            String content = mEtContent.getText().toString();
            // The text is not trimmed, so a message of only spaces passes this check and is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showShortToast(mContext, R.string.velvonex_feedback_tip);
            } else if (content.length() > 200) {
                ToastUtil.showShortToast(mContext, R.string.velvonex_feedback_tip_max);
            } else {
                VelvonexSDK.newInstance().trackEvent("criticism_submit");
                sendFeedback(content);
            }
        }
    }

    private void sendFeedback(String content) {
        // The button is disabled before the request so it cannot be submitted twice. onFinished
        // re-enables it and restores its colour on both success and failure.
        mConfirm.setEnabled(false);
        mConfirm.setBackground(ContextCompat.getDrawable(mContext, R.drawable.velvonex_button_gray));
        // getBytes uses the platform default charset. Base64.DEFAULT adds line breaks, so "hi" is
        // sent as aGk= followed by a newline.
        String suggestion = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
        VelvonexHttpHelper.gameFeedback(mContext, suggestion, new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String msg) {
                mConfirm.setBackground(ContextCompat.getDrawable(mContext, R.drawable.velvonex_button_bind_orange));
                mConfirm.setEnabled(true);
                // Only code 0 counts as success and closes the dialog. Any other code leaves it
                // open with the text intact so the user can retry.
                if (code == 0) {
                    ToastUtil.showShortToast(mContext, R.string.velvonex_feedback_success);
                    dismiss();
                } else {
                    ToastUtil.showShortToast(mContext, R.string.velvonex_feedback_fair);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key is swallowed, so the close button is the only way to leave without sending.
        return;
    }
}
