/*
 * Robolectric tests of the Velvonex SDK's start and its helpers. Init from the example activity
 * answers 100 and may be repeated, while init from the Application or from an activity whose
 * assets hold no configuration answers 101. The request sign and the password hash are checked
 * against MD5 strings built in the test, and the account store is run through save, query by user
 * type and delete. Each asynchronous step is followed by driver.settle, so that its callback has
 * run before the assertions read the collected results.
 */
package com.velvonex.example;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VelvonexInitTest extends VelvonexTestBase {

    /** A game whose assets hold no configuration. */
    public static class NoConfigActivity extends android.app.Activity {
        @Override
        public AssetManager getAssets() {
            // Reflection builds a fresh AssetManager, and any failure is rethrown unchecked, so
            // the test fails at this call instead of going on with a null manager.
            try {
                return AssetManager.class.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes. The BigInteger is built positive (signum 1), and
     * %032x pads leading zeros, so a digest whose first byte is 0x0f still gives 32 characters.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void initOnCreateAndOnStartGive100AndBuildTheActions() throws Exception {
        VelvonexExampleActivity game = startExample();
        // 100 is the code init reports to the example activity as it starts. The private payAction
        // field is read by reflection to show that init also built the pay action.
        assertEquals(100, game.initCode);
        java.lang.reflect.Field payAction = game.sdk.getClass().getDeclaredField("payAction");
        payAction.setAccessible(true);
        assertNotNull(payAction.get(game.sdk));

        // A second init on the same SDK object still answers 100, with the already-inited message.
        // The app id, pay sign and channel id asserted after it must hold the expected values.
        Answers<InitResult> again = new Answers<>();
        game.sdk.init(game, again);
        assertEquals(100, again.last());
        assertEquals("VelvonexSDK is already init", again.result.getMessage());
        assertEquals("10001", game.sdk.getAppId());
        assertEquals("vx10001paysign", game.sdk.getPaySign());
        assertEquals("google", game.sdk.getChannelId());
    }

    @Test
    public void initFailsWith101FromTheApplicationOrWithoutTheActionConfiguration() {
        Answers<InitResult> fromApplication = new Answers<>();
        // A fresh SDK instance inited with the Application rather than an Activity must fail with
        // 101.
        com.velvonex.sdk.VelvonexSDK.newInstance().init(RuntimeEnvironment.getApplication(), fromApplication);
        assertEquals(101, fromApplication.last());

        // NoConfigActivity hands the SDK an AssetManager with nothing in it, so the configuration
        // cannot be read and init answers 101 again.
        NoConfigActivity game = driver.launch(NoConfigActivity.class);
        Answers<InitResult> init = new Answers<>();
        com.velvonex.sdk.VelvonexSDK.newInstance().init(game, init);
        assertEquals(101, init.last());
    }

    @Test
    public void theRequestSignIsTheMd5OfThePartsInOrderWithTheKey() throws Exception {
        VelvonexExampleActivity game = startExample();
        // The expected sign string puts the model's parts in alphabetical key order, game before
        // time, each as key=compact JSON, joined by &. The pay sign checked in the first test is
        // appended after a final &, and getSign must equal the MD5 of the whole string.
        Model model = new Gson().fromJson("{\"time\":{\"timestamp\":\"1700000000\"},\"game\":{\"game_id\":\"10001\"}}", Model.class);

        assertEquals(md5("game={\"game_id\":\"10001\"}&time={\"timestamp\":\"1700000000\"}&vx10001paysign"),
                UrlParamsUtil.getSign(game, model));
    }

    @Test
    public void aPasswordIsHashedWithItsOwnSaltOnce() throws Exception {
        // The hash is md5(password + md5(password)), so secret99 is salted with its own MD5.
        // Passing the 32-character result back in returns it unchanged, so a value that is already
        // hashed is not hashed a second time.
        String hashed = StringUtil.generatePassword("secret99");
        assertEquals(md5("secret99" + md5("secret99")), hashed);
        assertEquals(hashed, StringUtil.generatePassword(hashed));
    }

    @Test
    public void theAccountStoreSavesQueriesByTypeAndDeletes() {
        VelvonexExampleActivity game = startExample();
        AccountManager accounts = AccountManager.newInstance();
        // Three accounts differ in the tenth constructor argument (1, 0 and 3) and in their dates
        // (1000, 2000 and 3000 ms). settle lets the asynchronous saves finish before the query.
        accounts.saveAccount(new Account(null, "guest01", "pw", "Guest", null, null, null, null, 0, 1, new Date(1000)), game);
        accounts.saveAccount(new Account(null, "mail01", "pw", "Mail", "a@b.c", null, null, null, 0, 0, new Date(2000)), game);
        accounts.saveAccount(new Account(null, "g01", "pw", "G", null, "gid-1", null, null, 0, 3, new Date(3000)), game);
        driver.settle();

        List<Account> found = new ArrayList<>();
        // Querying types 0 and 1 is expected to skip g01 and to list mail01, the one with the
        // later date, before guest01.
        accounts.getAccountsInDbByUserType(new String[]{"0", "1"}, (CustomizeConsumer<List<Account>>) found::addAll, game);
        driver.settle();
        assertEquals(2, found.size());
        assertEquals("mail01", found.get(0).getUserName());

        List<Boolean> deleted = new ArrayList<>();
        // The delete answers true through its consumer, and the list is cleared before the
        // repeated query, so the second count of 1 holds only what is still stored: guest01.
        accounts.deleteAccountInDb(found.get(0), (CustomizeConsumer<Boolean>) deleted::add, game);
        driver.settle();
        found.clear();
        accounts.getAccountsInDbByUserType(new String[]{"0", "1"}, (CustomizeConsumer<List<Account>>) found::addAll, game);
        driver.settle();
        assertTrue(deleted.get(0));
        assertEquals(1, found.size());
        assertEquals("guest01", found.get(0).getUserName());
    }
}
