/*
 * Tests the SDK's social features: Facebook sharing and friend invites, Google Play Games
 * achievements, the exit dialog and the push token service. Each feature call opens a screen or
 * dialog that the driver answers by tapping, typing or going back. The FacebookResult or
 * ExitResult code shows which way it ended. Facebook invites need the session left by
 * logInWithFacebook. Play Games asks for a sign-in on the first achievement call, and the player
 * id from GoogleSignIn is then used to read the achievement state.
 */
package com.velvonex.example;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.GamesStandIn;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.service.VelvonexFcmService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VelvonexSocialTest extends VelvonexTestBase {


    /** Logs in with Facebook through the SDK's screens, which leaves the Facebook session the social calls use. */
    private void logInWithFacebook(VelvonexExampleActivity game, String facebookAccount) {
        Answers<LoginResult> login = new Answers<>();
        game.sdk.login(login);
        driver.settle();
        driver.tap("confirm");          // the protocol gate
        driver.tap("facebook_btn");     // Facebook on the index screen
        driver.type("facebook_account", facebookAccount);
        driver.tap("facebook_button");
        driver.settle();
        // Code 0 means the Facebook login was accepted and its session is in place.
        assertEquals(0, login.last());
    }

    @Test
    public void facebookShareInBothFormsGivesTheDialogsCodes() {
        VelvonexExampleActivity game = startExample();

        Answers<FacebookResult> full = new Answers<>();
        game.sdk.facebookShare("Gem sale", "60 gems for 0.99", "https://game.example/sale", "https://game.example/sale.png", full);
        driver.settle();
        // The full form shows a dialog listing the link before anything is shared.
        assertTrue(driver.screenTexts().toString(), driver.screenTexts().contains("Link: https://game.example/sale"));
        driver.tap("facebook_share_button");
        // Sharing from the dialog gives 300 and records one share with every field passed.
        assertEquals(300, full.last());
        assertEquals(Collections.singletonList("url=https://game.example/sale title=Gem sale description=60 gems for 0.99"
                + " image=https://game.example/sale.png"), FacebookStandIn.getShares());

        Answers<FacebookResult> link = new Answers<>();
        game.sdk.facebookShare("https://game.example/event", link);
        driver.settle();
        // Leaving the link-only dialog with back cancels it and gives 301.
        driver.back();
        assertEquals(301, link.last());

        Answers<FacebookResult> none = new Answers<>();
        game.sdk.facebookShare("", none);
        // An empty link is answered at once with 302, with no dialog and no settle, and adds no
        // share, leaving the count at 1.
        assertEquals(302, none.last());
        assertEquals(1, FacebookStandIn.getShares().size());
    }

    @Test
    public void invitableFriendsAndInvitesNeedTheFacebookSession() throws Exception {
        VelvonexExampleActivity game = startExample();
        Answers<FacebookResult> before = new Answers<>();
        game.sdk.getInvitableFriends(before);
        // Without a Facebook session the call fails at once with 307.
        assertEquals(307, before.last());

        // The first argument names the account whose friends are listed; the other two are that
        // account's invitable friends.
        FacebookStandIn.setInvitableFriends("fan@example.com", "Bea", "Cal");
        logInWithFacebook(game, "fan@example.com");
        Answers<FacebookResult> friends = new Answers<>();
        game.sdk.getInvitableFriends(friends);
        driver.settle();
        assertEquals(306, friends.last());
        JSONArray data = friends.result.getResult().getJSONArray("data");
        // Code 306 with both friends in data; the first friend's id is kept for the invite.
        assertEquals(2, data.length());
        assertEquals("Bea", data.getJSONObject(0).getString("name"));
        String bea = data.getJSONObject(0).getString("id");

        Answers<FacebookResult> invite = new Answers<>();
        game.sdk.inviteFriend("Join me", "Play with me", new ArrayList<>(Collections.singletonList(bea)), invite);
        driver.settle();
        driver.tap("facebook_share_button");
        // Sending from the invite dialog gives 308 with a requestId that matches the recorded game
        // request for the chosen friend.
        assertEquals(308, invite.last());
        String requestId = invite.result.getResult().getString("requestId");
        assertEquals(Collections.singletonList(requestId + " to=[" + bea + "] title=Join me message=Play with me"),
                FacebookStandIn.getGameRequests());

        Answers<FacebookResult> refused = new Answers<>();
        // An invite without a recipient list; going back from its dialog gives 309.
        game.sdk.inviteFriend("Join me", "Play with me", refused);
        driver.settle();
        driver.back();
        assertEquals(309, refused.last());
    }

    @Test
    public void achievementsSignInToPlayGamesThenUnlockIncrementAndShow() {
        VelvonexExampleActivity game = startExample();

        // The first achievement call asks for a Play Games sign-in, so the driver enters an
        // account and taps sign_in_button twice before the unlock goes through.
        game.sdk.unlockAchievement("ach_first_win");
        driver.settle();
        driver.type("sign_in_account", "player@example.com");
        driver.tap("sign_in_button");
        driver.tap("sign_in_button");
        // Achievements are stored per player, keyed by the id of the account that signed in.
        String playerId = GoogleSignIn.getLastSignedInAccount(game).getId();
        assertTrue(GamesStandIn.isUnlocked(playerId, "ach_first_win"));

        game.sdk.increment("ach_collector", 5);
        driver.settle();
        // The increment adds 5 steps to an achievement that had none.
        assertEquals(5, GamesStandIn.getSteps(playerId, "ach_collector"));

        game.sdk.showAchievements();
        driver.settle();
        // The achievements screen lists both the unlocked achievement and the step count.
        assertTrue(driver.screenTexts().toString(), driver.screenTexts().containsAll(
                Arrays.asList("ach_first_win: unlocked", "ach_collector: 5 steps")));
    }

    @Test
    public void exitAsksThePlayerAndGivesExitResult() {
        VelvonexExampleActivity game = startExample();

        Answers<ExitResult> stay = new Answers<>();
        game.sdk.exit(stay);
        driver.settle();
        // button2 keeps the player in the game and gives 1; button1 below leaves and gives 0 with
        // the message exit.
        driver.tap("button2");
        assertEquals(1, stay.last());

        Answers<ExitResult> leave = new Answers<>();
        game.sdk.exit(leave);
        driver.settle();
        driver.tap("button1");
        assertEquals(0, leave.last());
        assertEquals("exit", leave.result.getMessage());
    }

    @Test
    public void aNewPushTokenIsReportedAndTopicsAreSubscribedThroughTheAdapter() throws Exception {
        VelvonexExampleActivity game = startExample();

        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "push-token-1");
        // The service is created and started with the new-token intent, as the system would start
        // it.
        Robolectric.buildService(VelvonexFcmService.class, newToken).create().startCommand(0, 1);
        // The report to the server is asynchronous, so the looper runs up to 50 times until it
        // arrives.
        for (int i = 0; i < 50 && server.firebaseReports().isEmpty(); i++) {
            driver.settle();
        }
        // The report is made before any login, so the user is empty; it carries the instance id
        // and the new token.
        assertEquals(Collections.singletonList("login_before user= instance=" + FirebaseInstanceId.getInstance()
                .getInstanceId().getResult().getId() + " token=push-token-1"), server.firebaseReports());
        // The same token is passed to AppsFlyer as its uninstall token.
        assertEquals("push-token-1", AppsFlyerLib.getUninstallToken());

        game.sdk.getVelvonexFcmAdapter().subFcmTheme("events");
        // Topic calls take effect without letting the looper run.
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("events"));
        game.sdk.getVelvonexFcmAdapter().unSubFcmTheme("events");
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("events"));
    }
}
