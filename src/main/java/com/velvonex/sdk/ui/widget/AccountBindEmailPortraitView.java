/*
 * Shows a portrait screen that binds an email address to the current account and shows the gift
 * offered for doing so. The constructor inflates the layout, picks the bound or unbound panel from
 * the account's extra value, and requests the gift images. The code request, the bind request and
 * the gift request all report to one callback, which tells them apart by result code. A successful
 * bind saves a per-user flag in preferences, redraws the panels, and sets a flag that back() uses
 * once to refresh the personal center. A one-second Timer drives the "get code" cooldown, and its
 * ticks reach the views through a Handler.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom view that inflates its layout into itself and handles every click with one onClick switch
 * on view id.
 */
public class AccountBindEmailPortraitView extends RelativeLayout implements View.OnClickListener {

    /**
     * The message "what" value for countdown ticks; MHandler reacts only to this value.
     */
    private static final int TIME_TASK = 100;
    private LinearLayout bindView;
    private Context mContext;
    private TextView mTitle;
    private RelativeLayout offerBindedLayout, giftLayout2;
    private TextView tvOfferEmail;
    private RelativeLayout bindedLayout;
    private TextView mEmailTv;
    private RelativeLayout giftLayout;
    private RelativeLayout unbindLayout;
    private TextView tipText;
    private ImageView mBack,mProblem,mProblem2;
    private ImageView mClose;
    private EmailEditText mEmail;
    private EditText mVerificationCode;
    private TextView mGetVerificationCode;
    private Button mConfirm;
    private TextView mToast;
    private MHandler mHandler;
    private Timer mTimer;
    /**
     * Starts empty when the GiftView is first built; case 319 replaces it with the parsed server
     * list.
     */
    private ArrayList<String> picList=new ArrayList<String>();
    private GiftView giftView;
    private RelativeLayout giftLayouts,giftLayoutss;
    /**
     * Set by a successful bind and cleared by back() after it has notified the personal center
     * once.
     */
    private boolean bindSuccess;
    /**
     * Fetched once in the constructor and used by onTouchEvent to hide the keyboard.
     */
    private InputMethodManager manager;

