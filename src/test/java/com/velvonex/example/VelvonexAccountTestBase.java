package com.velvonex.example;

import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.iapi.callback.LoginResult;

import org.json.JSONObject;
import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.junit.Assert.assertEquals;

/** Clears the SDK's process state for each test and plays the game's and the player's part of a login. */
public abstract class VelvonexAccountTestBase extends VelvonexTestBase {

    /** The SDK's singletons, which a new process starts without. */
    static final String[] SINGLETONS = {
            "com.velvonex.sdk.action.AccountAction", "com.velvonex.sdk.action.PayAction",
            "com.velvonex.sdk.action.ExitAction", "com.velvonex.sdk.facebooksocial.action.FacebookSocialAction",
            "com.velvonex.sdk.googlesocial.action.GoogleSocialAction", "com.velvonex.sdk.logic.AccountManager",
            "com.velvonex.sdk.logic.PayManager", "com.velvonex.sdk.event.EventObservable",
            "com.velvonex.sdk.observer.ObserverManager", "com.velvonex.sdk.utils.CacheUtil",
            "com.velvonex.sdk.db.EventDao", "com.velvonex.sdk.database.DbHelper",
            "com.velvonex.sdk.database.util.ObservableHelper", "com.velvonex.sdk.database.DaoHelper",
            "com.velvonex.sdk.common.DeviceInfo", "com.velvonex.sdk.common.SdkInfo",
            "com.velvonex.sdk.configuration.CoreConfig", "com.velvonex.sdk.configuration.ActionClassConfiguration",
            "com.velvonex.sdk.configuration.LoginClsConfiguration", "com.velvonex.sdk.configuration.PayConfiguration",
            "com.velvonex.sdk.configuration.InternationalConfig", "com.velvonex.sdk.utils.SPUtil"
    };

    /** What a new app process starts without: the SDK's singletons and the Facebook session. */
    static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        LoginManager.getInstance().logOut();
    }

    @Before
    public void resetProcess() throws Exception {
        resetSingletons();
    }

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
