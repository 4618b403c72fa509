package com.velvonex.example;

import com.android.billingclient.api.BillingStandIn;
import com.facebook.FacebookStandIn;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.GamesStandIn;
import com.pelvero.jz3d.ScreenDriver;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.action.ExitAction;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.ActionClassConfiguration;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.configuration.InternationalConfig;
import com.velvonex.sdk.configuration.LoginClsConfiguration;
import com.velvonex.sdk.configuration.PayConfiguration;
import com.velvonex.sdk.database.DaoHelper;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.db.EventDao;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.googlesocial.action.GoogleSocialAction;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.PayManager;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.RxUtil;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.widget.DialogHelper;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import standin.velvonex.VelvonexServer;

/** Starts each test as a new app process with the Velvonex server stand-in running. */
public abstract class VelvonexTestBase {

    protected VelvonexServer server;
    protected ScreenDriver driver;

    @Before
    public void startServer() throws Exception {
        resetProcess();
        server = new VelvonexServer("10001", "vx10001paysign");
        System.setProperty("velvonex.base_url", server.start());
        driver = new ScreenDriver();
    }

    /** The SDK's singletons and cached dialogs and settings, which a new app process starts without. */
    private static final Class<?>[] SINGLETONS = {VelvonexSDK.class, AccountAction.class, PayAction.class,
            ExitAction.class, FacebookSocialAction.class, GoogleSocialAction.class, AccountManager.class, PayManager.class,
            ActionClassConfiguration.class, PayConfiguration.class, LoginClsConfiguration.class, CoreConfig.class,
            InternationalConfig.class, DeviceInfo.class, SdkInfo.class, EventObservable.class, ObserverManager.class,
            DaoHelper.class, DbHelper.class, ObservableHelper.class, EventDao.class, RxUtil.class, CacheUtil.class,
            ToastUtil.class, DialogHelper.class, SPUtil.class};

    /** Starts as a new process does: no SDK singletons, no Facebook session, empty stand-in stores. */
    protected static void resetProcess() throws Exception {
        for (Class<?> cls : SINGLETONS) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field retries = VelvonexHttpHelper.class.getDeclaredField("RETRY_COUNT");
        retries.setAccessible(true);
        retries.set(null, 1);
        LoginManager.getInstance().logOut();
        BillingStandIn.reset();
        FacebookStandIn.reset();
        GamesStandIn.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected VelvonexExampleActivity startExample() {
        return driver.launch(VelvonexExampleActivity.class);
    }

    /** A callback that keeps what the SDK answered. */
    public static class Answers<T> implements ApiCallBack<T> {
        public final List<Integer> codes = new ArrayList<>();
        public T result;

        @Override
        public void onFinished(int code, T result) {
            codes.add(code);
            this.result = result;
        }

        public int last() {
            return codes.isEmpty() ? -1 : codes.get(codes.size() - 1);
        }
    }
}
