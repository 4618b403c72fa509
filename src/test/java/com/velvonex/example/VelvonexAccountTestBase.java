package com.velvonex.example;

import android.view.View;
import android.widget.TextView;

import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.iapi.callback.LoginResult;

import org.json.JSONObject;


import static org.junit.Assert.assertEquals;

/** Clears the SDK's process state for each test and plays the game's and the player's part of a login. */
public abstract class VelvonexAccountTestBase extends VelvonexTestBase {

    protected VelvonexExampleActivity game;
    protected final Answers<LoginResult> login = new Answers<>();

    protected String text(int resId, Object... args) {
        return game.getString(resId, args);
    }

    protected String shownText(String idName) {
        View view = driver.find(idName);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected String topScreen() {
        return driver.top().getClass().getSimpleName();
    }

    /** The game's login call; agrees to the protocol screen when it comes first. */
    protected void openLogin() {
        game.sdk.login(login);
        driver.settle();
        if (topScreen().equals("IndexProtocolPortraitActivity")) {
            driver.tap("confirm");
        }
    }

    /** Logs in with an e-mail account on the account login screen. */
    protected void loginWithEmail(String email, String password) {
        openLogin();
        driver.tap("account_login");
        driver.type("edit_email", email);
        driver.type("edit_password", password);
        driver.tap("login");
    }

    /** What the game does with a login: its server checks the session (token), then onLoginRsp. */
    protected User confirmLogin() throws Exception {
        Answers<JSONObject> check = new Answers<>();
        game.sdk.secondVerification(login.result.getAccount().getTempToken(), "vx10001paysign", check);
        driver.settle();
        assertEquals(0, check.last());
        JSONObject content = check.result.getJSONObject("content");
        User user = new User();
        user.setUid(content.getString("user_id"));
        user.setName(content.getString("user_name"));
        user.setSessionId(content.getString("session_id"));
        game.sdk.onLoginRsp(user);
        driver.settle();
        return user;
    }
}
