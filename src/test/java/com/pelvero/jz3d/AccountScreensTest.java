/*
 * Robolectric tests that drive the SDK's account screens by tapping and typing into views found by
 * their id names. They then check the accounts the server object records and the messages sent to
 * Unity. Every test starts from a started game with game "1" registered. Each step depends on the
 * screen the previous tap left on top, so the order of steps within a test matters.
 */
package com.pelvero.jz3d;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.WebViewActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtMenuActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtSDKLoginActivity;
import com.common.lib.eightdroughtsdk.servicesystem.ServiceWorkorderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.eightdrought.EightdRoughtServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account jobs after the first login: guest and social logins, passwords, bindings, the float menu, language. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends GameTestBase {

    @Before
    public void start() {
        server.addGame("1", "1");
        startGame();
    }

    /**
     * Parses the last OnLogin parameter sent to Unity and returns phpReqParams.user_id. If no
     * login happened since the messages were last cleared, or the fields are absent, it throws and
     * the test fails.
     */
    private String loggedInUserId() throws Exception {
        return new JSONObject(lastUnityParam("OnLogin")).getJSONObject("phpReqParams").getString("user_id");
    }

    /**
     * Clearing the sent Unity messages after logout means a later lastUnityParam("OnLogin") only
     * reflects logins made afterwards. The failed-login check in
     * changedPasswordLogsInAndTheOldOneNoLonger relies on this.
     */
    private void logoutAndForget() {
        GYBaseActivity.sdkApi.logout();
        driver.settle();
        com.unity3d.player.UnityPlayer.clearSentMessages();
    }

    /**
     * If the first tap on the small float icon does not open the menu, the hide-state view is
     * tapped and the icon is tapped again. The method fails unless the menu ends up on top.
     */
    private void openMenu() {
        driver.tap("sy_samll_float_iv");
        if (!(driver.top() instanceof EightdRoughtMenuActivity)) {
            driver.tap("sy_hide_float_iv");
            driver.tap("sy_samll_float_iv");
        }
        assertTrue(driver.top() instanceof EightdRoughtMenuActivity);
    }

    @Test
    public void guestLoginCreatesAGuestAccountAndLogsIn() throws Exception {
        openLoginEntry();
        driver.tap("view_fast_login");
        // The fast-login screen fills in a generated user name, which is read before submitting so
        // the server account can be looked up by it.
        String name = ((EditText) driver.find("et_user_name")).getText().toString();
        driver.tap("cb_protocol");
        driver.tap("view_save_start_game");

        EightdRoughtServer.Account guest = server.getAccount(name);
        assertNotNull(guest);
        assertEquals("4", guest.getChannel());
        assertEquals(guest.getId(), loggedInUserId());
    }

    @Test
    public void googleAndFacebookLoginsSignOnTheServer() throws Exception {
        openLoginEntry();
        driver.tap("view_google_login");
        driver.type("sign_in_account", "ann@example.com");
        driver.tap("sign_in_button");
        String googleUser = loggedInUserId();
        // Logging out between the two social logins means the second OnLogin parameter belongs to
        // the Facebook login alone.
        logoutAndForget();

        GYBaseActivity.sdkApi.login();
        driver.settle();
        driver.tap("view_facebook_login");
        driver.type("facebook_account", "bob.fb");
        driver.tap("facebook_button");
        String facebookUser = loggedInUserId();

        // Exactly two accounts means each social login created its own account. The loop checks
        // that the Google one holds the entered email and the other holds the Facebook account
        // name.
        assertEquals(2, server.accounts().size());
        for (EightdRoughtServer.Account account : server.accounts().values()) {
            if (account.getId().equals(googleUser)) {
                assertEquals("ann@example.com", account.getGoogleEmail());
            } else {
                assertEquals(facebookUser, account.getId());
                assertEquals("bob.fb", account.getFacebookAccount());
            }
        }
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        registerThroughScreens("player01", "secret99");
        logoutAndForget();

        openLoginEntry();
        driver.tap("view_account_login");
        // The password is changed through the forgot-password link on the account login screen.
        // That screen takes the name, the old password, and the new password twice.
        driver.tap("tv_forgot_psd");
        driver.type("et_user_name", "player01");
        driver.type("et_user_psd", "secret99");
        driver.type("et_new_psd", "better77");
        driver.type("et_affirm_new_psd", "better77");
        driver.tap("confirm_change_btn");
        assertEquals("better77", server.getAccount("player01").getPassword());
        logoutAndForget();

        // Logging in with the old password must send no OnLogin. The same screen then takes the
        // new password, and that attempt must log in.
        loginThroughScreens("player01", "secret99");
        assertNull(lastUnityParam("OnLogin"));
        driver.type("et_user_psd", "better77");
        driver.tap("tv_login");
        assertNotNull(lastUnityParam("OnLogin"));
    }

    @Test
    public void boundEmailFindsAndResetsTheLostPassword() {
        registerThroughScreens("player01", "secret99");
        openMenu();
        driver.tap("tv_mail_bind");
        driver.type("et_send_email", "p1@example.com");
        driver.tap("btn_send_email");
        // The server object keeps the last code it issued for each email, so the test types it
        // back as a user would from the mail.
        driver.type("et_verifyemailcode", server.lastCode("p1@example.com"));
        driver.tap("verifyemailcode_btn");
        assertTrue(server.isEmailBound("player01"));
        driver.tap("finish_emali_button");
        openMenu();
        assertEquals("【Bound】", ((TextView) driver.find("tv_mail_bind")).getText().toString());
        driver.back();
        logoutAndForget();

        openLoginEntry();
        driver.tap("view_account_login");
        // The lost-password path goes through the account security screen: first the name, then
        // the bound email and the name, then the emailed code with the new password twice.
        driver.tap("account_security");
        driver.type("et_account", "player01");
        driver.tap("account_security_button");
        driver.type("findpsw_et_mailbox", "p1@example.com");
        driver.type("findpsw_et_username", "player01");
        driver.tap("sdk_findpsw_notarize");
        driver.type("resetpsw_verification_code", server.lastCode("p1@example.com"));
        driver.type("ed_resetnedpsw", "fresh555");
        driver.type("ed_confirmpsw", "fresh555");
        driver.tap("confirm_button");

        assertTrue(driver.top() instanceof EightdRoughtSDKLoginActivity);
        driver.type("et_user_name", "player01");
        driver.type("et_user_psd", "fresh555");
        driver.tap("tv_login");
        assertNotNull(lastUnityParam("OnLogin"));
    }

    @Test
    public void phoneBindingRecordsTheMobileWithItsAreaCode() {
        registerThroughScreens("player01", "secret99");
        openMenu();
        driver.tap("tv_phone_bind");
        driver.type("et_user_name", "5551234");
        driver.tap("getsmscode_btn");
        // Asking for an SMS code before an area code is chosen only shows a toast.
        assertEquals("Please select the area code", ShadowToast.getTextOfLatestToast());
        driver.tap("select_ll");
        driver.tap("account_textview");
        // The server keys codes and bindings by the chosen area-code text followed by the typed
        // digits.
        String mobile = ((TextView) driver.find("select_text")).getText() + "5551234";
        driver.type("et_user_name", "5551234");
        driver.tap("getsmscode_btn");
        driver.type("et_user_psd", server.lastCode(mobile));
        driver.tap("confirmtext");

        assertEquals(mobile, server.boundMobile("player01"));
    }

    @Test
    public void floatMenuOpensItsPagesAndSwitchingAccountLogsOut() {
        registerThroughScreens("player01", "secret99");
        openMenu();
        assertEquals("player01", ((TextView) driver.find("tv_user_id")).getText().toString());
        driver.tap("ll_custom_service");
        assertTrue(driver.top() instanceof ServiceWorkorderActivity);
        driver.back();
        driver.tap("tv_privace_protocol");
        assertTrue(driver.top() instanceof WebViewActivity);
        driver.back();
        // The log is drained first so that the next drain holds only what the website tap
        // produced: a VIEW intent for the website URL followed by a query part.
        driver.drainLog();
        driver.tap("website_rl");
        String log = driver.drainLog().toString();
        assertTrue(log, log.contains("[intent] " + Intent.ACTION_VIEW + " " + DataStore.getInstance().getUrlData().getWebsite() + "?"));
        driver.returnToApp();

        openMenu();
        driver.tap("ll_switch_account");
        assertTrue(unityMethods().contains("OnLogout"));
    }

    @Test
    public void languageSwitchIsSavedAndOpenScreensTakeIt() {
        openLoginEntry();
        driver.tap("login_language_cut");
        // Languages are picked by their position in the list. The visible texts are checked after
        // each pick, so screens that are already open must switch to the new language.
        driver.tap("language_item_text", 0);
        assertTrue(driver.screenTexts().toString(), driver.screenTexts().contains("账号登录"));
        driver.tap("login_language_cut");
        driver.tap("language_item_text", 1);

        Context app = RuntimeEnvironment.getApplication();
        // The second item is saved as zh_TW in the language preferences, and it also sets the top
        // screen's locale country to TW.
        assertEquals("zh_TW", LanguagePrefs.getLanguage(app));
        assertEquals("TW", driver.top().getResources().getConfiguration().locale.getCountry());
        assertTrue(driver.screenTexts().toString(), driver.screenTexts().contains("帳號登入"));
    }

    @Test
    public void aGuestLoggingInByNameSetsItsOwnPassword() {
        openLoginEntry();
        driver.tap("view_fast_login");
        // The fast-login screen shows both a generated name and a generated password; the test
        // keeps them to log in by name later.
        String name = ((EditText) driver.find("et_user_name")).getText().toString();
        String password = ((EditText) driver.find("et_user_psd")).getText().toString();
        driver.tap("cb_protocol");
        driver.tap("view_save_start_game");
        logoutAndForget();

        loginThroughScreens(name, password);
        // A guest who logs in by name lands on SettingPasswordActivity first; once a password is
        // set, the next login no longer stops there.
        assertTrue(driver.top() instanceof com.common.lib.eightdroughtsdk.SettingPasswordActivity);
        driver.type("et_new_psd", "mine4444");
        driver.type("et_affirm_new_psd", "mine4444");
        driver.tap("confirm_change_btn");

        assertEquals("mine4444", server.getAccount(name).getPassword());
        logoutAndForget();
        loginThroughScreens(name, "mine4444");
        assertNotNull(lastUnityParam("OnLogin"));
        assertFalse(driver.top() instanceof com.common.lib.eightdroughtsdk.SettingPasswordActivity);
    }

    @Test
    public void theMenuBindsAGoogleAccountToAPlatformAccount() {
        openLoginEntry();
        driver.tap("view_google_login");
        driver.type("sign_in_account", "ann@example.com");
        driver.tap("sign_in_button");
        openMenu();
        // After a Google login, the menu offers binding to a platform account. The name and
        // password typed here create keeper01 on the server, and the game screen is back on top
        // afterwards.
        driver.tap("tv_platform_bind");
        driver.type("et_user_name", "keeper01");
        driver.type("et_user_psd", "keeper99");
        driver.tap("tv_bind_platform");

        assertEquals("keeper99", server.getAccount("keeper01").getPassword());
        assertTrue(driver.top() instanceof GYMainActivity);
    }

    @Test
    public void theMenuBindsGoogleAndFacebookToAnAccount() {
        registerThroughScreens("player01", "secret99");
        openMenu();
        driver.tap("tv_google_bind");
        driver.type("sign_in_account", "ann@example.com");
        driver.tap("sign_in_button");
        assertEquals("ann@example.com", server.getAccount("player01").getGoogleEmail());

        // The menu may or may not still be on top after the Google bind, so it is reopened only
        // when needed.
        if (!(driver.top() instanceof EightdRoughtMenuActivity)) {
            openMenu();
        }
        driver.tap("tv_facebook_bind");
        driver.type("facebook_account", "bob.fb");
        driver.tap("facebook_button");
        assertEquals("bob.fb", server.getAccount("player01").getFacebookAccount());
    }
}
