package com.pelvero.jz3d;

import com.android.billingclient.api.BillingStandIn;
import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.billing.GooglePayManager;
import com.common.lib.billing.OrderManager;
import com.common.lib.eightdroughtwidget.EightdRoughtFloatWindowSmallView;
import com.common.lib.eightdroughtwidget.EightdRoughtloatWindowBigView;
import com.common.lib.eightdroughtwidget.FloatWindowManager;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;
import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtRoundWindowManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.eightdrought.EightdRoughtServer;

/**
 * Starts a fresh server stand-in for each test, points the SDK at it, and clears the static state that
 * outlives a test inside one Robolectric sandbox (singletons, the float and gift windows kept in statics).
 */
public abstract class GameTestBase {

    protected EightdRoughtServer server;
    protected String baseUrl;
    protected ScreenDriver driver;

    @Before
    public void startServer() throws Exception {
        resetProcess();
        BillingStandIn.reset();
        server = new EightdRoughtServer();
        baseUrl = server.start();
        System.setProperty("eightdrought.base_url", baseUrl);
        driver = new ScreenDriver();
    }

    /** What a new app process starts without: the singletons and the windows kept in statics. */
    protected void resetProcess() throws Exception {
        setStatic(UserSystemImpl.class, "sInstance", null);
        for (String name : new String[]{"smallView", "bigView", "hideView", "layoutParams", "windowManager"}) {
            setStatic(FloatWindowManager.class, name, null);
            setStatic(EightdRoughtRoundWindowManager.class, name, null);
        }
        setStatic(EightdRoughtRoundWindowManager.class, "instance", null);
        setStatic(EightdRoughtRoundWindowManager.class, "isStarted", false);
        EightdRoughtRoundWindowManager.isFirstShow = true;
        EightdRoughtRoundWindowManager.isLaunched = false;
        EightdRoughtRoundWindowManager.viewState = 0;
        EightdRoughtFloatWindowSmallView.animating = false;
        EightdRoughtloatWindowBigView.showing = false;
        ((List<?>) getStatic(LoadingDialogManager.class, "dialogs")).clear();
        ((List<?>) getStatic(LoadingDialogManager.class, "progressViews")).clear();
        setStatic(OrderManager.class, "instance", null);
        OrderManager.supplementIndex = 0;
        setStatic(GooglePayManager.class, "instance", null);
        setStatic(BaseCommonApi.class, "billingClient", null);
        DataStore.getInstance().clearData();
        UnityPlayer.clearSentMessages();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Starts the app as the launcher does and follows it to the game activity. */
    protected GYMainActivity startGame() {
        driver.launch(SplashActivity.class);
        return (GYMainActivity) driver.top();
    }

    /** Unity's login call; agrees to the protocol screen when it comes first. */
    protected void openLoginEntry() {
        GYBaseActivity.sdkApi.login();
        driver.settle();
        if (driver.find("tv_protocol_all_agree") != null) {
            driver.tap("tv_protocol_all_agree");
            driver.tap("tv_protocol_enter");
        }
    }

    /** Registers an account through the SDK's screens, as a player does; Unity then gets OnLogin. */
    protected void registerThroughScreens(String name, String password) {
        openLoginEntry();
        driver.tap("view_account_login");
        driver.tap("ll_register");
        driver.type("et_user_name", name);
        driver.type("et_user_psd", password);
        driver.type("et_user_psd2", password);
        driver.tap("cb_protocol");
        driver.tap("tv_register");
    }

    /** Logs in with name and password on the account login screen. */
    protected void loginThroughScreens(String name, String password) {
        openLoginEntry();
        driver.tap("view_account_login");
        driver.type("et_user_name", name);
        driver.type("et_user_psd", password);
        driver.tap("tv_login");
    }

    /** The parameter of the last message with that method, or null. */
    protected static String lastUnityParam(String method) {
        String param = null;
        for (String[] message : UnityPlayer.getSentMessages()) {
            if (message[1].equals(method)) {
                param = message[2];
            }
        }
        return param;
    }

    /** A page of the server stand-in, as the browser or a web view loads it. */
    protected static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The methods of the messages Unity got, in order. */
    protected static List<String> unityMethods() {
        List<String> methods = new ArrayList<>();
        for (String[] message : UnityPlayer.getSentMessages()) {
            methods.add(message[1]);
        }
        return methods;
    }
}
