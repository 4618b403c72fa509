package com.pelvero.jz3d;

import com.android.billingclient.api.BillingStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import standin.eightdrought.EightdRoughtServer;

/**
 * Starts a fresh server stand-in for each test, points the SDK at it, and clears the static state that
 * outlives a test inside one Robolectric sandbox, as a new app process starts without it.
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

    /** What a new app process starts without (its static state), and no messages sent to Unity yet. */
    protected void resetProcess() throws Exception {
        ScreenDriver.resetAppStatics();
        UnityPlayer.clearSentMessages();
    }

    @After
    public void stopServer() {
        server.stop();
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
