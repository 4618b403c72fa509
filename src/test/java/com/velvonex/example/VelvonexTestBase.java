package com.velvonex.example;

import com.pelvero.jz3d.ScreenDriver;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.velvonex.VelvonexServer;

/** Starts the Velvonex server stand-in for each test and a fresh SDK instance, as a new process has. */
public abstract class VelvonexTestBase {

    protected VelvonexServer server;
    protected ScreenDriver driver;

    @Before
    public void startServer() throws Exception {
        Field instance = VelvonexSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new VelvonexServer("10001", "vx10001paysign");
        System.setProperty("velvonex.base_url", server.start());
        driver = new ScreenDriver();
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
