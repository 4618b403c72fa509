package com.pelvero.jz3d;

import com.common.lib.DataStore;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.eightdrought.EightdRoughtServer;

/**
 * Starts a fresh server stand-in for each test, points the SDK at it, and clears the singletons that
 * outlive a test inside one Robolectric sandbox.
 */
public abstract class GameTestBase {

    protected EightdRoughtServer server;
    protected ScreenDriver driver;

    @Before
    public void startServer() throws Exception {
        Field instance = UserSystemImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataStore.getInstance().clearData();
        UnityPlayer.clearSentMessages();
        server = new EightdRoughtServer();
        System.setProperty("eightdrought.base_url", server.start());
        driver = new ScreenDriver();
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

    /** The methods of the messages Unity got, in order. */
    protected static List<String> unityMethods() {
        List<String> methods = new ArrayList<>();
        for (String[] message : UnityPlayer.getSentMessages()) {
            methods.add(message[1]);
        }
        return methods;
    }
}
