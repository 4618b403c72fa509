/*
 * Decides which login screen an SDK flow should open next, and uploads a batch of files, reporting
 * each result through a callback interface. Routing reads account state from AccountManager. The
 * Japan-specific variant shows a progress dialog, asks AccountManager to load the last login
 * account, then polls availability twice on a timer before choosing auto-login or a random user.
 * Uploads fan each file out to VelvonexHttpHelper concurrently and gather the returned strings
 * into one list. One lazily created instance holds the Disposable of the current poll.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.widget.DialogHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RxUtil {
    private static RxUtil instance;
    /**
     * Subscription of the running poll in judgeJapanWhichAtyGoTo, set in onSubscribe so onNext can
     * stop the remaining tick once an account is found.
     */
    private Disposable mDisposable;

    private RxUtil(){}

    /**
     * Creates the instance on the first call while holding the class lock, so concurrent callers
     * all receive the same object.
     */
    public static RxUtil getInstance(){
        synchronized (RxUtil.class){
            if(instance == null){
                synchronized (RxUtil.class){
                    instance = new RxUtil();
                }
            }
            return instance;
        }
    }

    /**
     * Protocol consent is checked first and short-circuits: without it only goToProtocol fires,
     * whatever the account state. Otherwise exactly one of goToAutoLogin or goToIndexLogin is
     * called.
     */
    public void judgeWhichAtyGoTo(Context context, final JudgeCallback callback) {
        if (!AccountManager.newInstance().isUserConfirmProtocol(context)) {
            callback.goToProtocol();
            return;
        }
        if (AccountManager.newInstance().judgeAccountAvailable(context)) {
            Log.d("goToAutoLogin");
            callback.goToAutoLogin();
        } else {
            callback.goToIndexLogin();
        }
    }

    public void judgeJapanWhichAtyGoTo(final Context context, final JapanJudgeCallback callback){
        // The dialog is hidden on every exit path below: the immediate branch, a successful tick,
        // completion and error.
        DialogHelper.showProgressDialog(context, R.string.velvonex_last_account_loading);
        if(!AccountManager.newInstance().judgeAccountAvailable(context)){
            // 本地无可用账号，获取最后登录的账号后轮询两次检查
            AccountManager.newInstance().initLastLoginAccount(context);
            // Emits 0 at once and 1 after 500 ms, giving the account loaded by
            // initLastLoginAccount two chances to appear. Because observeOn comes before map, both
            // the availability check and the observer run on the main thread.
            Observable.intervalRange(0 , 2 , 0 ,500 , TimeUnit.MILLISECONDS)
                    .take(2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<Long, Boolean>() {
                        @Override
                        public Boolean apply(Long aLong) throws Exception {
                            return AccountManager.newInstance().judgeAccountAvailable(context);
                        }
                    })
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(Boolean value) {
                            Log.d("onNext done ++ " + value);
                            // A false tick just waits for the next one; if neither tick is true,
                            // onComplete makes the fallback choice.
                            if(!value)return;
                            // Disposing here stops the second tick and also suppresses onComplete,
                            // so the callback fires only once per poll.
                            if(!mDisposable.isDisposed()){
                                mDisposable.dispose();
                            }
                            DialogHelper.hideProgressDialog();
                            if(!AccountManager.newInstance().judgeAccountAvailable(context)){
                                callback.goToRandomUser();
                            }else {
                                callback.goToAutoLogin();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("onError ++ " + e.getMessage());
                            // Errors take the same route as finding no account.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            Log.d("onComplete ++ has not last account");
                            if(!mDisposable.isDisposed()){
                                mDisposable.dispose();
                            }
                            DialogHelper.hideProgressDialog();
                            // 未获取到最后登录的账号
                            callback.goToRandomUser();
                        }
                    });
        }else {
            DialogHelper.hideProgressDialog();
            callback.goToAutoLogin();
        }
    }

    /**
     * Installs a process-wide RxJava error handler that prints the stack trace. Errors that cannot
     * reach a subscriber are then logged instead of going to RxJava's default handling, which
     * rethrows them.
     */
    public void setRxJavaErrorHandler(){
        RxJavaPlugins.setErrorHandler(throwable -> {
            throwable.printStackTrace();
        });
    }

    public void upLoadFile(List<upFileBean> files, ApiCallBack<ArrayList<String>> callBack) {
        ArrayList<String> pathList = new ArrayList<>();
        // Each file becomes its own Observable, and flatMap merges them, so uploads run
        // concurrently and results arrive in completion order, not list order.
        Observable.fromIterable(files)
                .flatMap(bean -> Observable.<String>create(emitter -> {
                    VelvonexHttpHelper.upLoadFile(bean.getUpload_url(), bean.getPath(), bean.getFilename(), bean.getContent_type(), new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int responseCode, String result) {
                            // Response code 0 counts as success and its result string is emitted;
                            // any other code fails the whole merged stream.
                            if (responseCode == 0) {
                                emitter.onNext(result);
                            } else {
                                emitter.onError(new Throwable(result));
                            }
                        }
                    });
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    pathList.add(s);
                    // Success is reported only once every file has produced a result; for example,
                    // with three files it fires after the third string is added.
                    if (pathList.size() == files.size()) {
                        callBack.onFinished(0 , pathList);
                    }
                }, throwable -> {
                    // The first failure ends the stream and reports code 1 with the results
                    // gathered so far; later uploads are not reported.
                    callBack.onFinished(1, pathList);
                });
    }

    /**
     * Targets for judgeWhichAtyGoTo; exactly one method is invoked per call.
     */
    public interface JudgeCallback{
        void goToProtocol();
        void goToAutoLogin();
        void goToIndexLogin();
    }

    /**
     * Targets for judgeJapanWhichAtyGoTo; exactly one method is invoked per call, after the
     * progress dialog is hidden.
     */
    public interface JapanJudgeCallback{
        void goToRandomUser();
        void goToAutoLogin();
    }
}
