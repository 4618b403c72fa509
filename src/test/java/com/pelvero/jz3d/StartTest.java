/*
 * Robolectric tests of the game's start, driven from GameTestBase. With the game registered
 * through server.addGame, the start reaches GYMainActivity with its splash view attached to the
 * Unity player, exactly one OnInit reaches Unity and the SDK reports inited. Without that
 * registration, activation is expected to fail, so no OnInit is sent and the SDK stays uninited.
 */
package com.pelvero.jz3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {

    @Test
    public void startReachesGameWithSplashAndUnityGetsOnInit() {
        server.addGame("1", "1");

        GYMainActivity game = startGame();

        assertNotNull(game);
        assertNotNull(game.mSplashView);
        assertSame(game.mUnityPlayer, game.mSplashView.getParent());
        assertEquals(1, java.util.Collections.frequency(unityMethods(), "OnInit"));
        assertTrue(GYBaseActivity.sdkApi.isInited());
    }

    @Test
    public void turningThePhoneDuringTheSplashStartsTheGameOnce() {
        server.addGame("1", "1");

        // recreate() destroys and rebuilds the splash activity as a rotation would, so a second
        // pass through it must not add a second OnInit.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        driver.settle();

        assertEquals(1, java.util.Collections.frequency(unityMethods(), "OnInit"));
    }

    @Test
    public void failedActivationLeavesSdkNotInitedAndSendsNoOnInit() {
        GYMainActivity game = startGame();

        assertNotNull(game);
        assertFalse(unityMethods().contains("OnInit"));
        assertFalse(GYBaseActivity.sdkApi.isInited());
    }
}
