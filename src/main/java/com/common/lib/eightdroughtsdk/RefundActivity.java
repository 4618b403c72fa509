/*
 * Shows a refund notice popup built from the configuration in DataStore's sdkrpcg bean: a title,
 * body text, a customer-service button, and a close button that may be hidden or disabled during a
 * countdown. initData copies the settings into fields that initViews reads, so initData must have
 * run for them to take effect. The back key cannot dismiss the popup. Closing it may schedule a
 * one-shot Timer task that, after a configured delay, calls
 * DelayedRefundUtils.checkDelayedRefundPopup with the current user's id.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtutils.BrowserUtil;
import com.common.lib.eightdroughtutils.DelayedRefundUtils;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RefundActivity extends BaseActivity {
    private TextView contentText;
    private TextView titleText;
    private String title;
    private String content;
    private String customerUrl;
    private Button closeButton;
    private Button serviceButton;
    private MyTimerTask timerTask;
    /**
     * The close button is hidden when either type or forceBtnShow equals 1. closeDelayed is the
     * countdown in seconds before closing is allowed.
     */
    private int type;
    private int customerBtnShow;
    private int forceBtnShow;
    private int closeDelayed;
    /**
     * The follow-up check after closing needs keepPopShow equal to 1 and both keepPopNum and
     * keepPopSeconds positive; keepPopSeconds is its delay.
     */
    private int keepPopShow;
    private int keepPopSeconds;
    private int keepPopNum;
    /**
     * Keeps the countdown thread looping; the UI thread clears it once the count drops below zero.
     */
    private boolean running ;
    private Context activityContext = this;
    private final Timer timer = new Timer();

    /**
     * 启动 Refund 界面。
     *
     */
    public static void startRefundActivity(Context context) {
        Intent intent = new Intent(context, RefundActivity.class);
        context.startActivity(intent);
    }
    /**
     * Empty defaults mean the title and content views keep their layout text when no bean data was
     * loaded.
     */
    public RefundActivity(){
        DataStore.getInstance().getSdkrpcgBean();
        title =  "";
        content =  "";
        customerUrl =  "";
        running = true;
        final EventHandler mHandler = new EventHandler();
    }

    @Override
    protected void initViews() {
        contentText = (TextView)findViewByResName("refund_ll_content");
        titleText = (TextView)findViewByResName("refund_title");
        closeButton = (Button)findViewByResName("refund_close_btn");
        serviceButton = (Button)findViewByResName("refund_to_service");
        if (!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(content)){
            contentText.setText(content);
        }
        //按配置显示客服按钮
        if (1==customerBtnShow) {
            serviceButton.setVisibility(View.VISIBLE);
        }else {
            serviceButton.setVisibility(View.GONE);
        }
        if (1==type || 1==forceBtnShow){
           closeButton.setVisibility(View.GONE);
        }else{
            closeButton.setVisibility(View.VISIBLE);
        }
        // With no bean data every int stays 0, so the service button is hidden and the close
        // button is visible and enabled at once with the Back label.
        if(closeDelayed>0){
            startCountdown();
        }else{
            closeButton.setEnabled(true);
            closeButton.setText(R.string.Back);
        }

    }

    @Override
    protected void initData() {
        // Settings are read only when the bean exists; otherwise the constructor defaults and zero
        // ints remain.
        if (DataStore.getInstance().getSdkrpcgBean()!=null){
            title = DataStore.getInstance().getSdkrpcgBean().getData().getTitle();
            content = DataStore.getInstance().getSdkrpcgBean().getData().getContent();
            customerUrl = DataStore.getInstance().getSdkrpcgBean().getData().getCustomer_url();
            type = DataStore.getInstance().getSdkrpcgBean().getData().getType();
            customerBtnShow = DataStore.getInstance().getSdkrpcgBean().getData().getCustomer_btn_ss();
            forceBtnShow = DataStore.getInstance().getSdkrpcgBean().getData().getForce_btn_ss();
            closeDelayed = DataStore.getInstance().getSdkrpcgBean().getData().getClose_delayed();
            DataStore.getInstance().getSdkrpcgBean().getData().getLg_pop_ss();
            keepPopShow = DataStore.getInstance().getSdkrpcgBean().getData().getKeep_pop_ss();
            keepPopSeconds = DataStore.getInstance().getSdkrpcgBean().getData().getKeep_pop_se();
            keepPopNum = DataStore.getInstance().getSdkrpcgBean().getData().getKeep_pop_num();
        }
    }


    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_refund");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {
        serviceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }
    public void scheduleKeepPop() {

        timerTask = new MyTimerTask();
        // The delay is in seconds, so keepPopSeconds of 30 schedules the task 30000 ms later.
        timer.schedule(timerTask, keepPopSeconds*1000);
        new WeakReference<MyTimerTask>(timerTask).clear();
    }
    private class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("HandlerAndTimer", "HandlerAndTimer");
        }

    }
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Cancels the shared Timer before posting the check, so it runs at most this one task,
            // and any later schedule call on it throws IllegalStateException.
            timer.cancel();
            RefundActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RefundActivity", "run: 执行定时器--- 》 ");
                    Log.e("RefundActivity", "HandlerAndTimer:定时器 "+ timerTask.toString());
                    DelayedRefundUtils.checkDelayedRefundPopup(activityContext,DataStore.getInstance().getUserInfo().getId());
                }
            });

        }
    };
    /**
     * Disables close and starts a background thread that ticks once a second, updating the label
     * on the UI thread. With closeDelayed 3 the label reads 2, 1 and 0 at one-second steps. At
     * about four seconds the count reaches -1, and the button is enabled and shows Back.
     */
    public void startCountdown() {
        running = true;
        closeButton.setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                while (running) {
                    closeDelayed--;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    RefundActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (closeDelayed < 0) {
                                running = false;
                                closeButton.setEnabled(true);
                                closeButton.setText(R.string.Back);
                            } else {
                                closeButton.setText(closeDelayed+"S"+activityContext.getString(R.string.Can_be_closed_after));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==ResourceIds.getViewId(activity,"refund_close_btn")){
            finish();
            // finish() is called before scheduling, so the check fires after this screen has
            // closed.
            if (1==keepPopShow && keepPopNum>0 && keepPopSeconds>0){// 关闭弹窗后定时查询
                scheduleKeepPop();
            }
        }else if (view.getId() == ResourceIds.getViewId(activity,"refund_to_service")){
            BrowserUtil.openUrl(activity,customerUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Timer is cancelled only when no keep-pop task was created, so a pending task still
        // runs after the activity is destroyed.
        if (timerTask == null) {
            timer.cancel();
        }


    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and does nothing; only repeated events from a held key
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("RefundActivity", "onRestart: 重新启动" );
    }
}
