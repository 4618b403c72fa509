/*
 * Robolectric tests that start the example game, drive it through the inherited driver, and check
 * where the SDK's events end up. The destinations are lines on the test server's statistics log,
 * AppsFlyer's and Firebase's logged events, the local event table, and the callback of a
 * permission request. The statistics helper filters the server log by event name. The role helper
 * builds the same role Bundle for each uploadUserData call, so only its action differs between
 * events. The permission tests share one path: requestPermission opens PermissionAty,
 * answerPermissionDialog answers the system dialog, and the Permissions recorder shows whether and
 * how the game's Action was called.
 */
package com.velvonex.example;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.db.EventDao;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.permission.activity.PermissionAty;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.utils.Cryptography;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VelvonexEventsTest extends VelvonexAccountTestBase {

    /** What the game's Action got. */
    private static class Permissions implements Action {
        /**
         * Every code is appended in call order, so a test can assert that the Action ran exactly
         * once and with which code; an empty list means no answer has reached the game yet.
         */
        final List<Integer> codes = new ArrayList<>();
        List<PermissionParam> granted;
        List<PermissionParam> denied;

        @Override
        public void onAction(int code, List<PermissionParam> granted, List<PermissionParam> denied) {
            codes.add(code);
            // Only the lists from the last call are kept, which is enough because each test
            // expects a single call.
            this.granted = granted;
            this.denied = denied;
        }
    }

    /**
     * The action value is the only field that changes between calls; role_id, role_name, role_rank
     * and server_id stay fixed so the Firebase parameters can be matched as one literal string.
     */
    private static Bundle role(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putString("role_id", "r-77");
        bundle.putString("role_name", "Kai");
        bundle.putString("role_rank", "12");
        bundle.putString("server_id", "s3");
        return bundle;
    }

    private List<String> statistics(String event) {
        List<String> found = new ArrayList<>();
        for (String line : server.statistics()) {
            // The trailing space makes the match exact on the event name: for the event login, a
            // line "login user=7" counts but a line "login_before user=" does not.
            if (line.startsWith(event + " ")) {
                found.add(line);
            }
        }
        return found;
    }

    /** The system's permission dialog answered by the player. */
    /** The player answers the system's dialog on PermissionAty: "allow", "deny" or "never". */
    private void answerPermissionDialog(String answer) {
        // The cast fails unless PermissionAty is on top, and the check makes sure the system
        // dialog being answered is the one for CAMERA, the only permission these tests request.
        assertEquals(Manifest.permission.CAMERA, shadowOf((PermissionAty) driver.top()).getLastRequestedPermission().requestedPermissions[0]);
        // The driver answers the pending system dialog; the assertion fails if it reports that it
        // could not.
        assertTrue(driver.answerPermissions(answer));
    }

    @Test
    public void loginAndRoleDataGoToTheStatisticsServerAppsFlyerAndFirebase() throws Exception {
        server.addEmailAccount("leo@example.com", "secret99");
        game = startExample();
        loginWithEmail("leo@example.com", "secret99");
        User user = confirmLogin();
        // Exactly one login line reaches the server, carrying the uid returned by the confirmed
        // login.
        assertEquals(Collections.singletonList("login user=" + user.getUid()), statistics("login"));
        // AppsFlyer receives the uid only as its MD5 from Cryptography, under af_content_id, never
        // in plain form.
        assertTrue(AppsFlyerLib.getLoggedEvents().contains("af_login {af_content_id=" + Cryptography.md5(user.getUid()) + "}"));

        // Four uploads with actions 8 to 11 and the same role; the action selects which event the
        // SDK reports.
        game.sdk.uploadUserData(role(8));
        game.sdk.uploadUserData(role(9));
        game.sdk.uploadUserData(role(10));
        game.sdk.uploadUserData(role(11));
        // The uploads are reported asynchronously, so the looper has to run before the server and
        // the analytics logs are read.
        driver.settle();
        assertEquals(Collections.singletonList("enter_game user=" + user.getUid() + " role=r-77"), statistics("enter_game"));
        assertEquals(Collections.singletonList("create_role user=" + user.getUid() + " role=r-77"), statistics("create_role"));
        assertEquals(Collections.singletonList("role_update user=" + user.getUid() + " role=r-77"), statistics("role_update"));
        // Apart from clicks and active lines, the server holds exactly four lines: login,
        // enter_game, create_role and role_update, each asserted once above. So the four uploads
        // add exactly three lines and no other event.
        assertEquals(4, server.statistics().size() - statistics("clicks").size() - statistics("active").size());
        // Firebase gets the role fields as event parameters, written here in the string form its
        // logger records.
        String roleParams = "{role_id=r-77,role_name=Kai,role_rank=12,server_id=s3}";
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains("enter_game " + roleParams));
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains("complete_create_role " + roleParams));
    }

    @Test
    public void trackEventGoesToAppsFlyerAndFirebaseAndCommentEventsToTheServer() {
        game = startExample();
        // AppsFlyer may already hold events from the start, so only entries logged after this
        // count are compared.
        int appsFlyerBefore = AppsFlyerLib.getLoggedEvents().size();
        game.sdk.trackEvent("level_up");
        game.sdk.trackEvent("af_purchase");
        game.sdk.trackEvent("active_comment");
        driver.settle();

        List<String> appsFlyer = AppsFlyerLib.getLoggedEvents();
        // Of the three tracked events exactly two reach AppsFlyer; af_purchase is checked against
        // the new entries only, since earlier entries do not belong to this test.
        assertEquals(2, appsFlyer.size() - appsFlyerBefore);
        assertTrue(appsFlyer.contains("level_up {}"));
        assertFalse(appsFlyer.subList(appsFlyerBefore, appsFlyer.size()).contains("af_purchase {}"));
        // af_purchase reaches Firebase instead.
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains("af_purchase {}"));
        // Only the comment event goes to the statistics server, with an empty user because nobody
        // has logged in; level_up is not sent there.
        assertEquals(Collections.singletonList("active_comment user="), statistics("active_comment"));
        assertTrue(statistics("level_up").isEmpty());
    }

    @Test
    public void accountEventsAreStoredAndSentWithTheLoginResult() {
        server.addEmailAccount("leo@example.com", "secret99");
        game = startExample();
        loginWithEmail("leo@example.com", "secret99");
        // Code 0 is the login callback's success code.
        assertEquals(0, login.last());

        List<String> clicks = statistics("clicks");
        // The account screens' click and page-view tags are not sent one by one but stored and
        // sent together, so a single clicks line holds every tag below.
        assertEquals(1, clicks.size());
        for (String tag : new String[]{"LOGIN_TERMS", "LOGIN_AGREE_ENTER", "new_login_pv", "member_login_pv",
                "member_login_success", "new_login_member"}) {
            assertTrue(tag, clicks.get(0).contains(tag));
        }
        // After the tags are sent with the login, nothing is left for prepareSendData to return.
        assertTrue(EventDao.getInstance(game).prepareSendData(2).isEmpty());
    }

    @Test
    public void aPermissionTheGameAsksForGives0OnceThePlayerGrantsIt() {
        game = startExample();
        Permissions action = new Permissions();
        // The reason text given here is what the SDK appends, after a newline, to its own denied,
        // settings-guide and never-ask messages in the tests below.
        game.sdk.requestPermission(game, Collections.singletonList(
                new PermissionParam(Manifest.permission.CAMERA, null, "to scan QR codes", true)), action);
        driver.settle();
        // The request runs in the SDK's own PermissionAty, not in the game activity.
        assertEquals("PermissionAty", topScreen());
        answerPermissionDialog("allow");

        // A single callback with code 0, CAMERA in the granted list and an empty denied list.
        assertEquals(Collections.singletonList(0), action.codes);
        assertEquals(Manifest.permission.CAMERA, action.granted.get(0).getPermission());
        assertTrue(action.denied.isEmpty());
        // PermissionAty finishes after the answer, leaving the game on top.
        assertEquals("VelvonexExampleActivity", topScreen());
    }

    @Test
    public void aDeniedPermissionLeadsThroughTheDeniedAndSettingsDialogsUntilItIsGranted() {
        game = startExample();
        Permissions action = new Permissions();
        game.sdk.requestPermission(game, Collections.singletonList(
                new PermissionParam(Manifest.permission.CAMERA, null, "to scan QR codes", true)), action);
        driver.settle();
        // A plain denial shows the denied tip instead of answering the game.
        answerPermissionDialog("deny");

        assertTrue(driver.screenTexts().contains("message: " + text(R.string.velvonex_permission_denied_tip) + "\nto scan QR codes"));
        // button2 on the denied dialog leads on to the settings guide dialog, and the game still
        // gets no answer.
        driver.tap("button2");
        assertTrue(driver.screenTexts().contains("message: " + text(R.string.velvonex_permission_setting_guide_tip) + "\nto scan QR codes"));
        assertTrue(action.codes.isEmpty());
        // button1 on the guide dialog asks the system again, and this time the grant produces the
        // single code 0.
        driver.tap("button1");
        answerPermissionDialog("allow");
        assertEquals(Collections.singletonList(0), action.codes);
    }

    @Test
    public void aPermissionDeniedForGoodIsTurnedOnInTheSettingsPage() {
        game = startExample();
        Permissions action = new Permissions();
        game.sdk.requestPermission(game, Collections.singletonList(
                new PermissionParam(Manifest.permission.CAMERA, null, "to scan QR codes", true)), action);
        driver.settle();
        // The never answer, a denial for good, shows the never-ask tip instead of the denied one.
        answerPermissionDialog("never");

        assertTrue(driver.screenTexts().contains("message: " + text(R.string.velvonex_never_ask_tip) + "\nto scan QR codes"));
        // Empties the log so the next drain holds only the intent caused by the tap.
        driver.drainLog();
        driver.tap("button1");
        // button1 opens this app's details page in the system settings, addressed by a package
        // URI.
        assertEquals(Collections.singletonList("[intent] android.settings.APPLICATION_DETAILS_SETTINGS package:" + game.getPackageName()),
                driver.drainLog());
        // The player turns the permission on in the settings page and comes back.
        PermissionAty page = (PermissionAty) driver.top();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The page returns RESULT_CANCELED, yet the game gets code 0, so the outcome follows the
        // permission's state after the return, not the result code.
        shadowOf(page).callOnActivityResult(9191, Activity.RESULT_CANCELED, null);
        driver.settle();
        assertEquals(Collections.singletonList(0), action.codes);
        assertEquals("VelvonexExampleActivity", topScreen());
    }
}
