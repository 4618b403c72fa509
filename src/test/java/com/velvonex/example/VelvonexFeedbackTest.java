/*
 * Each test starts with a guest logged in through the SDK's screens, because feedback on the
 * server is filed under that account's user id. The tests then either type a complaint in the
 * score dialog, or start the store review and the e-mail and check the launched intents in the
 * driver's log.
 */
package com.velvonex.example;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The player's opinion: the score dialog leading to feedback, the store review and the feedback e-mail. */
@RunWith(RobolectricTestRunner.class)
public class VelvonexFeedbackTest extends VelvonexAccountTestBase {

    @Before
    public void loginAsGuest() throws Exception {
        game = startExample();
        openLogin();
        // Guest login on the login screen, then confirmation of the new account.
        driver.tap("fastlogin_btn");
        driver.tap("confirm");
        confirmLogin();
    }

    @Test
    public void criticismFromTheScoreDialogSendsTheFeedback() {
        game.sdk.showFeedback("msg-1");
        driver.settle();
        driver.tap("score_criticism");
        driver.type("et_content", "The boss is too hard");
        driver.tap("confirm");

        String user = server.accounts().get(0).getUserId();
        // The server files each feedback entry as the user id, a colon and the text.
        assertTrue(server.feedback().toString(), server.feedback().contains(user + ": The boss is too hard"));
    }

    @Test
    public void theReviewOpensTheStoreAndTheFeedbackMailTheMailApp() {
        Answers<String> review = new Answers<>();
        game.sdk.showGoogleComment(game, review);
        game.sdk.sendFeedbackEmail(game, "Bug", "It crashed", "message/rfc822", "google");
        driver.settle();

        assertEquals(0, review.last());
        List<String> log = driver.drainLog();
        assertTrue(log.toString(), log.contains("[intent] " + Intent.ACTION_VIEW + " market://details?id=" + game.getPackageName()));
        // The e-mail goes out as an ACTION_SEND intent, which carries no data URI, hence null.
        assertTrue(log.toString(), log.contains("[intent] " + Intent.ACTION_SEND + " null"));
    }
}
