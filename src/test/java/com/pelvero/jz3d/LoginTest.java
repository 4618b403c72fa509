/*
 * Drives the SDK's login screens the way a player would, starting from Unity's login and logout
 * calls, and checks what Unity, the local server, toasts and the overlay windows end up with.
 * GameTestBase gives each test a fresh server and cleared statics. The setup here registers a game
 * on that server and launches the game before any SDK call. Registering already logs in and sends
 * OnLogin, so several tests register, log out and clear Unity's messages first; after that,
 * lastUnityParam sees only the login under test.
 */
package com.pelvero.jz3d;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtsdk.EightdRoughtAuthorizedLoginActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtSDKLoginActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtSDKOtherLoginActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtSDKProtocolActivity;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtwidget.EightdRoughtFloatWindowHideView;
import com.common.lib.eightdroughtwidget.EightdRoughtFloatWindowSmallView;
import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtSdkRoundWindowSmallView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameTestBase {

    @Before
    public void start() {
        // The game must be on the server before startGame, because launching the app is what first
        // talks to the server.
        server.addGame("1", "1");
        startGame();
    }

    /**
     * Scans every view the driver reports in the window and returns on the first one that is an
     * instance of any given type, so passing two types means either one counts.
     */
    private boolean windowShows(Class<?>... types) {
        for (View view : driver.windowViews()) {
            for (Class<?> type : types) {
                if (type.isInstance(view)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loginShowsProtocolUntilAgreedThenTheEntryScreen() {
        // Calls login directly rather than through openLoginEntry, because openLoginEntry would
        // agree to the protocol screen and hide it.
        GYBaseActivity.sdkApi.login();
        driver.settle();
        assertTrue(driver.top() instanceof EightdRoughtSDKProtocolActivity);

        // Tapping enter before agreeing is expected to leave the protocol screen on top.
        driver.tap("tv_protocol_enter");
        assertTrue("entering needs both agreements", driver.top() instanceof EightdRoughtSDKProtocolActivity);
        driver.tap("tv_protocol_all_agree");
        driver.tap("tv_protocol_enter");
        assertTrue(driver.top() instanceof EightdRoughtSDKOtherLoginActivity);

        // Backs out and finishes whatever is left, so that the second login starts from the game
        // rather than from a login screen still open.
        driver.back();
        driver.top().finish();
        driver.settle();
        GYBaseActivity.sdkApi.login();
        driver.settle();
        assertTrue("agreed once, the entry screen comes first", driver.top() instanceof EightdRoughtSDKOtherLoginActivity);
    }

    @Test
    public void accountLoginSendsOnLoginWithTheSessionAndShowsFloatBallAndGiftBag() throws Exception {
        registerThroughScreens("player01", "secret99");
        // Registering logged the player in, so logout and clearing the messages are needed for the
        // assertions below to see only the password login.
        GYBaseActivity.sdkApi.logout();
        driver.settle();
        com.unity3d.player.UnityPlayer.clearSentMessages();

        loginThroughScreens("player01", "secret99");

        // OnLogin carries JSON whose phpReqParams hold the server's account id and a non-empty
        // session id.
        JSONObject login = new JSONObject(lastUnityParam("OnLogin"));
        assertEquals("gyLogin", login.getString("url_type"));
        JSONObject params = login.getJSONObject("phpReqParams");
        assertEquals(server.getAccount("player01").getId(), params.getString("user_id"));
        assertFalse(params.getString("session_id").isEmpty());
        // The float ball may show in either its small or its hidden form, so both view types are
        // accepted.
        assertTrue(windowShows(EightdRoughtFloatWindowSmallView.class, EightdRoughtFloatWindowHideView.class));
        assertTrue(windowShows(EightdRoughtSdkRoundWindowSmallView.class));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSendsNoOnLogin() {
        registerThroughScreens("player01", "secret99");
        GYBaseActivity.sdkApi.logout();
        driver.settle();
        com.unity3d.player.UnityPlayer.clearSentMessages();

        loginThroughScreens("player01", "wrong999");

        assertNull(lastUnityParam("OnLogin"));
        // The toast text comes from the server's reply, and the screen stays on the account login
        // page for another try.
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof EightdRoughtSDKLoginActivity);
    }

    @Test
    public void emptyOrShortFieldsAreRefusedWithTheCodesMessages() {
        openLoginEntry();
        driver.tap("view_account_login");
        // Each row is name, password and the string resource name of the expected toast. Each row
        // breaks only one rule, so the toast shows which check refused it.
        String[][] cases = {
                {"", "secret99", "login_account_null"},
                {"player01", "", "login_psd_null"},
                {"abc", "secret99", "login_account_less6"},
                {"player01", "abc", "login_psd_less6"},
        };
        // All rows reuse the same screen, and both fields are retyped each time so no earlier
        // value carries over.
        for (String[] c : cases) {
            driver.type("et_user_name", c[0]);
            driver.type("et_user_psd", c[1]);
            driver.tap("tv_login");
            assertEquals(string(c[2]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(lastUnityParam("OnLogin"));
    }

    @Test
    public void savedAccountsDropdownFillsTheFieldsAndDeletesAnEntry() {
        // Logs in once more after registering, then logs out again, so the account is in the saved
        // list that the dropdown shows.
        registerThroughScreens("player01", "secret99");
        GYBaseActivity.sdkApi.logout();
        driver.settle();
        loginThroughScreens("player01", "secret99");
        GYBaseActivity.sdkApi.logout();
        driver.settle();

        openLoginEntry();
        driver.tap("view_account_login");
        // Empties the name field first, so the later check proves that picking the row filled in
        // both fields.
        driver.type("et_user_name", "");
        driver.tap("iv_login_name_list");
        View row = driver.find("account_textview");
        assertNotNull(row);
        driver.tap("account_textview");
        assertEquals("player01", ((EditText) driver.find("et_user_name")).getText().toString());
        assertEquals("secret99", ((EditText) driver.find("et_user_psd")).getText().toString());

        driver.tap("iv_login_name_list");
        driver.tap("account_delete");
        // Only one account was saved, so deleting its row leaves the "selectphone" list empty.
        List<EightdRoughtSelectPhone> saved = SharedPreferenceUtil.getSelectBean(RuntimeEnvironment.getApplication(), "selectphone");
        assertTrue(saved.isEmpty());
    }

    @Test
    public void registerShowsTheCaptchaAndLogsTheNewAccountIn() throws Exception {
        openLoginEntry();
        driver.tap("view_account_login");
        driver.tap("ll_register");
        // The register screen loads its captcha image as soon as it opens.
        assertNotNull(((ImageView) driver.find("iv_identify_code")).getDrawable());

        driver.type("et_user_name", "newbie01");
        driver.type("et_user_psd", "secret99");
        driver.type("et_user_psd2", "secret99");
        driver.tap("cb_protocol");
        driver.tap("tv_register");

        assertNotNull(server.getAccount("newbie01"));
        JSONObject params = new JSONObject(lastUnityParam("OnLogin")).getJSONObject("phpReqParams");
        assertEquals(server.getAccount("newbie01").getId(), params.getString("user_id"));
    }

    @Test
    public void logoutSendsOnLogoutHidesTheWindowsAndTheNextLoginShowsTheLoginScreens() {
        // Registering logs in, which is why the float ball is expected before logout.
        registerThroughScreens("player01", "secret99");
        assertTrue(windowShows(EightdRoughtFloatWindowSmallView.class, EightdRoughtFloatWindowHideView.class));

        GYBaseActivity.sdkApi.logout();
        driver.settle();

        assertTrue(unityMethods().contains("OnLogout"));
        assertFalse(windowShows(EightdRoughtFloatWindowSmallView.class, EightdRoughtFloatWindowHideView.class));
        assertFalse(windowShows(EightdRoughtSdkRoundWindowSmallView.class));
        GYBaseActivity.sdkApi.login();
        driver.settle();
        // After a real logout the next login starts at the entry screen, not at the saved-login
        // screen that the next test reaches.
        assertTrue(driver.top() instanceof EightdRoughtSDKOtherLoginActivity);
    }

    @Test
    public void aSavedLoginOpensTheAuthorizedLoginScreenWhichLogsIn() {
        registerThroughScreens("player01", "secret99");
        com.unity3d.player.UnityPlayer.clearSentMessages();
        // Marks the session as logged out without calling logout, which leaves the saved login in
        // place; login then offers the authorized login screen.
        com.common.lib.DataStore.getInstance().setLogin(false);

        GYBaseActivity.sdkApi.login();
        driver.settle();

        assertTrue(driver.top() instanceof EightdRoughtAuthorizedLoginActivity);
        driver.tap("view_save_start_game");
        assertNotNull(lastUnityParam("OnLogin"));
    }

    @Test
    public void aServerThatCannotBeReachedShowsTheNetworkErrorAndNoOnLogin() {
        openLoginEntry();
        driver.tap("view_account_login");
        // The server stops only after the screens are open, so the request made by tapping login
        // is the first one that fails.
        server.stop();
        driver.type("et_user_name", "player01");
        driver.type("et_user_psd", "secret99");
        driver.tap("tv_login");

        assertEquals(string("toast_network_error"), ShadowToast.getTextOfLatestToast());
        assertNull(lastUnityParam("OnLogin"));
    }

    /**
     * Looks up a string resource by name. If the name is not found, getIdentifier returns 0 and
     * getString throws Resources.NotFoundException.
     */
    private static String string(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
