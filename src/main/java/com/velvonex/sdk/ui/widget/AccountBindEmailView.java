/*
 * Shows a screen where the signed-in account binds an email address in exchange for a gift, and
 * also shows the gift pictures. The constructor first looks up the views and wires the clicks. It
 * then builds the gift view, picks the bound or unbound layout from the account's extra field, and
 * finally asks the server for gift info. The gift-info, verification-code and bind requests all
 * report back through innerCallBack, which switches on a result code to update the layout, start
 * the countdown or refresh the gifts. The countdown runs on a background Timer that posts one
 * message per second to MHandler, which relabels the get-code button on the main thread. Detaching
 * the view cancels the timer and clears pending messages.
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
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The context is cast to UserCenterActivity when closing or going back, and to BaseActivity when
 * showing or hiding the progress dialog, so the view must be hosted by an activity that is both.
 */
public class AccountBindEmailView extends RelativeLayout implements View.OnClickListener {

    /**
     * 记录验证码的定时器
     */
    private Timer mTimer;

    private ImageView mProblem, mProblem2;
    /**
     * After a bind, bindedLayout shows when this uid's bind flag is saved and offerBindedLayout
     * shows when it is not; giftLayout holds the gift view for unbound accounts and giftLayout2
     * holds it for bound ones.
     */
    private RelativeLayout bindedLayout, giftLayout, offerBindedLayout;
    private ImageView mBack, mClose;
    private EmailEditText mEmail;
    private EditText mVerificationCode;
    private TextView mGetVerificationCode;
    private TextView mTitle;
    private Button mConfirm;
    /**
     * Created lazily by countDown, and reused by later countdowns.
     */
    private MHandler mHandler;
    private RelativeLayout unbindLayout;
    private TextView tipText;
    private TextView mEmailTv;
    private TextView tvOfferEmail;
    /**
     * Replaced each time setGiftLayout runs, so a 319 reply refreshes whichever gift view is
     * current.
     */
    private GiftView giftView;
    private RelativeLayout giftLayout2;
    private Context mContext;
    /**
     * Inline label that ToastContent uses for input errors, kept apart from the system toasts
     * shown for server results.
     */
    private TextView mToast;
    private LinearLayout bindView;

    private InputMethodManager manager;

    /**
     * Set on a successful bind and cleared by back(), so the personal center is told about the new
     * email once.
     */
    private boolean bindSuccess;

    private static final int TIME_TASK = 100;

    /**
     * Starts empty and is replaced by the list parsed from a 319 reply; each new GiftView is built
     * from it.
     */
    private ArrayList<String> picList = new ArrayList<>();

