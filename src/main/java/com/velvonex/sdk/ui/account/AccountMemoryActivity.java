package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.BitmapUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the name and password of a new guest account so the user can keep them, with a button
 * that saves them as a picture to the gallery. Leaving returns RESULT_MEMORY with the account,
 * and AccountIndexActivity then logs it in.
 */
public class AccountMemoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code AccountIndexActivity waits for; extra "user_info" holds the Account.
     */
    public static final int RESULT_MEMORY = 9191;

    private Context mContext;
    private Account mAccount;
    private View screenShotView;
    private TextView screenShotAccount;
    private TextView screenShotPwd;
    private Button saveView;
    private Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_account_memory);
        initVariable();
        initView();
        initListener();
        EventObservable.getInstance().sendEventMessage(69, this);
    }

    @Override
    public void initVariable() {
        mContext = this;
        mAccount = (Account) getIntent().getSerializableExtra("user_info");
        screenShotView = findViewById(R.id.screen_shots_areas);
        screenShotAccount = (TextView) screenShotView.findViewById(R.id.screen_shots_account_text);
        screenShotPwd = (TextView) screenShotView.findViewById(R.id.screen_shots_account_pw);
        saveView = (Button) findViewById(R.id.save_view);
        mConfirm = (Button) findViewById(R.id.confirm);
    }

    @Override
    public void initView() {
        if (mAccount == null) {
            return;
        }
        String accountText = getResources().getString(R.string.velvonex_account_common) + ":" + mAccount.getUserName();
        String pwdText = getResources().getString(R.string.velvonex_password_common) + ":" + mAccount.getPassword();
        screenShotAccount.setText(accountText);
        screenShotPwd.setText(pwdText);
    }

    @Override
    public void initListener() {
        saveView.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_view) {
            screenShots();
        } else if (id == R.id.confirm) {
            enterGame();
        }
    }

    /**
     * Back also enters the game: the guest account already exists on the server, and the index
     * screen behind stays hidden until this screen returns it.
     */
    @Override
    public void onBackPressed() {
        enterGame();
    }

    private void enterGame() {
        EventObservable.getInstance().sendEventMessage(70, this);
        Intent data = new Intent();
        data.putExtra("user_info", mAccount);
        setResult(RESULT_MEMORY, data);
        finish();
    }

    /**
     * The bitmap is taken on the main thread; only the gallery write runs on the io scheduler.
     */
    private void screenShots() {
        final Bitmap bitmap = BitmapUtils.getBitmap(screenShotView);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    e.onNext(BitmapUtils.saveImageToGallery(mContext, bitmap));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("screen shot fail" + ex.getMessage());
                    e.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) {
                        Log.d(isSuccess ? "截图成功" : "截图失败");
                        if (isSuccess) {
                            ToastUtil.showShortToast(mContext, R.string.velvonex_screenshot);
                        } else {
                            ToastUtil.showShortToast(mContext, R.string.velvonex_screenshot_fail);
                        }
                    }
                });
    }
}
