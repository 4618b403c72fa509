/*
 * Shows a small top-of-screen dialog that welcomes the current user and reports a result code to
 * the caller's callback. A daemon Timer counts down from when the dialog is created and reports
 * code 15 if nothing else happened first. Tapping switch account stops the timer, sends an event
 * chosen by the account's user type and reports code 21. The timer thread and the click handler
 * can race, so claimResult lets only the first of them report. Both report through innerCallBack,
 * which cancels the dialog and forwards the code with a null result.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.SPUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends Dialog implements View.OnClickListener {
    private ApiCallBack<LoginResult> mApiCallBack;
    private TextView mAccount;
    private TextView mSwitchAccount;
    private Timer timer;
    private Context mContext;
    /**
     * Set once by claimResult; after that neither the timer nor a click reports again.
     */
    private boolean mResultSent;

    public AutoLoginDialog(Context context,ApiCallBack<LoginResult> apiCallBack) {
        super(context, R.style.velvonex_auto_login_dialog_style);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.velvonex_account_auto_login);
        Window win = getWindow();
        if (win != null) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Point outSize = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            win.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            win.getWindowManager().getDefaultDisplay().getSize(outSize);
            WindowManager.LayoutParams wl = win.getAttributes();
            // A stored positive offset is used as pixels plus 5. Otherwise 5 dp is converted to
            // pixels with the display density, for example 15 px at density 3.0.
            int statusBarHeight = SPUtil.getIntFromSharedPreferences(context,"autodialogy","velvonex_file");
            if (statusBarHeight>0){
                wl.y = statusBarHeight+5;
            }else {
                wl.y = (int) (5 * metrics.density);
            }
            win.setAttributes(wl);
            win.setWindowAnimations(R.style.velvonex_auto_login_dialog_enter_exit_style);
            win.setGravity(Gravity.TOP);
        }
        mContext = context;
        mApiCallBack=apiCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
        // Must run after initVariable, which creates the Timer this schedules on.
        schedule();
    }

    private void schedule() {
        timer.schedule(new TimerTask() {
            // The task runs at once and then every second: 4→3, 3→2, 2→1, and on the fourth run,
            // about 3 seconds in, time is 1 and it reports code 15.
            private int time=4;
            @Override
            public void run() {
                if (time==1){
                    clearTimer();
                    if (claimResult()) {
                        // This call runs on the Timer's background thread, not the UI thread.
                        innerCallBack.onFinished(15, null);
                    }
                }else {
                    time--;
                }

            }
        },0,1000);
    }

    private void initListener() {
        mSwitchAccount.setOnClickListener(this);
    }

    private void initVariable() {
        timer = new Timer(true);
        mAccount= (TextView) findViewById(R.id.account_text);
        mSwitchAccount= (TextView) findViewById(R.id.account_switch);
    }

    private void initView() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        buffer.append(AccountManager.newInstance().getUser().getName());
        String welcome = mContext.getResources().getString(R.string.velvonex_welcome_to_the_game);
        buffer.append(welcome);
        mAccount.setText(buffer.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the timer here keeps a hidden dialog from reporting code 15 later.
        clearTimer();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        clearTimer();
        if (!claimResult()) {
            return;
        }
        Account account =  AccountManager.newInstance().getAccount();
        // User types 2, 3, 0, 6, 4 and 7 each send their own event; any other type sends none but
        // still reports code 21.
        if(account.getUserType() == 2){
            EventObservable.getInstance().sendEventMessage(50,getContext());
        }else if(account.getUserType() == 3){
            EventObservable.getInstance().sendEventMessage(51,getContext());
        }else if(account.getUserType() == 0){
            EventObservable.getInstance().sendEventMessage(52,getContext());
        }else if (account.getUserType()==6){
            EventObservable.getInstance().sendEventMessage(79,getContext());
        }else if (account.getUserType() ==4){
            EventObservable.getInstance().sendEventMessage(83, getContext());
        }else if (account.getUserType()==7){
            EventObservable.getInstance().sendEventMessage(88,getContext());
        }
        innerCallBack.onFinished(21, null);
    }

    /**
     * Synchronized because the timer thread, onClick and onStop can all call it; the null check
     * makes repeat calls harmless.
     */
    public synchronized void clearTimer(){
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    /**
     * Test-and-set under the dialog's lock: only the first caller gets true.
     */
    private synchronized boolean claimResult(){
        if (mResultSent){
            return false;
        }
        mResultSent=true;
        return true;
    }

    /**
     * Cancels the dialog and forwards only the code; any LoginResult passed in is dropped.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int resultCode, LoginResult loginResult) {
            cancel();
            mApiCallBack.onFinished(resultCode,null);
        }
    };

    /**
     * Callers that use this callback end the dialog directly, without going through claimResult.
     */
    public ApiCallBack<LoginResult> getInnerCallBack() {
        return innerCallBack;
    }
}