    /**
     * Any code not listed in the switch is ignored.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {

        @Override
        public void onFinished(int code, LoginResult data) {

            switch (code) {
                case 0:
                    // This is set before notifyLayout so that a later back() reports the bind.
                    bindSuccess = true;
                    // The per-uid flag in "velvonex_file" is what setBindLayout reads to choose
                    // between the gift view and the offer layout after binding.
                    SPUtil.saveToSharedPreferences(mContext,
                            "bindemail"+AccountManager.newInstance().getUser().getUid(), true, "velvonex_file");
                    ToastUtil.showShortToast(getContext(),
                            R.string.velvonex_bind_success);

                    ((BaseActivity) getContext()).hideMyDialog();
                    // Re-reads the account's extra field to decide which layout to show now.
                    notifyLayout();
                    break;

                case 1:
                    ToastUtil.showShortToast(getContext(),
                            R.string.velvonex_bind_fail);
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 6:
                    // The countdown starts only after the server confirms the code was sent, so a
                    // failed request (code 7) leaves the button clickable.
                    countDown();
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_request_verification_code_success);
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 7:
                    ToastUtil.showShortToast(getContext(), data.getMessage());
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;

                case 319:
                    try {
                        // The message is parsed as a JSON array of strings, for example ["a","b"]
                        // becomes a two-item list; a parse error is caught and printed, and
                        // picList keeps its old value.
                        picList = new Gson().fromJson(data.getMessage(),new TypeToken<ArrayList<String>>(){}.getType());
                        if (giftView != null){
                            giftView.notifyDataSetChanged(picList);
                            // An empty list means there is nothing to show, so the gift area is
                            // collapsed.
                            if(picList.isEmpty()){
                                notifyBindView();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case 320:
                    notifyBindView();
                    break;


            }
        }
    };

    /**
     * Hides only giftLayout2 and centres bindView in its parent, so the bind form takes the freed
     * space.
     */
    private void notifyBindView() {
        giftLayout2.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) bindView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bindView.setLayoutParams(layoutParams);
    }

    /**
     * initVariable must run before the others because they use the fields it assigns; getGiftBag
     * runs last so giftView exists when the reply arrives.
     */
    public AccountBindEmailView(Context context) {
        super(context);
        mContext = context;
        manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(getContext()).inflate(
                R.layout.velvonex_account_bind, this);
        initVariable();
        initListener();
        setGiftLayout();
        notifyLayout();
        getGiftBag();

    }

    // 开始倒计时
    private void countDown() {
        try {
            if (mHandler == null) {
                mHandler = new MHandler(this);
            }

            if (mTimer == null) {
                mTimer = new Timer(true);
            }

            // Stays unclickable until MHandler receives the message carrying 0.
            mGetVerificationCode.setClickable(false);
            // 开启定时任务
            TimerTask tt = new TimerTask() {
                // Counting from 60 sends 60, 59, … 0, which is 61 messages over about 60 seconds.
                private int time = 60;

                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = TIME_TASK;
                    msg.arg1 = time;
                    mHandler.sendMessage(msg);
                    --time;
                    // After the message carrying 0 is sent, time drops below zero and this task
                    // cancels itself, leaving the shared timer for the next countDown.
                    if (time < 0) {
                        cancel();
                    }
                }
            };

            // A zero delay makes the first label, 60, appear at once, and the task repeats every
            // 1000 ms.
            mTimer.schedule(tt, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化事件监听
    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
        mProblem.setOnClickListener(this);
        mProblem2.setOnClickListener(this);
    }

    /**
     * An empty extra is treated as unbound; otherwise extra holds the bound email that
     * setBindLayout prints.
     */
    private void notifyLayout() {
        if (TextUtils.isEmpty(AccountManager.newInstance().getAccount()
                .getExtra())) {
            setUnBindLayout();
        } else {
            setBindLayout();
        }
    }

    /**
     * The container and the GiftView's third argument (13 unbound, 10 bound) follow the same
     * empty-extra test; removeAllViews keeps repeated calls from stacking gift views.
     */
    private void setGiftLayout() {
        if (TextUtils.isEmpty(AccountManager.newInstance().getAccount()
                .getExtra())) {
            giftLayout.setVisibility(View.VISIBLE);
            giftLayout.removeAllViews();
            giftView = new GiftView(mContext, picList, 13);
            giftLayout.addView(giftView);
        } else {
            giftLayout2.setVisibility(View.VISIBLE);
            giftLayout2.removeAllViews();
            giftView = new GiftView(mContext, picList, 10);
            giftLayout2.addView(giftView);
        }

    }

    /**
     * The saved per-uid flag decides whether the gift view is rebuilt here; the offer branch shows
     * the email without it.
     */
    private void setBindLayout() {
        unbindLayout.setVisibility(View.GONE);
        String bindMail = AccountManager.newInstance().getAccount().getExtra();
        if (SPUtil.getBooleanFromSharedPreferences(mContext,
                "bindemail"+AccountManager.newInstance().getUser().getUid(), "velvonex_file")) {
            offerBindedLayout.setVisibility(View.GONE);
            bindedLayout.setVisibility(View.VISIBLE);
            mEmailTv.setText(String.format(getResources().getString(
                    R.string.velvonex_bind_success_email), bindMail));
            setGiftLayout();
        } else {
            bindedLayout.setVisibility(View.GONE);
            offerBindedLayout.setVisibility(View.VISIBLE);
            tvOfferEmail.setText(String.format(getResources().getString(
                    R.string.velvonex_bind_success_email), bindMail));
        }

    }

    /**
     * User type 1 (tourist) gets the guest tip; every other type gets the general tip.
     */
    private void setUnBindLayout() {
        unbindLayout.setVisibility(View.VISIBLE);
        bindedLayout.setVisibility(View.GONE);
        setGiftLayout();
        if (AccountManager.newInstance().getAccount().getUserType() == 1) {
            tipText.setText(R.string.velvonex_bind_geust_tip);
        } else {
            tipText.setText(R.string.velvonex_bind_other_tip);
        }
    }


    // 初始化变量
    private void initVariable() {
        mTitle = (TextView) findViewById(R.id.head_title);
        mToast = (TextView) findViewById(R.id.toast);
        bindView = (LinearLayout) findViewById(R.id.bind_view);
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
        // Routes clicks by view id; both question-mark icons open the same popup.
        int id = v.getId();
        if (id == R.id.close) {
            ((UserCenterActivity) mContext).finish();

        } else if (id == R.id.back) {
            back();

        } else if (id == R.id.confirm) {
            confirm();

        } else if (id == R.id.get_verification_code) {
            getVerificationCode();

        } else if (id == R.id.img_problem || id == R.id.img_problem2) {
            showProblemTip(v);

        }
    }

    /**
     * Returns to the main view first, then notifies the personal center only if a bind succeeded
     * since the last back.
     */
    public void back() {
        UserCenterActivity userCenterActivity = (UserCenterActivity) mContext;
        userCenterActivity.getmPersonalCenterManager().returnMainView(this);
        if (bindSuccess) {
            bindSuccess = false;
            userCenterActivity.getmPersonalCenterManager()
                    .notifyPersonBindEmail();
        }
    }

    /**
     * Runs the same two email checks as verifyInput, then sends a code request tagged with the api
     * action "giftEmail".
     */
    private void getVerificationCode() {
        // The email is trimmed here, as verifyInput also does before a bind.
        String email = mEmail.getText().toString().trim();
        if ("".equals(email)) {
            ToastContent(R.string.velvonex_email_null_limit);

        } else if (!Validator.validateEmail(email)) {
            ToastContent(R.string.velvonex_email_illegal_limit);
        } else {
            ((BaseActivity) getContext())
                    .showMyDialog(R.string.velvonex_request_verification_code_process);
            Model model = new Model(getContext());
            Account account = AccountManager.newInstance().getAccount();
            model.getUser().setEmail(email);
            model.getUser().setUser_name(account.getUserName());
            model.getUser().setNick_name(account.getUserName());
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_id(
                    AccountManager.newInstance().getUser().getUid());
            // Maps user types to source names: 1 tourist, 0 email, 2 facebook, 3 google, 4 naver,
            // 6 huawei, 7 kakao; any other type leaves user_from unset.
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

            model.getVerify().setWay("email");
            model.getVerify().setApi_action("giftEmail");
            AccountAction.getInstance().requestVerificationCode(getContext(),
                    model, innerCallBack);
        }
    }

    /**
     * Stops at the first invalid input; otherwise it hides the keyboard, shows the progress dialog
     * and sends the bind, whose result arrives as code 0 or 1.
     */
    private void confirm() {
        if (!verifyInput())
            return;

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_bind_account_process);

        Model model = new Model(getContext());
        Account account = AccountManager.newInstance().getAccount();

        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        // The email comes from the input field, not from the stored account, unlike getGiftBag.
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_id(
                AccountManager.newInstance().getUser().getUid());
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
        model.getVerify().setApi_action("bind");
        // The code is trimmed here, after verifyInput has checked the trimmed value.
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());

        AccountAction.getInstance().bindEmail(getContext(), model, innerCallBack);
    }

    /**
     * 检测输入是否合法
     */
    private boolean verifyInput() {
        // Only the first failing check sets a message, so the user sees one error at a time.
        boolean submittable = true;

        if (mEmail.getText().toString().trim().isEmpty()) {
            ToastContent(R.string.velvonex_email_null_limit);
            submittable = false;

        } else if (!Validator.validateEmail(mEmail.getText().toString().trim())) {
            submittable = false;
            ToastContent(R.string.velvonex_email_illegal_limit);

        } else if (mVerificationCode.getText().toString().isEmpty()) {
            submittable = false;
            ToastContent(R.string.velvonex_verification_code_null_limit);

        } else if (!Validator.validateVerificationCode(mVerificationCode
                .getText().toString().trim())) {
            submittable = false;
            ToastContent(R.string.velvonex_verification_code_error);
        }

        return submittable;
    }

    /**
     * Each call posts its own hide after 1500 ms; for example, messages at 0 ms and 1000 ms are
     * both hidden at 1500 ms, when the first call's hide runs.
     */
    private void ToastContent(int resId) {
        mToast.setText(resId);
        mToast.setVisibility(View.VISIBLE);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.setVisibility(View.GONE);
            }
        }, 1500);
    }

    // 获取礼包信息
    private void getGiftBag() {
        // Describes the account with its stored email and the action "bindEmail"; the reply comes
        // back as code 319 with a picture list or code 320.
        final Model model = new Model(getContext());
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

    // 点击问号按钮
    private void showProblemTip(View anchor) {
        View view = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.velvonex_problem_pop_widow, null);
        TextView content = (TextView) view.findViewById(R.id.tv);
        content.setText(Html.fromHtml(getResources().getString(
                R.string.velvonex_problem_tip)));
        // The popup is 259 by 55 dp, converted to pixels for the current screen density.
        int width = DensityUtil.dip2px(mContext, 259);
        int height = DensityUtil.dip2px(mContext, 55);

        PopupWindow popupWindow = new PopupWindow(view, width, height);
        // 设置PopupWindow背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The offsets move the popup left and up. With a 20 px icon at density 1, x = -(259 - 34)
        // = -225 and y = -55 - 30 = -85, so the popup's bottom edge sits 30 px above the icon's
        // bottom edge, 10 px above its top.
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, -(int) (width - anchor.getWidth() * 1.7), (int) (-height - anchor.getHeight() * 1.5), Gravity.START);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled Timer cannot take new tasks, so it is nulled and countDown builds a fresh
        // one; clearing the handler drops countdown messages still queued for this view.
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetachedFromWindow();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press anywhere on the view's own area hides the soft keyboard if one is active.
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 定时任务更新UI显示
     */
    private static class MHandler extends Handler {
        /**
         * A weak reference, so queued countdown messages do not keep the view alive on their own.
         */
        WeakReference<AccountBindEmailView> weakReference;

        MHandler(AccountBindEmailView view) {
            weakReference = new WeakReference<AccountBindEmailView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountBindEmailView view = weakReference.get();

            switch (msg.what) {
                case TIME_TASK:
                    // At 0 the button is reset to the "get" label, made clickable and coloured
                    // orange; any other value is formatted into the try-again text in gray, for
                    // example 42 seconds left.
                    if (msg.arg1 == 0) {

                        view.mGetVerificationCode
                                .setText(R.string.velvonex_get);
                        view.mGetVerificationCode.setClickable(true);

                        view.mGetVerificationCode.setTextColor(view
                                .getContext().getResources()
                                .getColor(R.color.velvonex_text_orange));

                    } else {
                        view.mGetVerificationCode.setText(view.getContext()
                                .getString(R.string.velvonex_try_again, msg.arg1));
                        view.mGetVerificationCode.setTextColor(Color.GRAY);
                    }

                    break;

                default:
                    break;
            }

        }
    }
}
