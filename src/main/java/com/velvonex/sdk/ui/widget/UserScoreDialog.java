/*
 * Shows a centred dialog flagged full screen, with its content inflated in the constructor. In
 * onCreate it looks up its views, fills in the prompt, wires the three buttons and reports
 * active_comment. Every button dismisses the dialog before doing anything else, so after praise or
 * criticism only the review flow or the feedback dialog remains. The caller's context is kept for
 * those follow-up steps.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ReviewUtil;

/**
 * Asks the player what they think of the game. Praise leads to the Google Play review, criticism
 * to FeedbackDialog. Each step is reported as a statistics event (active_comment, comment_praise,
 * comment_criticism).
 */
public class UserScoreDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String mUserScore;
    private TextView mTitle;
    private Button mPraise;
    private Button mCriticism;
    private ImageView mClose;

    /**
     * userScore is the prompt the game wants shown; an empty one shows the SDK's own prompt.
     */
    public UserScoreDialog(Context context, String userScore) {
        super(context, R.style.velvonex_auto_login_dialog_style);
        // Only the buttons close it; a tap outside the dialog does nothing.
        setCanceledOnTouchOutside(false);
        // The content is set here, so the lookups in initVariable during onCreate find the views.
        setContentView(R.layout.velvonex_user_score_dialog);
        Window win = this.getWindow();
        if (win != null) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.setGravity(Gravity.CENTER);
        }
        // The dialog's own getContext() is a theme wrapper around this context. It would fail the
        // Activity check in showGoogleComment, so the original context is stored.
        mContext = context;
        mUserScore = userScore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found first, because initView and initListener use them straight away.
        initVariable();
        initView();
        initListener();
        // onCreate runs once per dialog instance, so this is reported once per dialog when it is
        // first shown.
        VelvonexSDK.newInstance().trackEvent("active_comment");
    }

    private void initVariable() {
        mTitle = findViewById(R.id.score_title);
        mPraise = findViewById(R.id.score_praise);
        mCriticism = findViewById(R.id.score_criticism);
        mClose = findViewById(R.id.close);
    }

    private void initView() {
        // Both null and "" fall back to the SDK's string.
        if (TextUtils.isEmpty(mUserScore)) {
            mTitle.setText(R.string.velvonex_user_score_title);
        } else {
            mTitle.setText(mUserScore);
        }
    }

    private void initListener() {
        mPraise.setOnClickListener(this);
        mCriticism.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.score_praise) {
            // The event is sent before dismissing, so it is counted even if the review flow cannot
            // start.
            VelvonexSDK.newInstance().trackEvent("comment_praise");
            dismiss();
            showGoogleComment();
        } else if (id == R.id.score_criticism) {
            VelvonexSDK.newInstance().trackEvent("comment_criticism");
            dismiss();
            // A new dialog is built on the stored context, since this one is already dismissed.
            new FeedbackDialog(mContext).show();
        } else if (id == R.id.close) {
            // Closing reports no event.
            dismiss();
        }
    }

    /**
     * The review flow needs an activity; with any other context only the event is sent.
     */
    private void showGoogleComment() {
        if (!(mContext instanceof Activity)) {
            Log.e("UserScoreDialog showGoogleComment needs an Activity context");
            return;
        }
        // The callback only logs the outcome; nothing else follows, whatever code comes back.
        ReviewUtil.showGoogleComment((Activity) mContext, new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String result) {
                Log.d("UserScoreDialog showGoogleComment code = " + code + ", result = " + result);
            }
        });
    }
}
