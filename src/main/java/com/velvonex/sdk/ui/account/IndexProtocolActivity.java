/*
 * Protocol-agreement entry screen showing two agreement texts, each paired with a button the user
 * taps to mark it read. Each button's checked state is stored in its View tag as a Boolean.
 * setBtnReverse styles a button from that tag, and checkAllChecked enables confirm only when both
 * tags are true. Confirming records acceptance through AccountManager, reports event 62 and opens
 * AccountIndexActivity flagged as coming from this screen.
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
import com.velvonex.sdk.utils.FileUtils;

/**
 * 入口界面。
 * 协议确认界面
 */
public class IndexProtocolActivity extends BaseActivity implements View.OnClickListener {

    private Button mConfirm;//确定按钮
    private Button mLeftProtocolBtn;
    private Button mRightProtocolBtn;
    private TextView mLeftProtocolText;
    private TextView mRightProtocolText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_index_protocol_activity);
        initVariable();
        initListener();
        initView();
        EventObservable.getInstance().sendEventMessage(61,this);
    }

    @Override
    public void initVariable() {


        mConfirm = (Button) findViewById(R.id.confirm);
        mLeftProtocolText = (TextView) findViewById(R.id.left_protocol_text);
        mRightProtocolText = (TextView) findViewById(R.id.right_protocol_text);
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

        // Confirm starts disabled and gray and both tags start false, so nothing proceeds until
        // both buttons have been tapped.
        mConfirm.setClickable(false);
        mConfirm.setBackgroundResource(R.drawable.velvonex_button_gray);
        mLeftProtocolBtn.setTag(false);
        mRightProtocolBtn.setTag(false);
        setBtnReverse(mLeftProtocolBtn);
        setBtnReverse(mRightProtocolBtn);

        // Fills the two text views from raw text resources through FileUtils.
        FileUtils.getRawTextToView(this, R.raw.velvonex_right_protocol, mLeftProtocolText);
        FileUtils.getRawTextToView(this, R.raw.velvonex_left_protocol, mRightProtocolText);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_protocol_btn){
            // Toggles the tag: null becomes false, true becomes false, false becomes true. A true
            // tag makes the button unclickable in setBtnReverse, so in practice a tap only moves
            // false to true.
            mLeftProtocolBtn.setTag(mLeftProtocolBtn.getTag()==null?false:(mLeftProtocolBtn.getTag().equals(true)?false:true));
            setBtnReverse(mLeftProtocolBtn);
            checkAllChecked();
        }else if (view.getId() == R.id.right_protocol_btn){
            mRightProtocolBtn.setTag(mRightProtocolBtn.getTag()==null?false:(mRightProtocolBtn.getTag().equals(true)?false:true));
            setBtnReverse(mRightProtocolBtn);
            checkAllChecked();
        }else if (view.getId() == R.id.confirm){
            // Acceptance is stored through AccountManager before the index screen opens with
            // from_index_protocol set to true.
            AccountManager.newInstance().confirmProtocol(IndexProtocolActivity.this);
            EventObservable.getInstance().sendEventMessage(62,this);

            Bundle bundle = new Bundle();
            bundle.putBoolean("from_index_protocol",true);
            startActivityForResult(AccountIndexActivity.class,bundle);
        }
    }

    /**
     * A true tag applies the gray read style and text and calls setClickable(false), so the button
     * takes no further taps. A false tag shows the blue unread style. The tag must be a non-null
     * Boolean.
     */
    private void setBtnReverse(Button view){
        if ((Boolean)view.getTag()){
            view.setClickable(false);
            view.setBackground(getResources().getDrawable(R.drawable.velvonex_button_gray_default));
            view.setTextColor(getResources().getColor(R.color.velvonex_black));
            view.setText(R.string.velvonex_read_prolicy);

        }else {
            view.setBackground(getResources().getDrawable(R.drawable.velvonex_button_blue_press));
            view.setTextColor(getResources().getColor(R.color.velvonex_main_text));
            view.setText(R.string.velvonex_unread_prolicy);
        }
    }

    private void checkAllChecked(){
        // Confirm becomes clickable and orange only when both tags are true. Any other combination
        // keeps it disabled and gray.
        if (((Boolean)mRightProtocolBtn.getTag()) && ((Boolean)mLeftProtocolBtn.getTag())){
            mConfirm.setClickable(true);
            mConfirm.setBackgroundResource(R.drawable.velvonex_button_orange);
        }else {
            mConfirm.setClickable(false);
            mConfirm.setBackgroundResource(R.drawable.velvonex_button_gray);
        }
    }
}
