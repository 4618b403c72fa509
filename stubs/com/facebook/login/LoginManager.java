// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (facebook-login). Login opens
// FacebookLoginStandInActivity for result (request code 64206); the CallbackManager the caller registered
// turns that result into a LoginResult whose AccessToken is "fb." + base64url(account), with a user id
// derived from the account, and makes it the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookLoginStandInActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Locale;

public class LoginManager {

    /** CallbackManagerImpl.RequestCodeOffset.Login */
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginStandInActivity.class);
        intent.putStringArrayListExtra(FacebookLoginStandInActivity.EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                String account = data == null ? null
                        : data.getStringExtra(FacebookLoginStandInActivity.EXTRA_ACCOUNT);
                if (resultCode != Activity.RESULT_OK || account == null || account.isEmpty()) {
                    callback.onError(new FacebookException("Login failed: no account in the result"));
                    return true;
                }
                AccessToken token = new AccessToken(
                        "fb." + Base64.getUrlEncoder().withoutPadding()
                                .encodeToString(account.getBytes(StandardCharsets.UTF_8)),
                        userIdOf(account));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** 16 digits, the same for the same account. */
    private static String userIdOf(String account) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
            String digits = new BigInteger(1, hash).mod(BigInteger.TEN.pow(15)).toString();
            return "1" + String.format(Locale.ROOT, "%15s", digits).replace(' ', '0');
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
