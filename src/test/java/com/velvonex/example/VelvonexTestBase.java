package com.velvonex.example;

import com.android.billingclient.api.BillingStandIn;
import com.facebook.FacebookStandIn;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.GamesStandIn;
import com.pelvero.jz3d.ScreenDriver;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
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

    /** Starts as a new process does (no SDK singletons), with no Facebook session and empty stand-in stores. */
    protected static void resetProcess() throws Exception {
        ScreenDriver.resetAppStatics();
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
