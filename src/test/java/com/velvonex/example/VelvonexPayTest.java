/*
 * Robolectric tests of the Velvonex SDK's payments against the test server and the BillingStandIn
 * store. Every test starts the example game, and most then log in as a new guest through the SDK's
 * screens before calling pay, queryPreRecord or getSkuDetails with an Answers collector, whose
 * codes and last result are asserted. A Google Play purchase is paid only after
 * PurchaseApproval.approveNextPurchase; otherwise the billing flow answers cancelled.
 * server.setDown makes a server path fail and server.setWebPay switches pay to the web page, whose
 * JavaScript bridge the tests call directly. waitFor runs the looper and real time until an answer
 * arrives.
 */
package com.velvonex.example;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.PurchaseApproval;
import com.velvonex.sdk.http.JavaScriptInterface;
import com.velvonex.sdk.logic.PayManager;
import com.velvonex.sdk.ui.pay.PayActivity;
import android.webkit.WebView;

import com.velvonex.googleiap.R;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.velvonex.VelvonexServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VelvonexPayTest extends VelvonexTestBase {

    @Before
    public void stockTheStore() {
        // The server's product gem_60 is paired with the store sku vx.gem60, priced at 990000
        // micros. BillingStandIn formats that as 0.99 in USD (BigDecimal scale 6). Every pay in
        // this class uses gem_60 through gems().
        server.addProduct("gem_60", "vx.gem60");
        BillingStandIn.addProduct("vx.gem60", "60 Gems", 990000, "USD");
    }

    /** Logs in as a new guest through the SDK's screens; the game then confirms the user as its server would. */
    private User logIn(VelvonexExampleActivity game) throws Exception {
        Answers<LoginResult> login = new Answers<>();
        game.sdk.login(login);
        driver.settle();
        driver.tap("confirm");          // the protocol gate
        driver.tap("fastlogin_btn");    // guest login on the index screen
        driver.tap("confirm");          // the new guest account's name and password, then into the game
        // Once the login answers 0, the test builds the User the game's own server would confirm.
        // The uid is the server account id for the new account's name, and the session id is the
        // account's temporary token; onLoginRsp hands that User back to the SDK.
        waitFor(login);
        assertEquals(0, login.last());
        Account account = login.result.getAccount();
        User user = new User();
        user.setUid(server.accountByName(account.getUserName()).getUserId());
        user.setSessionId(account.getTempToken());
        user.setName(account.getUserName());
        game.sdk.onLoginRsp(user);
        driver.settle();
        return user;
    }

    /** Lets the looper and the real clock run (the pay result dialog counts down in real time) until an answer comes. */
    private void waitFor(Answers<?> answers) throws InterruptedException {
        // Runs up to 100 rounds of half a second of looper time plus 100 ms of real sleep, about
        // 10 s of real time at most. On timeout it returns quietly, leaving the caller's
        // assertions to fail on the missing answer.
        for (int i = 0; i < 100 && answers.codes.isEmpty(); i++) {
            driver.settle(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }

    /**
     * A fixed USD order cp-1001 for one gem_60, for role r-7 on server s1. Each call returns a
     * fresh object, so a test may change one field, such as the currency, without affecting other
     * tests.
     */
    private static PayInfo gems() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r-7");
        role.setRoleName("Aria");
        role.setRoleLevel("12");
        role.setServerId("s1");
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId("cp-1001");
        payInfo.setAmount("99");
        payInfo.setCurrencyCode("USD");
        payInfo.setVelvonexProductId("gem_60");
        payInfo.setProductName("60 Gems");
        payInfo.setCount("1");
        payInfo.setNotifyUrl("https://game.example/notify");
        payInfo.setRoleInfo(role);
        return payInfo;
    }

    @Test
    public void aPaidGooglePlayPurchaseIsConfirmedConsumedAndGives200() throws Exception {
        VelvonexExampleActivity game = startExample();
        User user = logIn(game);

        // BillingStandIn.takeApproval clears the flag as it reads it, so one approval covers
        // exactly one billing flow.
        PurchaseApproval.approveNextPurchase();
        Answers<PayResult> pay = new Answers<>();
        game.sdk.pay(gems(), pay);
        waitFor(pay);

        // The empty owned list shows the purchase was consumed, since BillingStandIn removes a
        // purchase only in consume. The empty stored omit order shows nothing was left to resend.
        assertEquals(Collections.singletonList(200), pay.codes);
        List<VelvonexServer.Order> orders = server.orders();
        assertEquals(1, orders.size());
        VelvonexServer.Order order = orders.get(0);
        assertEquals(user.getUid(), order.getUserId());
        assertEquals("vx.gem60", order.getChannelProductId());
        assertEquals("USD", order.getRealCurrencyCode());
        assertEquals("cp-1001", order.getOutTradeNo());
        assertTrue(order.isPaid());
        assertEquals("google", order.getPaidWith());
        assertTrue(BillingStandIn.getOwnedPurchases().isEmpty());
        assertEquals("", PayManager.newInstance().getStoredOmitOrder(8, game));
    }

    @Test
    public void unpaidByDefaultTheGameGetsTheCancelCode() throws Exception {
        VelvonexExampleActivity game = startExample();
        logIn(game);

        // With no approval, the billing flow answers USER_CANCELED, which the game is expected to
        // receive as 201 with the cancel string. The server order created for this pay stays
        // unpaid.
        Answers<PayResult> pay = new Answers<>();
        game.sdk.pay(gems(), pay);
        waitFor(pay);

        assertEquals(Collections.singletonList(201), pay.codes);
        assertEquals(game.getString(R.string.velvonex_pay_cancel), pay.result.getMessage());
        assertFalse(server.orders().get(0).isPaid());
    }

    @Test
    public void anOrderTheServerCannotConfirmIsKeptReportedByQueryPreRecordAndConfirmedOnTheNextPay() throws Exception {
        VelvonexExampleActivity game = startExample();
        // Before any login, queryPreRecord answers 202 at once, with no settling needed.
        Answers<PayResult> beforeLogin = new Answers<>();
        game.sdk.queryPreRecord(beforeLogin);
        assertEquals(202, beforeLogin.last());
        logIn(game);

        // With the notify path down, confirmation fails after Google Play has charged. The checks
        // below show the purchase is not lost: its order sn is kept locally, the server order
        // stays unpaid, and the purchase stays owned instead of being consumed.
        server.setDown("order/sdkNotify/", true);
        PurchaseApproval.approveNextPurchase();
        Answers<PayResult> pay = new Answers<>();
        game.sdk.pay(gems(), pay);
        waitFor(pay);

        assertEquals(202, pay.last());
        assertEquals(game.getString(R.string.velvonex_pay_fail_tip), pay.result.getMessage());
        String kept = PayManager.newInstance().getStoredOmitOrder(8, game);
        String orderSn = server.orders().get(0).getOrderSn();
        assertTrue(kept, kept.contains(orderSn));
        assertFalse(server.orders().get(0).isPaid());
        assertEquals(1, BillingStandIn.getOwnedPurchases().size());

        // queryPreRecord now reports the kept purchase as 321, with its store sku as the message.
        Answers<PayResult> record = new Answers<>();
        game.sdk.queryPreRecord(record);
        waitFor(record);
        assertEquals(321, record.last());
        assertEquals("vx.gem60", record.result.getMessage());

        server.setDown("order/sdkNotify/", false);
        driver.pass(Duration.ofSeconds(5)); // the SDK drops a pay within 5 s of the last
        // The second pay is made without an approval, yet it is expected to answer 200. The kept
        // purchase is confirmed instead of a new one being bought: the server still has a single
        // order, now paid, and nothing is left owned or stored.
        Answers<PayResult> again = new Answers<>();
        game.sdk.pay(gems(), again);
        waitFor(again);

        assertEquals(200, again.last());
        assertEquals(1, server.orders().size());
        assertTrue(server.orders().get(0).isPaid());
        assertTrue(BillingStandIn.getOwnedPurchases().isEmpty());
        assertEquals("", PayManager.newInstance().getStoredOmitOrder(8, game));
    }

    @Test
    public void aCurrencyOtherThanThePackagesIsRefusedWithTheCodesMessage() {
        VelvonexExampleActivity game = startExample();

        // A currency other than the package's is expected to be refused locally: a toast with the
        // check's message, no callback, and no server order.
        PayInfo euros = gems();
        euros.setCurrencyCode("EUR");
        Answers<PayResult> pay = new Answers<>();
        game.sdk.pay(euros, pay);
        driver.settle();

        assertEquals("货币不对", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.codes.isEmpty());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void webPayRunsInPayActivityAndThePagesResultGives200() throws Exception {
        VelvonexExampleActivity game = startExample();
        logIn(game);
        // With web pay switched on at the server, pay is expected to open PayActivity instead of a
        // Google Play flow.
        server.setWebPay(true);

        Answers<PayResult> pay = new Answers<>();
        game.sdk.pay(gems(), pay);
        driver.settle();
        // The bridge gives the page the game product and the user as JSON strings. The first
        // server account, the one logIn created, must appear in the user data.
        JavaScriptInterface page = pageBridge();
        assertTrue(page.getGameProduct(), page.getGameProduct().contains("\"product_id\":\"gem_60\""));
        assertTrue(page.getUser_2(), page.getUser_2().contains(server.accounts().get(0).getUserId()));

        // Calls the bridge as the page's script would on success: status_code 1 with msg paid
        // gives the game 200 with that msg and closes PayActivity.
        page.notifyPayResult("{\"status_code\":1,\"msg\":\"paid\",\"order_sn\":\"W10001\"}");
        driver.settle();

        assertEquals(200, pay.last());
        assertEquals("paid", pay.result.getMessage());
        assertFalse(driver.top() instanceof PayActivity);
    }

    @Test
    public void closingTheWebPayPageGives201() throws Exception {
        VelvonexExampleActivity game = startExample();
        logIn(game);
        server.setWebPay(true);

        Answers<PayResult> pay = new Answers<>();
        game.sdk.pay(gems(), pay);
        driver.settle();
        // Tapping close and then velvonex_cancel is expected to end the pay with 201 and finish
        // PayActivity.
        driver.tap("close");
        driver.tap("velvonex_cancel");

        assertEquals(201, pay.last());
        assertFalse(driver.top() instanceof PayActivity);
    }

    /** The object the web pay page's JavaScript sees as "android". */
    private JavaScriptInterface pageBridge() {
        // The loaded URL must start with the base URL from the velvonex.base_url system property
        // followed by pay/web?. The bridge is then fetched by the name it was registered under,
        // android.
        assertTrue(driver.top() instanceof PayActivity);
        WebView web = (WebView) driver.find("web_view");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("velvonex.base_url") + "pay/web?"));
        return (JavaScriptInterface) shadowOf(web).getJavascriptInterface("android");
    }

    @Test
    public void skuDetailsGive0WithTheStoresDetails() throws Exception {
        VelvonexExampleActivity game = startExample();

        Answers<Map<String, JSONObject>> details = new Answers<>();
        // getSkuDetails answers 0 with a map from sku to the store's details JSON, holding the USD
        // currency and 990000 micros set in stockTheStore.
        game.sdk.getSkuDetails(Arrays.asList("vx.gem60"), details);
        driver.settle();

        assertEquals(0, details.last());
        assertEquals("USD", details.result.get("vx.gem60").getString("price_currency_code"));
        assertEquals(990000, details.result.get("vx.gem60").getLong("price_amount_micros"));
    }

    @Test
    public void anEmptySkuListOrOneTheStoreDoesNotSellGives1() {
        VelvonexExampleActivity game = startExample();

        // An empty sku list and a sku the store does not sell must both answer 1 with an empty
        // map.
        Answers<Map<String, JSONObject>> empty = new Answers<>();
        game.sdk.getSkuDetails(new ArrayList<String>(), empty);
        Answers<Map<String, JSONObject>> unknown = new Answers<>();
        game.sdk.getSkuDetails(Arrays.asList("vx.unknown"), unknown);
        driver.settle();

        assertEquals(1, empty.last());
        assertTrue(empty.result.isEmpty());
        assertEquals(1, unknown.last());
        assertTrue(unknown.result.isEmpty());
    }
}
