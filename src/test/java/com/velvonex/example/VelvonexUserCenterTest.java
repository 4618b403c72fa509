package com.velvonex.example;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvonex.customer.activity.CustomerServiceActivity;
import com.velvonex.customer.activity.PicPreActivity;
import com.velvonex.customer.activity.VideoPlayActivity;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.PaymentCenterActivity;
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The default qualifiers give a tall portrait screen, so openCenter lands on
 * UserCenterPortraitActivity; the landscape test overrides them on its own method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class VelvonexUserCenterTest extends VelvonexTestBase {

    /**
     * Set by logIn and null before it, so openCenter, floatButton and the other helpers that use
     * it must run after a login.
     */
    private VelvonexExampleActivity game;
    /** The account logIn logged in, and for a guest its plain password. */
    private Account account;
    /**
     * Stays null after a Google login, because only the guest branch reads a password off the
     * screen; JUnit makes a new instance for each test, so no value carries over.
     */
    private String guestPassword;


    /**
     * Logs in through the SDK's own screens (protocol gate, index, then a new guest, or the Google
     * sign-in stand-in with that address), then hands the SDK the user as the game does after its
     * own server check.
     */
    private String logIn(String googleAccount) {
        game = startExample();
        Answers<LoginResult> login = new Answers<>();
        game.sdk.login(login);
        // The settle lets the protocol gate appear before its confirm is tapped.
        driver.settle();
        driver.tap("confirm");
        if (googleAccount == null) {
            driver.tap("fastlogin_btn");
            // The regex removes everything up to and including the first colon, so a text such as
            // "Password:abc123" leaves "abc123"; a text without a colon is kept whole.
            guestPassword = text("screen_shots_account_pw").replaceFirst("^[^:]*:", "");
            driver.tap("confirm");
        } else {
            driver.tap("google_btn");
            driver.type("sign_in_account", googleAccount);
            driver.tap("sign_in_button");
        }
        // Checked straight after the taps, so the login callback must already have answered with
        // code 0 by then.
        assertEquals(0, login.last());
        account = login.result.getAccount();
        User user = new User();
        user.setUid(server.accountByName(account.getUserName()).getUserId());
        // The account's temporary token is passed on as the session id.
        user.setSessionId(account.getTempToken());
        user.setName(account.getUserName());
        game.sdk.onLoginRsp(user);
        driver.settle();
        // Drains the log gathered during login, so that a test's later drainLog checks only see
        // entries from its own steps.
        driver.drainLog();
        return user.getUid();
    }

    private String logIn() {
        return logIn(null);
    }

    private void openCenter() {
        game.sdk.gotoFloatView(game, true);
        // Lets the tab-list request answer, so the test can look for the center's views.
        driver.settle();
    }

    private String text(String idName) {
        return text(idName, 0);
    }

    private String text(String idName, int index) {
        View view = driver.find(idName, index);
        // Returns null when no view with that id exists at that index, so tests can assert
        // absence; a match that is not a TextView would throw ClassCastException.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Lets the main looper and the clock run until the condition holds (work on the io threads takes real time). */
    private void waitFor(BooleanSupplier condition) {
        // Runs at most 100 rounds of 200 ms looper time plus 50 ms of real sleep, which is about 5
        // s of real time in all; if the condition never holds it returns quietly, and the
        // assertion that follows is what fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            driver.settle(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop goes on, but the caller can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    private View floatButton() {
        // Looked up in the game activity, so null here means the float window is not attached,
        // which the tests treat as hidden.
        return game.findViewById(com.velvonex.sdk.fanti.R.id.float_window);
    }

    // ---------------------------------------------------------------- float window and tabs

    @Test
    public void theFloatWindowShowsAfterLoginHidesOnPauseAndLogoutAndOpensTheCenter() {
        logIn();
        assertTrue(floatButton().isShown());

        floatButton().performClick();
        driver.settle();
        assertTrue(driver.top() instanceof UserCenterPortraitActivity);
        // While the center is open, the float button is gone from the game activity.
        assertNull(floatButton());

        driver.tap("close");
        assertEquals(game, driver.top());
        assertTrue(floatButton().isShown());

        Answers<LoginResult> logout = new Answers<>();
        game.sdk.logout(logout);
        driver.settle();
        assertEquals(20, logout.last());
        // After logout the float button is removed again.
        assertNull(floatButton());
    }

    @Test
    public void gotoFloatViewOpensThePortraitCenterOnTheServersTabs() {
        logIn();
        openCenter();
        assertTrue(driver.top() instanceof UserCenterPortraitActivity);
        assertEquals("Account", text("tab_item_text"));
        assertEquals("FAQ", text("tab_item_text", 1));
        assertNull(driver.find("tab_item_text", 2));
        ViewPager pager = (ViewPager) driver.find("view_pager");

        // Tapping the tab's label switches the pager to its second page.
        driver.tap("FAQ");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void thePortraitCenterKeepsItsOrientationWhenThePhoneTurnsAndClosesWithOneBack() {
        logIn();
        openCenter();
        UserCenterPortraitActivity center = (UserCenterPortraitActivity) driver.top();

        driver.rotate(1);
        // The same instance must still be on top after the turn, which shows that the center was
        // not recreated.
        assertEquals(center, driver.top());
        driver.back();
        assertTrue(center.isFinishing());
        assertTrue(driver.top() instanceof VelvonexExampleActivity);
    }

    @Test
    @Config(qualifiers = "w900dp-h400dp-land")
    public void inLandscapeTheCenterIsAVerticalTabListWithTheSamePages() {
        logIn();
        openCenter();
        assertTrue(driver.top() instanceof UserCenterActivity);
        ViewPager pager = (ViewPager) driver.find("view_pager");
        driver.tap("FAQ");
        assertEquals(1, pager.getCurrentItem());
        driver.tap("Account");
        assertEquals(0, pager.getCurrentItem());

        // Delete account is on the Account page; its notice shows the service email and a FAQ
        // grid, and back returns to the list.
        driver.tap("Delete account");
        assertTrue(text("text").contains("support@sdk-api.example"));
        assertNotNull(driver.find("faq_grid_view"));
        driver.tap("back");
        assertNotNull(driver.find("Delete account"));
    }

    // ---------------------------------------------------------------- personal center

    @Test
    public void bindEmailShowsTheGiftThenBindsWithTheCodeSent() {
        String uid = logIn();
        openCenter();
        assertEquals("Gift", text("bind_gift"));
        driver.tap("Bind email");
        assertNotNull(driver.find("gift_img"));

        driver.type("edit_email", "player@mail.example");
        driver.tap("get_verification_code");
        driver.type("edit_code", server.lastCode("player@mail.example"));
        driver.tap("confirm");
        assertTrue(driver.drainLog().contains("[toast] Email bound."));
        // On the server, the address now maps to the logged-in uid.
        assertEquals(uid, server.accountByEmail("player@mail.example").getUserId());
        assertEquals("player@mail.example", text("tv_email"));

        driver.tap("back");
        // Once the email is bound, the gift badge is gone from the list.
        assertNull(driver.find("bind_gift"));
    }

    @Test
    public void changePasswordShowsTheNewOneAndSavesItsScreenshot() {
        logIn();
        openCenter();
        driver.tap("Change password");
        // The old password is the one the guest account screen showed during login.
        driver.type("old_password", guestPassword);
        driver.type("new_password", "newpass99");
        driver.tap("confirm");
        assertEquals("newpass99", text("user_psw"));

        driver.tap("save_view");
        TextView toast = driver.top().findViewById(com.velvonex.sdk.fanti.R.id.toast);
        // Saving the screenshot runs off the main thread, so the toast text is polled instead of
        // settled once.
        waitFor(() -> toast.getText().length() > 0);
        assertEquals("Screenshot saved to your photos.", toast.getText().toString());
        ShadowContentResolver resolver = shadowOf(game.getContentResolver());
        // The first insert went to the shared external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());

        // A new login through VelvonexHttpHelper that bypasses the screens proves the server kept
        // the new password; the password goes through StringUtil.generatePassword before it is set
        // on the model.
        Model model = new Model(game);
        model.getUser().setUser_type(1);
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setPassword(StringUtil.generatePassword("newpass99"));
        Answers<LoginResult> again = new Answers<>();
        VelvonexHttpHelper.login(game, model, again);
        driver.settle();
        assertEquals(0, again.last());
    }

    @Test
    public void aGoogleAccountSetsItsFirstPassword() {
        logIn("player@gmail.example");
        openCenter();
        // A Google account starts without a password, so the entry reads Set password and both
        // fields take the same new value.
        assertFalse(server.accountByName(account.getUserName()).hasPassword());
        driver.tap("Set password");
        driver.type("old_password", "mypass99");
        driver.type("new_password", "mypass99");
        driver.tap("confirm");
        assertTrue(server.accountByName(account.getUserName()).hasPassword());
        assertEquals("mypass99", text("user_psw"));
    }

    @Test
    public void removalNoticeAndUseProtocolShowTheServiceEmail() {
        logIn();
        openCenter();
        driver.tap("Delete account");
        assertTrue(text("text").contains("support@sdk-api.example"));
        assertNotNull(driver.find("faq_grid_view"));
        driver.tap("back");
        driver.tap("Account help");
        assertTrue(text("tv_content").contains("support@sdk-api.example"));
    }

    @Test
    public void switchAccountLogsOutAndTellsTheGame() {
        logIn();
        openCenter();
        driver.tap("Switch account");
        // button1 is the positive button of the confirm dialog.
        driver.tap("button1");
        // The game must have been told of exactly one logout.
        assertEquals(1, game.accountLogouts);
        assertEquals(game, driver.top());
        assertNull(floatButton());
        // The SDK's account manager no longer holds a user.
        assertNull(AccountManager.newInstance().getUser());
    }

    @Test
    public void paymentHistoryOpensThePaymentCenter() {
        logIn();
        openCenter();
        driver.tap("Payment history");
        assertTrue(driver.top() instanceof PaymentCenterActivity);
        WebView web = (WebView) driver.find("web_view");
        assertEquals("https://pay.sdk.example/pay/module/paymentrecord.html#/", shadowOf(web).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- FAQ

    @Test
    public void faqGoesFromCategoriesToQuestionsToTheAnswer() {
        // Category 1 is listed as Login and category 3 as Top-up; the "##" in the answer is shown
        // as a line break, as the tv_content check shows.
        server.addFaq(1, "Lost my guest account", "Bind an e-mail address##then log in with it.");
        server.addFaq(3, "Top-up not received", "Wait five minutes.");
        logIn();
        openCenter();
        driver.tap("FAQ");
        assertEquals("Login", text("faq_item_tv"));
        assertEquals("Top-up", text("faq_item_tv", 1));

        driver.tap("Login");
        // Questions are labelled with their number, starting at 1.
        driver.tap("1.Lost my guest account");
        assertEquals("1.Lost my guest account", text("tv_problem"));
        assertEquals("Bind an e-mail address\nthen log in with it.", text("tv_content"));

        driver.tap("back");
        assertNull(driver.find("tv_problem"));
        assertNotNull(driver.find("1.Lost my guest account"));
        driver.tap("back");
        assertNotNull(driver.find("Top-up"));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void noCenterOpensWhenTheTabListFails() {
        logIn();
        // With the tab list failing, the center never opens, and only a toast is logged.
        server.setDown("suspendTab/obtain/", true);
        openCenter();
        assertEquals(game, driver.top());
        assertTrue(driver.drainLog().contains("[toast] The user center could not be loaded. Please try again later."));
    }

    @Test
    public void failingGiftAndPersonalListsLeaveThemOut() {
        logIn();
        // Only the gift request fails, so the bind page still opens, just without the gift image.
        server.setDown("gift/getGiftInfo/", true);
        openCenter();
        driver.tap("Bind email");
        assertNull(driver.find("gift_img"));
        assertNotNull(driver.find("edit_email"));
        driver.tap("close");

        server.setDown("suspendTab/obtainIDetails/", true);
        openCenter();
        // With the detail list down, the user header is still built but no item rows are.
        assertNotNull(driver.find("user"));
        assertNull(driver.find("item"));
    }

    @Test
    public void anEmptyOrFailingFaqListShowsNoCategories() {
        logIn();
        openCenter();
        // With no FAQ added, the grid is empty.
        assertEquals(0, ((GridView) driver.find("faq_grid_view")).getCount());
        driver.tap("close");

        // A question is added this time, so the zero count can only come from the failing faq
        // request.
        server.addFaq(2, "Where is my mail?", "In the mailbox.");
        server.setDown("suspendTab/faq", true);
        openCenter();
        assertEquals(0, ((GridView) driver.find("faq_grid_view")).getCount());
    }

    // ---------------------------------------------------------------- customer service and forum

    /** The player taps the attachment button and picks that file in the system picker. */
    private void pick(String name, byte[] bytes) throws Exception {
        // The file is written under the app's files directory, so its path can be handed to the
        // picker.
        File file = new File(new File(game.getFilesDir(), "gallery"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        driver.tap("attach");
        // The tap must start a GET_CONTENT intent before the picked path is handed back.
        assertTrue(driver.drainLog().contains("[intent] " + Intent.ACTION_GET_CONTENT + " null"));
        driver.pick(file.getPath());
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole body at that URL, so it can be compared with the bytes that were
        // uploaded.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r-7");
        role.setRoleName("Knight");
        role.setServerId("s1");
        return role;
    }

    @Test
    public void gotoCustomerListsTheChatAndSendsTextPicturesAndVideos() throws Exception {
        String uid = logIn();
        for (int i = 1; i <= 5; i++) {
            // Five support replies wait before the chat opens.
            server.replyAsSupport(uid, "Reply " + i);
        }
        game.sdk.gotoCustomer(role());
        driver.settle();
        assertTrue(driver.top() instanceof CustomerServiceActivity);
        // Opening the chat marks those replies as read on the server.
        assertFalse(server.hasUnreadReplies(uid));
        RecyclerView list = (RecyclerView) driver.find("msg_recycler_view");
        // Only the newest four load at first, so the top visible message is Reply 2.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Reply 2", text("custom_msg"));
        // The drag loads the older reply, which makes five.
        driver.scroll(list, 300);
        assertEquals(5, list.getAdapter().getItemCount());

        driver.type("msg_input", "My gems are missing");
        driver.tap("send");
        // Index 5 is the message sent just after the five replies, stored with the sender's
        // prefix.
        assertEquals("player: My gems are missing", server.messages(uid).get(5));
        // The input box is cleared after sending.
        assertEquals("", text("msg_input"));
        assertEquals(6, list.getAdapter().getItemCount());

        // These bytes are compared byte for byte after the round trip through the server.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        pick("shot.png", picture);
        // Uploads run on io threads, so each pick waits until the server holds one more message
        // before the next pick starts.
        waitFor(() -> server.messages(uid).size() == 7);
        pick("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        waitFor(() -> server.messages(uid).size() == 8);
        // The list must also catch up to eight items before it is scrolled.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // Scrolls to the end so that both media rows are bound and their icons can be found.
        list.scrollToPosition(7);
        driver.settle();

        List<View> icons = new ArrayList<>();
        for (int i = 0; driver.find("icon", i) != null; i++) {
            icons.add(driver.find("icon", i));
        }
        // Only the picture and the video rows have an icon.
        assertEquals(2, icons.size());
        icons.get(0).performClick();
        driver.settle();
        assertTrue(driver.top() instanceof PicPreActivity);
        // The preview receives the uploaded file's URL, and fetching it gives back the same bytes.
        assertArrayEquals(picture, download(driver.top().getIntent().getStringExtra("picUrl")));
        driver.back();

        icons.get(1).performClick();
        driver.settle();
        assertTrue(driver.top() instanceof VideoPlayActivity);
        // The player receives a local path that exists and a remote URL ending in the picked
        // file's name.
        assertTrue(new File(driver.top().getIntent().getStringExtra("videoPath")).exists());
        assertTrue(driver.top().getIntent().getStringExtra("videoUrl").endsWith("/clip.mp4"));
    }

    /** A finger drag down the list (a pull towards older messages). */
    @Test
    public void anEmptyOrFailingChatListsNothing() {
        logIn();
        game.sdk.gotoCustomer(role());
        driver.settle();
        // With no replies on the server, the chat list is empty.
        assertEquals(0, ((RecyclerView) driver.find("msg_recycler_view")).getAdapter().getItemCount());
        driver.tap("close");

        server.setDown("ticket/message/list", true);
        game.sdk.gotoCustomer(role());
        driver.settle();
        // A failing message list shows a toast and leaves the list empty.
        assertTrue(driver.drainLog().contains("[toast] The messages could not be loaded. Please try again later."));
        assertEquals(0, ((RecyclerView) driver.find("msg_recycler_view")).getAdapter().getItemCount());
    }

    @Test
    public void openNaverBbsOpensTheForumHome() {
        logIn();
        game.sdk.openNaverBBS();
        driver.settle();
        // The forum opens as a VIEW intent for the forum's home page.
        assertTrue(driver.drainLog().contains("[intent] android.intent.action.VIEW https://m.cafe.naver.com/"));
    }
}
