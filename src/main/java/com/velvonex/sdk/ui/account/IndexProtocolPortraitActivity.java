/*
 * Portrait protocol-agreement screen. Each of its two buttons opens UserProtocolActivity to show
 * an agreement, and confirm works from the start with no reading step. The title formats
 * velvonex_agren_tip with the app name from ApkInfo. Confirming records acceptance through
 * AccountManager, reports event 62 and opens AccountIndexActivity with from_index_protocol set to
 * true.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.ApkInfo;

/**
 * 入口界面。
 * 协议确认界面
 */
public class IndexProtocolPortraitActivity extends BaseActivity implements View.OnClickListener {

    private Button mConfirm;//确定按钮
    private Button mLeftProtocolBtn;
    private Button mRightProtocolBtn;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_index_protocol_port_activity);
        initVariable();
        initListener();
        initView();
        EventObservable.getInstance().sendEventMessage(61,this);
    }

    @Override
    public void initVariable() {


        mConfirm = (Button) findViewById(R.id.confirm);
        mTitle = (TextView) findViewById(R.id.title);
        mLeftProtocolBtn = (Button) findViewById(R.id.left_protocol_btn);
        mRightProtocolBtn = (Button) findViewById(R.id.right_protocol_btn);
    }

    @Override
    public void initListener() {
        mLeftProtocolBtn.setOnClickListener(this);
        mRightProtocolBtn.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {

        String title = String.format(getResources().getString(R.string.velvonex_agren_tip), ApkInfo.getApkName(this));
        mTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        // One bundle serves every branch. The left button passes from_index_protocol true and the
        // right passes false, so UserProtocolActivity can tell which button opened it.
        Bundle bundle = new Bundle();
        if (view.getId() == R.id.left_protocol_btn){
            bundle.putBoolean("from_index_protocol",true);
            startActivityForResult(UserProtocolActivity.class,bundle);
        }else if (view.getId() == R.id.right_protocol_btn){
            bundle.putBoolean("from_index_protocol",false);
            startActivityForResult(UserProtocolActivity.class,bundle);
        }else if (view.getId() == R.id.confirm){
            // Nothing in this screen gates confirm, so acceptance can be recorded without opening
            // either agreement.
            AccountManager.newInstance().confirmProtocol(IndexProtocolPortraitActivity.this);
            EventObservable.getInstance().sendEventMessage(62,this);

            bundle.putBoolean("from_index_protocol",true);
            startActivityForResult(AccountIndexActivity.class,bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