    /**
     * Order matters: the layout must be inflated before initVariable can find views, and
     * getGiftBag runs last because its callback updates giftView and the gift layouts.
     */
    public AccountBindEmailPortraitView(Context context) {
        super(context);
        mContext=context;
        manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_port_bind, this);
        initVariable();
        initListener();
        setGiftLayout();
        notifyLayout();
        getGiftBag();
    }

    /**
     * Called for an empty gift list or result code 320. The outer gift area stays INVISIBLE, so it
     * keeps its space, while the other two collapse; the bind form is then centered in its parent.
     */
    private void notifyBindView(){
        giftLayoutss.setVisibility(RelativeLayout.INVISIBLE);
        giftLayouts.setVisibility(RelativeLayout.GONE);
        giftLayout2.setVisibility(RelativeLayout.GONE);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) bindView.getLayoutParams();
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        bindView.setLayoutParams(layoutParam);

    }
    /**
     * Starts a 60 second cooldown on the "get code" button. The task sends the values 60, 59 … 0
     * once per second, 61 messages in all. After sending 0, time drops to -1 and the task cancels
     * itself, leaving the timer for the next countdown. The TimerTask runs on the timer thread, so the UI is only updated through mHandler.
     */
    private void countDown() {
        try {
            // Created lazily, so a screen that never asks for a code has no handler.
            if (mHandler == null) {
                mHandler = new MHandler(this);
            }
            if (mTimer == null) {
                // A daemon timer thread, so a running countdown does not keep the process alive.
                mTimer = new Timer(true);
            }
            // Blocks repeat requests during the cooldown; MHandler makes the button clickable
            // again on the tick with value 0.
            mGetVerificationCode.setClickable(false);
            mTimer.schedule(new TimerTask() {
                private int time = 60;

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = TIME_TASK;
                    message.arg1 = time;
                    mHandler.sendMessage(message);
                    time--;
                    if (time < 0) {
                        cancel();
                    }
                }
            }, 0L, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化按键事件
    private void initListener() {
        //返回按钮点击事件
        mBack.setOnClickListener(this);
        //关闭按钮点击事件
        mClose.setOnClickListener(this);
        //确认按钮点击事件
        mConfirm.setOnClickListener(this);
        //获取验证码按钮点击
        mGetVerificationCode.setOnClickListener(this);
        //礼包领取说明
        mProblem.setOnClickListener(this);
        mProblem2.setOnClickListener(this);
    }
    /**
     * An empty extra value on the account means no email is bound yet; otherwise that value is
     * shown as the bound address.
     */
    private void notifyLayout() {
        if(TextUtils.isEmpty(AccountManager.newInstance().getAccount().getExtra())){
            setUnBindLayout();
        }else{
            setBindLayout();
        }
    }
    /**
     * Builds a new GiftView from the current picList each time and puts it in the unbound or
     * success container. removeAllViews keeps views from stacking on repeated calls. The
     * constructor calls this, and the panel setters call it again, so giftView always points at
     * the newest view, which case 319 updates.
     */
    private void setGiftLayout() {
        if(TextUtils.isEmpty(AccountManager.newInstance().getAccount().getExtra())){
            giftLayout.setVisibility(RelativeLayout.VISIBLE);
            giftLayout.removeAllViews();
            giftView=new GiftView(mContext,picList,7);
            giftLayout.addView(giftView);
        }else{
            giftLayout2.setVisibility(RelativeLayout.VISIBLE);
            giftLayout2.removeAllViews();
            giftView=new GiftView(mContext,picList,7);
            giftLayout2.addView(giftView);
        }
    }

    /**
     * The "bindemail"+uid flag in the "velvonex_file" preferences is set only by a successful bind
     * in this screen (callback code 0). If it is set, the success view with the gift is shown. If
     * not, the email was already bound some other way, and only the existing address is offered.
     */
    private void setBindLayout() {
        unbindLayout.setVisibility(RelativeLayout.GONE);
        String email=AccountManager.newInstance().getAccount().getExtra();
        // The flag key joins "bindemail" with the user's uid, so each user on the device has a
        // separate flag.
        if(SPUtil.getBooleanFromSharedPreferences(mContext,"bindemail"+AccountManager.newInstance().getUser().getUid(),"velvonex_file")){
            offerBindedLayout.setVisibility(RelativeLayout.GONE);
            bindedLayout.setVisibility(RelativeLayout.VISIBLE);
            mEmailTv.setText(email);
            setGiftLayout();
        }else{
            bindedLayout.setVisibility(RelativeLayout.GONE);
            offerBindedLayout.setVisibility(RelativeLayout.VISIBLE);
            tvOfferEmail.setText(email);
        }

    }

    private void setUnBindLayout() {
        unbindLayout.setVisibility(RelativeLayout.VISIBLE);
        bindedLayout.setVisibility(RelativeLayout.GONE);
        setGiftLayout();
        // User type 1 is the one the request builders send as "tourist", and it gets its own tip
        // text.
        if (AccountManager.newInstance().getAccount().getUserType() == 1) {
            tipText.setText(R.string.velvonex_bind_geust_tip);
        } else {
            tipText.setText(R.string.velvonex_bind_other_tip);
        }
    }

    private void initVariable() {
        mTitle = (TextView) findViewById(R.id.head_title);
        giftLayoutss  = (RelativeLayout) findViewById(R.id.gift_layoutss);
        giftLayouts = (RelativeLayout) findViewById(R.id.gift_layouts);
        mToast=(TextView) findViewById(R.id.toast);
        bindView=(LinearLayout)findViewById(R.id.bind_view);

        offerBindedLayout = (RelativeLayout) findViewById(R.id.offer_binded_layout);
        tvOfferEmail = (TextView) findViewById(R.id.tv_offer_email);

        bindedLayout = (RelativeLayout) findViewById(R.id.binded_layout);
        mEmailTv = (TextView) findViewById(R.id.tv_email);
        giftLayout2 = (RelativeLayout) findViewById(R.id.gift_success_layout);

        mProblem = (ImageView) findViewById(R.id.img_problem);
        mProblem2 = (ImageView) findViewById(R.id.img_problem2);
        giftLayout = (RelativeLayout) findViewById(R.id.gift_layout);
        unbindLayout = (RelativeLayout) findViewById(R.id.unbind_layout);
        tipText = (TextView) findViewById(R.id.tip_text);
        mBack = (ImageView) findViewById(R.id.back);
        mClose = (ImageView) findViewById(R.id.close);
        mEmail = (EmailEditText) findViewById(R.id.edit_email);
        mVerificationCode = (EditText) findViewById(R.id.edit_code);
        mGetVerificationCode = (TextView) findViewById(R.id.get_verification_code);
        mConfirm = (Button) findViewById(R.id.confirm);
        mTitle.setText(R.string.velvonex_bind_email);
    }

    @Override
    public void onClick(View v) {
        // The close and back handlers cast mContext to UserCenterPortraitActivity, so this view
        // expects to be hosted by that activity.
        int id = v.getId();
        if (id == R.id.close ) {
            ((UserCenterPortraitActivity) mContext).finish();
        } else if (id == R.id.back) {
            back();
        } else if (id == R.id.confirm ) {
            confirm();
        } else if (id == R.id.get_verification_code) {
            getVerificationCode();
        }else if(id == R.id.img_problem|| id == R.id.img_problem2){
            showProblemTip(v);
        }
    }

    /**
     *  返回界面
     */
    public void back() {
        //返回到个人中心
        ((UserCenterPortraitActivity) mContext).getmPersonalCenterManager().returnMainView(this);
        // The return to the main view happens first; the bind notice is sent only once after a
        // successful bind.
        if(bindSuccess){
            bindSuccess=false;
            ((UserCenterPortraitActivity) mContext).getmPersonalCenterManager().notifyPersonBindEmail();
        }
    }
    //获取验证码按钮点击
    private void getVerificationCode() {
        // Trimmed input is validated first. Both failures show the inline toast and send no
        // request.
        String email = mEmail.getText().toString().trim();
        if ("".equals(email)) {
            ToastContent(R.string.velvonex_email_null_limit);
            return;
        } else if (!Validator.validateEmail(email)) {
            ToastContent(R.string.velvonex_email_illegal_limit);
            return;
        }
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_request_verification_code_process);
        //Http请求
        Model model = new Model(getContext());
        // The account fields copied below are the same as in confirm and getGiftBag, except that
        // this request sends the typed email rather than the stored one.
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setEmail(email);
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setOpenid(account.getOpenId());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        // Maps the numeric user type to the user_from string. Type 5, or any value not listed,
        // leaves user_from unset.
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        }  else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        }else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        }else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        }
        model.getVerify().setWay("email");
        // The result comes back through innerCallBack. Code 6 starts the cooldown, and code 7
        // shows the server's message.
        model.getVerify().setApi_action("giftEmail");
        AccountAction.getInstance().requestVerificationCode(getContext(), model, innerCallBack);
    }

    /**
     * 绑定邮箱
     */
    private void confirm() {
        // Nothing is sent unless all four input checks pass.
        if (!verifyInput()) {
            return;
        }
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the progress dialog appears over the form.
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_bind_account_process);
        //Http请求
        Model model = new Model(getContext());
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setOpenid(account.getOpenId());
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        }  else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        } else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        }
        // The bind request carries the typed code. A result of 0 is a success and 1 is a failure,
        // both handled in innerCallBack.
        model.getVerify().setApi_action("bind");
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        AccountAction.getInstance().bindEmail(getContext(), model, innerCallBack);
    }

    /**
     * Checks run in order, and the first failure shows its message and returns. The empty check on
     * the code is not trimmed, so a code of only spaces gets past it and reaches
     * validateVerificationCode as an empty string.
     */
    private boolean verifyInput() {
        if (mEmail.getText().toString().trim().isEmpty()) {
            ToastContent(R.string.velvonex_email_null_limit);
            return false;
        } else if (!Validator.validateEmail(mEmail.getText().toString().trim())) {
            ToastContent(R.string.velvonex_email_illegal_limit);
            return false;
        } else if (mVerificationCode.getText().toString().isEmpty()) {
            ToastContent(R.string.velvonex_verification_code_null_limit);
            return false;
        } else if (!Validator.validateVerificationCode(mVerificationCode.getText().toString().trim())) {
            ToastContent(R.string.velvonex_verification_code_error);
            return false;
        } else {
            return true;
        }
    }

    //显示toast
    private void ToastContent(int resId) {
        // Uses the in-layout mToast view rather than a system toast; each call shows the text and
        // posts its own hide 1500 ms later.
        mToast.setText(resId);
        mToast.setVisibility(View.VISIBLE);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Asks for the gift images shown for binding. This request sends the account's stored email
     * and no user id, and sets its action on the "other" part of the model.
     */
    private void getGiftBag() {
        Model model = new Model(getContext());
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setEmail(account.getEmail());
        model.getUser().setOpenid(account.getOpenId());
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        } else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        } else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        }
        model.getOther().setApi_action("bindEmail");
        VelvonexHttpHelper.giftInfo(getContext(), model, innerCallBack);
    }

    /**
     * Shared by the code, bind and gift requests. Only the codes listed are handled, and any other
     * code does nothing, not even hide the dialog.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int code, LoginResult obj) {
            switch (code) {
                case 0:
                    // Sets the flag that back() reads, then saves the per-user preference that
                    // setBindLayout checks to choose the success panel.
                    bindSuccess=true;
                    SPUtil.saveToSharedPreferences(mContext,"bindemail"+AccountManager.newInstance().getUser().getUid(),true,"velvonex_file");
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_bind_success);
                    ((BaseActivity) getContext()).hideMyDialog();
                    // Redraws the panels from the account's extra value and the flag just saved.
                    notifyLayout();
                    break;
                case 1:
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_bind_fail);
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 6:
                    // The countdown starts only after the server confirms the code was sent, so a
                    // failed request leaves the button clickable.
                    countDown();
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_request_verification_code_success);
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 7:
                    // Shows the text the server returned rather than a fixed string.
                    ToastUtil.showShortToast(getContext(), obj.getMessage());
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                // The message is read as a JSON array of strings. For example, a two-string array
                // gives two entries, which are passed to giftView, and the gift area is made
                // visible. An empty array "[]" hides the gift areas instead. If giftView is null,
                // only picList changes. A parse error is caught and leaves the layout as it was.
                case 319:
                    try {
                        Gson gson = new Gson();//显示参与的活动广告
                        picList = gson.fromJson(obj.getMessage(),
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                        if(giftView!=null){
                            giftView.notifyDataSetChanged(picList);
                            if(picList.isEmpty()){
                                notifyBindView();
                            }else{
                                giftLayouts.setVisibility(RelativeLayout.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // No gift for this account, so the gift areas are hidden and the form is centered.
                case 320:
                    notifyBindView();
                    break;
            }
        }
    };

    /**
     * 处理倒计时消息，刷新获取验证码按钮
     */
    private static class MHandler extends Handler {

        /**
         * A weak reference, so queued countdown messages do not keep a detached view in memory.
         */
        WeakReference<AccountBindEmailPortraitView> weakReference;

        MHandler(AccountBindEmailPortraitView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountBindEmailPortraitView view = weakReference.get();
            switch (msg.what) {
                case TIME_TASK:
                    // The tick with value 0 is the last one. It restores the label, the click and
                    // the orange color.
                    if (msg.arg1 == 0) {
                        view.mGetVerificationCode.setText(R.string.velvonex_get);
                        view.mGetVerificationCode.setClickable(true);
                        view.mGetVerificationCode.setTextColor(view.getContext().getResources().getColor(R.color.velvonex_text_orange));
                    } else {
                        // Shows the remaining seconds in the retry string; for arg1 = 45 the
                        // string is formatted with 45, in gray.
                        view.mGetVerificationCode.setText(view.getContext().getString(R.string.velvonex_try_again, msg.arg1));
                        view.mGetVerificationCode.setTextColor(Color.GRAY);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Shows the gift help text, parsed as HTML, in a popup of 220 by 55 dp next to the tapped help
     * icon.
     */
    private void  showProblemTip(View anchor){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.velvonex_problem_pop_port_widow,null);
        //设置礼包说明文字
        TextView tv = (TextView) popView.findViewById(R.id.tv);
        tv.setText(Html.fromHtml(getResources().getString(R.string.velvonex_problem_tip)));
        int width =DensityUtil.dip2px(mContext,220),height = DensityUtil.dip2px(mContext,55);
        final PopupWindow popupWindow = new PopupWindow(popView, width,height);
        // The background drawable, with focusable and outside-touchable, lets a touch outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Offsets move the popup from its usual place below the anchor to above it. Example at
        // density 2: the popup is 440 by 110 px, and a 40 by 40 px anchor gives x = -(440 - 68) =
        // -372 and y = -110 - 60 = -170. The popup's bottom edge then sits 20 px above the
        // anchor's top, and the cast to int truncates any fraction.
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, (int) (-(width - anchor.getWidth()*1.7)),(int) (-height-anchor.getHeight()*1.5),
                Gravity.START);
    }
    @Override
    protected void onDetachedFromWindow() {
        try {
            if (mTimer != null) {
                // A cancelled Timer cannot schedule again, so the field is set to null and the
                // next countDown builds a new one.
                mTimer.cancel();
                mTimer = null;
            }
            if (mHandler != null) {
                // The null token removes every pending tick, so no message updates the views after
                // the screen is gone.
                mHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press on the view's own background closes the soft keyboard; touches used by child
        // views such as the input fields do not reach here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
