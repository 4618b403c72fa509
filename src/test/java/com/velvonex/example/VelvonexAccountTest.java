/*
 * Drives the example game's login flows end to end under Robolectric. Each test taps and types on
 * view ids through the driver, while the server fixture answers the SDK's requests. Afterwards it
 * checks the code the game's login callback recorded in the shared login Answers, the account in
 * its result, the server's record, the top screen and the accounts the SDK stored. A test first
 * calls startExample and then game.sdk.login or openLogin. driver.settle() must run after each
 * asynchronous SDK call before asserting, or results and screens are not there yet. The user types
 * seen across the tests are 0 for e-mail, 1 for guest, 2 for Facebook and 3 for Google.
 */
package com.velvonex.example;


import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.velvonex.VelvonexServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VelvonexAccountTest extends VelvonexAccountTestBase {

    /**
     * Reads back what the SDK stored, asking for every user type 0 to 3 so any login kind is
     * found; the consumer fills the list only once settle has run the pending work.
     */
    private List<Account> savedAccounts() {
        List<Account> found = new ArrayList<>();
        AccountManager.newInstance().getAccountsInDbByUserType(new String[]{"0", "1", "2", "3"},
                (CustomizeConsumer<List<Account>>) found::addAll, game);
        driver.settle();
        return found;
    }

    @Test
    public void guestLoginAfterTheProtocolGateShowsTheNewAccountThenLogsItIn() {
        game = startExample();
        game.sdk.login(login);
        driver.settle();
        // On a fresh install the first login opens the protocol gate before any login screen.
        assertEquals("IndexProtocolPortraitActivity", topScreen());
        // Opening the user agreement and coming back must leave the gate in place, so confirm
        // still accepts it.
        driver.tap("left_protocol_btn");
        assertEquals(text(R.string.velvonex_user_agreement_title), shownText("title_tv"));
        driver.back();
        driver.tap("confirm");
        assertEquals("AccountIndexActivity", topScreen());

        driver.tap("fastlogin_btn");
        assertEquals("AccountMemoryActivity", topScreen());
        // The fast-login tap made the server create this guest, the first account in its list.
        VelvonexServer.Account guest = server.accounts().get(0);
        // The memory screen shows the account label, a colon and the generated user name, for
        // example "label:guestname".
        assertEquals(text(R.string.velvonex_account_common) + ":" + guest.getUserName(), shownText("screen_shots_account_text"));
        driver.tap("confirm");

        // 0 is the success code the login callback passes; last() is the most recent code
        // recorded.
        assertEquals(0, login.last());
        Account account = login.result.getAccount();
        assertEquals(guest.getUserName(), account.getUserName());
        assertEquals(1, guest.getUserType());
        assertEquals(1, (int) account.getUserType());
        assertEquals("VelvonexExampleActivity", topScreen());
        List<Account> saved = savedAccounts();
        assertEquals(1, saved.size());
        assertEquals(guest.getUserName(), saved.get(0).getUserName());
    }

    @Test
    public void registerWithTheEmailedCodeLogsTheNewAccountIn() {
        game = startExample();
        openLogin();
        driver.tap("account_login");
        driver.tap("goto_account_register");
        driver.type("edit_email", "mia@example.com");
        driver.tap("get_verification_code");
        // The code exists only because get_verification_code was tapped for this address just
        // before.
        driver.type("edit_code", server.lastCode("mia@example.com"));
        driver.type("edit_password", "secret99");
        driver.tap("protocol_checkbox");
        driver.tap("regist");

        assertEquals(0, login.last());
        assertEquals("mia@example.com", login.result.getAccount().getEmail());
        assertEquals(0, server.accountByEmail("mia@example.com").getUserType());
        assertEquals("VelvonexExampleActivity", topScreen());
        // The database holds StringUtil.generatePassword of the typed password, never the plain
        // text.
        assertEquals(StringUtil.generatePassword("secret99"), savedAccounts().get(0).getPassword());
    }

    @Test
    public void emailLoginShowsTheServersMessageForAWrongPasswordThenLogsIn() {
        server.addEmailAccount("leo@example.com", "secret99");
        game = startExample();
        loginWithEmail("leo@example.com", "wrong999");
        // The server's own message is toasted word for word, and the game's callback gets no code,
        // so the player can retry on the same form.
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(login.codes.isEmpty());

        // The e-mail stays filled in, so only the password is retyped.
        driver.type("edit_password", "secret99");
        driver.tap("login");
        assertEquals(0, login.last());
        assertEquals("leo@example.com", login.result.getAccount().getUserName());
        assertEquals(0, (int) savedAccounts().get(0).getUserType());
    }

    @Test
    public void emptyAndMalformedFieldsGetTheCodesOwnMessages() {
        game = startExample();
        openLogin();
        driver.tap("account_login");
        driver.tap("login");
        // An empty e-mail is refused with the SDK's own string before any request is made.
        assertEquals(text(R.string.velvonex_email_null_limit), ShadowToast.getTextOfLatestToast());

        driver.tap("goto_account_register");
        driver.type("edit_email", "mia@example");
        driver.tap("get_verification_code");
        assertEquals(text(R.string.velvonex_email_illegal_limit), ShadowToast.getTextOfLatestToast());
        // The malformed address never reaches the server, as the absence of any code for it shows.
        assertNull(server.lastCode("mia@example"));

        // The agreement opens over the register form, which comes back filled in.
        driver.tap("protocol_text");
        assertEquals("ProtocolActivity", topScreen());
        driver.back();
        assertEquals("AccountLoginAndRegistActivity", topScreen());
        assertEquals("mia@example", shownText("edit_email"));
        // None of these refusals or detours reaches the game's login callback.
        assertTrue(login.codes.isEmpty());
    }

    @Test
    public void facebookLoginSignsInWithFacebookThenOnTheServer() {
        game = startExample();
        openLogin();
        driver.tap("facebook_btn");
        // The Facebook button opens the test sign-in screen, where the typed account is what
        // Facebook returns.
        assertEquals("FacebookLoginStandInActivity", topScreen());
        driver.type("facebook_account", "ann@fb.example");
        driver.tap("facebook_button");

        assertEquals(0, login.last());
        VelvonexServer.Account account = server.accounts().get(0);
        // The server records a Facebook login as type 2 along with the Facebook account.
        assertEquals(2, account.getUserType());
        assertEquals("ann@fb.example", account.getFacebookAccount());
        assertEquals(2, (int) login.result.getAccount().getUserType());
    }

    @Test
    public void googleLoginSignsInWithGoogleThenOnTheServer() {
        game = startExample();
        openLogin();
        driver.tap("google_btn");
        assertEquals("SignInStandInActivity", topScreen());
        driver.type("sign_in_account", "bo@gmail.example");
        driver.tap("sign_in_button");

        assertEquals(0, login.last());
        VelvonexServer.Account account = server.accounts().get(0);
        assertEquals(3, account.getUserType());
        assertEquals("bo@gmail.example", login.result.getAccount().getUserName());
        // The account's openId is the Google id the server stored for the new type 3 account.
        assertEquals(account.getGoogleId(), login.result.getAccount().getOpenId());
    }

    @Test
    public void forgotPasswordResetsItWithTheEmailedCodeAndLogsIn() {
        server.addEmailAccount("leo@example.com", "secret99");
        game = startExample();
        openLogin();
        driver.tap("account_login");
        driver.tap("contact_us");
        assertEquals("ContactUsActivity", topScreen());
        // The contact screen formats the support address into the tip string; back returns to the
        // login form.
        assertEquals(text(R.string.velvonex_contact_us_tip, "support@sdk-api.example"), shownText("contact_text"));
        driver.tap("back");

        driver.tap("forget_password");
        assertEquals("PasswordTipActivity", topScreen());
        // The tip screen's commit leads on to the reset form, which reuses the edit_email,
        // edit_code and edit_password ids.
        driver.tap("commit");
        driver.type("edit_email", "leo@example.com");
        driver.tap("get_verification_code");
        driver.type("edit_code", server.lastCode("leo@example.com"));
        driver.type("edit_password", "newpass77");
        driver.tap("commit");

        assertEquals(0, login.last());
        assertEquals("leo@example.com", login.result.getAccount().getEmail());
        assertEquals("VelvonexExampleActivity", topScreen());
        // The saved password is the hashed new one, so the reset replaced the stored account's
        // password.
        assertEquals(StringUtil.generatePassword("newpass77"), savedAccounts().get(0).getPassword());
    }

    @Test
    public void aSecondLoginUsesTheSavedAccountAndTheWelcomeLeadsToSwitchAccount() throws Exception {
        server.addEmailAccount("leo@example.com", "secret99");
        game = startExample();
        loginWithEmail("leo@example.com", "secret99");
        assertEquals(0, login.last());

        // Clearing the recorded codes leaves last() with only the codes from this second login.
        login.codes.clear();
        driver.pass(Duration.ofSeconds(1)); // the SDK drops a login within 1 s of the last
        game.sdk.login(login);
        driver.settle();
        // The auto-login screen is gone again once settle returns, so only the driver's log shows
        // that it appeared.
        assertTrue(driver.drainLog().contains("[screen] AccountAutoLoginActivity"));
        assertEquals(0, login.last());
        assertEquals("leo@example.com", login.result.getAccount().getEmail());
        assertEquals("VelvonexExampleActivity", topScreen());

        User user = confirmLogin();
        // After onLoginRsp the welcome view joins the user name from the verified session to the
        // welcome string.
        assertEquals(user.getName() + text(R.string.velvonex_welcome_to_the_game), shownText("account_text"));
        driver.tap("account_switch");
        assertEquals("SwitchAccountActivity", topScreen());
        driver.tap("google_btn");
        driver.type("sign_in_account", "bo@gmail.example");
        driver.tap("sign_in_button");
        assertEquals(0, login.last());
        // Switching accounts ends in a fresh Google login, type 3, reported through the same login
        // callback.
        assertEquals(3, (int) login.result.getAccount().getUserType());
        assertEquals("VelvonexExampleActivity", topScreen());
    }

    @Test
    public void autoLoginAfterThePasswordChangedElsewhereGives1AndTheServersMessage() {
        server.addEmailAccount("leo@example.com", "secret99");
        game = startExample();
        loginWithEmail("leo@example.com", "secret99");
        // The password changes only on the server, so the device still holds the old one for the
        // auto-login.
        server.changePassword("leo@example.com", "other123");

        login.codes.clear();
        driver.pass(Duration.ofSeconds(1));
        game.sdk.login(login);
        driver.settle();
        // Auto-login with a stale password ends with code 1 and the server's message in the
        // result, not with a login form.
        assertEquals(1, login.last());
        assertEquals("wrong password", login.result.getMessage());
    }

    @Test
    public void onLoginRspShowsTheRefundNoticeAndBacksUpTheAccountsForAFreshInstall() throws Exception {
        server.addEmailAccount("leo@example.com", "secret99");
        server.flagMaliciousRefunds(server.accountByEmail("leo@example.com").getUserId());
        game = startExample();
        loginWithEmail("leo@example.com", "secret99");
        confirmLogin();
        // The server flag makes onLoginRsp show the refund tip, and confirm removes it.
        assertTrue(driver.screenTexts().contains(text(R.string.velvonex_label_refund_tip)));
        driver.tap("confirm");
        assertFalse(driver.screenTexts().contains(text(R.string.velvonex_label_refund_tip)));

        // A fresh install on the same device: a new process without the database and the settings.
        driver.clearData();
        game = startExample();
        login.codes.clear();
        openLogin();
        driver.tap("account_login");
        // The e-mail is prefilled even though the database and settings were cleared, so the
        // accounts were restored from the backup written on the earlier login.
        assertEquals("leo@example.com", shownText("edit_email"));
        driver.tap("login");
        assertEquals(0, login.last());
        assertEquals("leo@example.com", login.result.getAccount().getEmail());
    }

    @Test
    public void logoutGives20ClearsTheUserAndHidesTheFloatWindow() throws Exception {
        server.addEmailAccount("leo@example.com", "secret99");
        game = startExample();
        loginWithEmail("leo@example.com", "secret99");
        confirmLogin();
        // The float window exists only after onLoginRsp; logout must remove it.
        assertNotNull(game.findViewById(R.id.float_window));

        Answers<LoginResult> logout = new Answers<>();
        game.sdk.logout(logout);
        driver.settle();
        // Logout reports code 20 through its own Answers, separate from the login ones.
        assertEquals(20, logout.last());
        assertNull(AccountManager.newInstance().getUser());
        assertNull(AccountManager.newInstance().getAccount());
        assertNull(game.findViewById(R.id.float_window));
    }

    @Test
    public void guestLoginOnAServerOutOfServiceShowsTheErrorAndCanBeTriedAgain() {
        game = startExample();
        openLogin();
        // Only requests named "randomUser" fail, with status 503, which the toast formats into the
        // network error string.
        server.setDown("randomUser", true);
        driver.tap("fastlogin_btn");
        assertEquals(text(R.string.velvonex_net_error, 503), ShadowToast.getTextOfLatestToast());
        assertEquals("AccountIndexActivity", topScreen());
        // The button is enabled again after the failure, so a second tap is possible once the
        // server is back.
        assertTrue(driver.find("fastlogin_btn").isEnabled());

        server.setDown("randomUser", false);
        driver.tap("fastlogin_btn");
        assertEquals("AccountMemoryActivity", topScreen());
    }
}
