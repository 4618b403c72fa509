/*
 * Each test starts the game and registers a player through the login screens. It then checks what
 * the SDK shows after that login or a later one, using three sources: the server's account state,
 * the views attached as windows, and the screen names the driver logs. Prompts that appear only on
 * a later login are reached by logging out and back in with the same credentials.
 */
package com.pelvero.jz3d;

import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.PurchaseApproval;
import com.common.lib.DataStore;
import com.common.lib.eightdroughtsdk.CheckBindPhoneActivity;
import com.common.lib.eightdroughtsdk.CommentActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtAnnouncementActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtGuideActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtSdkGiftbagActivity;
import com.common.lib.eightdroughtsdk.RefundActivity;
import com.common.lib.eightdroughtwidget.EightdRoughtFloatWindowHideView;
import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtSdkRoundWindowSmallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the SDK shows after a login: float ball, gift bag, announcement, update guide, rating prompt, bind-phone prompt, refund notice, push token. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest extends GameTestBase {

    @Before
    public void start() {
        // Runs before every test, so each one starts with the same game entry on the server.
        server.addGame("1", "1");
    }

    /**
     * Looks among the views attached as separate windows, not inside the top activity's layout.
     */
    private boolean giftWindowShows() {
        return driver.windowViews().stream().anyMatch(v -> v instanceof EightdRoughtSdkRoundWindowSmallView);
    }

    /**
     * The driver settles between logout and login, so the logout's work is done before the login
     * screens are driven.
     */
    private void relogin() {
        GYBaseActivity.sdkApi.logout();
        driver.settle();
        loginThroughScreens("player01", "secret99");
    }

    /**
     * The button is tapped twice with a return to the app in between. The first tap opens the gift
     * page, and the claim and the window's removal are only checked after the tap that follows the
     * return.
     */
    @Test
    public void theGiftBagOpensAndItsCodeIsClaimedAfterVisitingThePage() {
        startGame();
        registerThroughScreens("player01", "secret99");
        assertTrue(giftWindowShows());

        driver.tap("iv_content");
        assertTrue(driver.top() instanceof EightdRoughtSdkGiftbagActivity);
        driver.tap("leaveforbtn");
        driver.returnToApp();
        driver.tap("leaveforbtn");

        assertTrue(server.getAccount("player01").isGiftClaimed());
        assertFalse(giftWindowShows());
    }

    /**
     * Only a logout is performed here, and that alone must take the gift window away.
     */
    @Test
    public void hideGiftBagRemovesTheWindow() {
        startGame();
        registerThroughScreens("player01", "secret99");
        assertTrue(giftWindowShows());
        GYBaseActivity.sdkApi.logout();
        driver.settle();
        assertFalse(giftWindowShows());
    }

    /**
     * Four seconds of main-looper time pass after registering and again after the start-game tap.
     * Any delayed work therefore runs before the checks: Unity must see OnLogin twice, and exactly
     * one hide view must be attached, not a second one from the new login.
     */
    @Test
    public void theFloatBallHidesAgainAfterAStartGameLoginWhileItIsHidden() {
        startGame();
        registerThroughScreens("player01", "secret99");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        GYBaseActivity.sdkApi.login();
        driver.settle();
        driver.tap("view_save_start_game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(2, unityMethods().stream().filter("OnLogin"::equals).count());
        assertEquals(1, driver.windowViews().stream().filter(v -> v instanceof EightdRoughtFloatWindowHideView).count());
    }

    /**
     * Both values are set on the server before the game starts. The announcement screen must
     * appear in the log, either it or the update guide may be on top, and the notice page from
     * DataStore must contain the notice text.
     */
    @Test
    public void anAnnouncementAndAnUpdateGuideShowAfterLogin() throws Exception {
        server.setNotice("Maintenance at 3:00");
        server.setLatestAppUrl("https://example.org/jz3d.apk");
        startGame();
        registerThroughScreens("player01", "secret99");
        relogin();

        assertTrue(driver.drainLog().stream().anyMatch(l -> l.equals("[screen] EightdRoughtAnnouncementActivity")));
        assertTrue(driver.top() instanceof EightdRoughtGuideActivity || driver.top() instanceof EightdRoughtAnnouncementActivity);
        assertTrue(fetch(DataStore.getInstance().getUrlData().getSdk_notice()).contains("Maintenance at 3:00"));
    }

    /**
     * The role passed to extraAPI has the same roleId and server as the purchase. The refund is
     * set on the player's account only after the purchase has settled.
     */
    @Test
    public void aPayingPlayerIsAskedToRateAndToBindAPhoneUpToTheLimitAndARefundedOneSeesTheNotice() {
        BillingStandIn.addProduct("gem_60", "60 gems", 990000, "USD");
        PurchaseApproval.approveNextPurchase();
        startGame();
        registerThroughScreens("player01", "secret99");
        GYBaseActivity.sdkApi.extraAPI(101, "{\"uServerId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"r42\",\"roleName\":\"Ann\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"1\",\"roleCreateTime\":\"1\",\"serverTime\":\"2\",\"remainGold\":\"5\",\"remainGoldBind\":\"0\"}");
        GYBaseActivity.sdkApi.purchase("{\"roleId\":\"r42\",\"roleName\":\"Ann\",\"serverId\":\"7\",\"orderId\":\"o1\","
                + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productDesc\":\"gems\"}");
        driver.settle();
        server.refund(server.getAccount("player01").getId());
        // Clearing the log here makes only the screens shown by the relogins below count.
        driver.drainLog();

        relogin();
        relogin();

        // Across two more logins the rating prompt, the refund notice and the bind-phone prompt
        // must each have appeared at least once.
        java.util.List<String> log = driver.drainLog();
        assertTrue(log.toString(), log.contains("[screen] " + CommentActivity.class.getSimpleName()));
        assertTrue(log.toString(), log.contains("[screen] " + RefundActivity.class.getSimpleName()));
        assertTrue(log.toString(), log.contains("[screen] " + CheckBindPhoneActivity.class.getSimpleName()));

        // On a third login neither the rating prompt nor the bind-phone prompt may appear again.
        relogin();
        log = driver.drainLog();
        assertFalse(log.contains("[screen] " + CommentActivity.class.getSimpleName()));
        assertFalse(log.contains("[screen] " + CheckBindPhoneActivity.class.getSimpleName()));
    }

    /**
     * With these refund settings, a close tap right after login must leave RefundActivity on top;
     * three seconds later the same tap must close it.
     */
    @Test
    public void theRefundNoticeClosesOnlyAfterItsCountdown() throws Exception {
        startGame();
        registerThroughScreens("player01", "secret99");
        server.setRefund(server.getAccount("player01").getId(), 2, 1, 0, 30);
        relogin();

        assertTrue(driver.tap("refund_close_btn"));
        assertTrue(driver.top() instanceof RefundActivity);
        driver.pass(Duration.ofSeconds(3));
        assertTrue(driver.tap("refund_close_btn"));
        assertFalse(driver.top() instanceof RefundActivity);
    }

    /**
     * Each round clears the log, taps close, waits one and a half seconds of real time, settles,
     * and then looks for RefundActivity in the log. It must be shown again after the first close
     * and not after the second.
     */
    @Test
    public void aClosableRefundNoticeComesBackAsOftenAsTheOperatorSet() throws Exception {
        startGame();
        registerThroughScreens("player01", "secret99");
        server.setRefund(server.getAccount("player01").getId(), 2, 0, 1, 1);
        relogin();
        assertTrue(driver.top() instanceof RefundActivity);

        for (boolean comesBack : new boolean[]{true, false}) {
            driver.drainLog();
            assertTrue(driver.tap("refund_close_btn"));
            Thread.sleep(1500);
            driver.settle();
            assertEquals(comesBack, driver.drainLog().contains("[screen] RefundActivity"));
        }
    }

    /**
     * The token is checked on the account only after a second login through the account screens.
     */
    @Test
    public void theAccountLoginUploadsThePushToken() {
        startGame();
        registerThroughScreens("player01", "secret99");
        relogin();

        assertNotNull(server.getAccount("player01").getFirebaseToken());
    }
}
