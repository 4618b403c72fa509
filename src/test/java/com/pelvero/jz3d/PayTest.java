/*
 * Drives the game's SDK the way Unity calls it, through GYBaseActivity.sdkApi, and checks what
 * reaches the local EightdRoughtServer, BillingStandIn, OrderManager and the Firebase and Adjust
 * event recorders. Every test starts from the same state: game "1" on the server, product gem_60
 * on offer, the game started, account player01 registered through its screens, and ROLE reported
 * under code 101. After each SDK call, driver.settle lets the server calls and callbacks finish
 * before the assertions read their results. One test resets the process and starts the game again
 * to show that a kept order is sent on start.
 */
package com.pelvero.jz3d;

import android.net.Uri;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.PurchaseApproval;
import com.common.lib.DataStore;
import com.common.lib.billing.OrderManager;
import com.common.lib.WebViewActivity;
import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.eightdrought.EightdRoughtServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases, role reports, web pay, analytics and exit, from Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestBase {

    /**
     * Every value is a JSON string; roleReportsReachTheServerAndKeepTheServiceInfo expects
     * uServerId, roleId, roleName and roleLevel back as sid=7, role_id=r42, role_name=Ann and
     * role_level=12.
     */
    private static final String ROLE = "{\"uServerId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"r42\",\"roleName\":\"Ann\","
            + "\"roleLevel\":\"12\",\"vipLevel\":\"1\",\"roleCreateTime\":\"1700000000\",\"serverTime\":\"1700000100\","
            + "\"remainGold\":\"5\",\"remainGoldBind\":\"0\"}";
    /**
     * The paid-purchase test expects orderId back as the consumer data's "extension", roleId as
     * "role_id", and productId as the verified product.
     */
    private static final String PURCHASE = "{\"roleId\":\"r42\",\"roleName\":\"Ann\",\"serverId\":\"7\",\"orderId\":\"game-order-9\","
            + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productDesc\":\"A pile of gems\"}";

    @Before
    public void start() {
        server.addGame("1", "1");
        BillingStandIn.addProduct("gem_60", "60 gems", 990000, "USD");
        startGame();
        registerThroughScreens("player01", "secret99");
        // Reported in the setup, so every test begins with a role already sent; the missing-key
        // test counts only the reports made after this one.
        GYBaseActivity.sdkApi.extraAPI(101, ROLE);
        driver.settle();
    }

    @Test
    public void anUnpaidPurchaseEndsCancelledAndVerifiesNothing() {
        // No approval is queued, so the purchase ends cancelled: the server verifies no order and
        // no purchase stays owned.
        GYBaseActivity.sdkApi.purchase(PURCHASE);
        driver.settle();

        assertTrue(server.verifiedOrders().isEmpty());
        assertTrue(BillingStandIn.getOwnedPurchases().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsVerifiedWithTheGamesOrderAndConsumed() throws Exception {
        // Queued before purchase so that the purchase flow started next is paid.
        PurchaseApproval.approveNextPurchase();

        GYBaseActivity.sdkApi.purchase(PURCHASE);
        driver.settle();

        assertEquals(1, server.verifiedOrders().size());
        EightdRoughtServer.VerifiedOrder order = server.verifiedOrders().get(0);
        assertEquals("gem_60", order.getProductId());
        assertEquals(server.getAccount("player01").getId(), order.getUserId());
        JSONObject consumer = new JSONObject(order.getConsumerData());
        assertEquals("game-order-9", consumer.getString("extension"));
        assertEquals("r42", consumer.getString("role_id"));
        // An empty owned list and an empty saved-order list show that the verified purchase was
        // consumed and its order removed.
        assertTrue(BillingStandIn.getOwnedPurchases().isEmpty());
        assertTrue(OrderManager.getInstance().loadOrders().isEmpty());
    }

    @Test
    public void anOrderTheServerCouldNotCheckIsKeptAndResentOnTheNextStart() throws Exception {
        PurchaseApproval.approveNextPurchase();
        // With the server stopped, the check fails, so the order stays saved and the purchase
        // stays owned, as the next two assertions check.
        server.stop();
        GYBaseActivity.sdkApi.purchase(PURCHASE);
        driver.settle();
        assertEquals(1, OrderManager.getInstance().loadOrders().size());
        assertEquals(1, BillingStandIn.getOwnedPurchases().size());

        resetProcess();
        // The restarted server's address goes into this property before startGame, so the resend
        // made on start can reach it.
        System.setProperty("eightdrought.base_url", server.start());
        startGame();

        // The order is verified during startGame alone, with no new purchase call.
        assertEquals(1, server.verifiedOrders().size());
        assertTrue(BillingStandIn.getOwnedPurchases().isEmpty());
        assertTrue(OrderManager.getInstance().loadOrders().isEmpty());
    }

    @Test
    public void roleReportsReachTheServerAndKeepTheServiceInfo() {
        GYBaseActivity.sdkApi.extraAPI(100, ROLE);
        GYBaseActivity.sdkApi.extraAPI(102, ROLE);
        driver.settle();

        String user = server.getAccount("player01").getId();
        assertTrue(server.reports().contains("serviceLogin user=" + user + " sid=7 role_id=r42 role_name=Ann role_level=12"));
        assertEquals(2, server.reports().stream().filter(r -> r.startsWith("submitRole user=" + user + " sid=7")).count());
        assertEquals("r42", DataStore.getInstance().getServiceInfo().getRole_id());
    }

    @Test
    public void aRoleJsonMissingAKeySendsNothing() {
        int before = server.reports().size();
        // Removing the remainGold pair leaves the JSON one key short, and the report count must
        // stay the same.
        GYBaseActivity.sdkApi.extraAPI(102, ROLE.replace("\"remainGold\":\"5\",", ""));
        driver.settle();

        assertEquals(before, server.reports().size());
    }

    @Test
    public void webPayOpensThePayPageWithTheGamesData() throws Exception {
        com.common.lib.eightdroughtentity.CosumerData data = new com.common.lib.eightdroughtentity.CosumerData();
        data.setRole_id("r42");
        data.setCpsid("7");
        data.setServer_id("7");
        data.setRole_name("Ann");
        // webPay is called directly on the BaseChildApi that baseChildApi() reads out of
        // UserSystemImpl.
        baseChildApi().webPay(driver.top(), data);
        driver.settle();

        assertTrue(driver.top() instanceof WebViewActivity);
        String url = driver.top().getIntent().getStringExtra("url");
        // The redirect target is DataStore's pay URL, encoded as a query value.
        assertTrue(url, url.contains("redirect_uri=" + Uri.encode(DataStore.getInstance().getUrlData().getPay())));
        assertTrue(url, url.contains("&cpsid=7&role_id=r42"));
        String entry = fetch(url);
        // The greedy leading .* makes the pattern keep the last href in the entry page, and the
        // &amp; entities are turned back into &; for example href="/p?a=1&amp;b=2" gives
        // /p?a=1&b=2.
        String page = fetch(entry.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1").replace("&amp;", "&"));
        assertTrue(page, page.contains("server 7, role Ann."));
    }

    @Test
    public void analyticsCallsAndLoginEventsAreRecorded() {
        GYBaseActivity.sdkApi.extraAPI(2000, "{\"event\":\"tutorial_done\"}");
        GYBaseActivity.sdkApi.extraAPI(2011, "{\"event\":\"abc123\"}");

        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.startsWith("tutorial_done")));
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.startsWith("complete_registration")));
        assertTrue(Adjust.getTrackedEvents().contains("abc123"));
        assertTrue(Adjust.getTrackedEvents().contains("gsiajz"));
    }

    @Test
    public void quitAsksFirstAndDestroyClearsTheSdk() {
        GYMainActivity game = (GYMainActivity) driver.top();
        // With false, quitting first asks the player, so the game must still be running until the
        // dialog is confirmed.
        GYBaseActivity.sdkApi.quitGame(false);
        driver.settle();
        assertFalse(game.isFinishing());

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        // Confirming destroys the game activity, clears the login state and URL data, and leaves
        // no window views.
        assertTrue(game.isDestroyed());
        assertFalse(DataStore.getInstance().isLogin());
        assertNull(DataStore.getInstance().getUrlData());
        assertTrue(driver.windowViews().isEmpty());
    }

    /**
     * Reads the private baseChildApi field of the UserSystemImpl singleton by reflection; if the
     * field is renamed, getDeclaredField throws NoSuchFieldException.
     */
    private com.landenia.sdk.BaseChildApi baseChildApi() throws Exception {
        Field field = UserSystemImpl.class.getDeclaredField("baseChildApi");
        field.setAccessible(true);
        return (com.landenia.sdk.BaseChildApi) field.get(UserSystemImpl.getInstance());
    }
}
