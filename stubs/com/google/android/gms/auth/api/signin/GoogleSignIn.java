// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn
// (play-services-auth). The signed-in account comes back in the result of SignInStandInActivity and is
// remembered in the app's SharedPreferences until GoogleSignInClient.signOut().
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS = "google_sign_in_stand_in";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** A failed task with ApiException 12501 when the intent holds no account (cancelled or back). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = fromIntent(data);
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(SignInStandInActivity.EXTRA_ACCOUNT, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email,
                prefs.getBoolean(SignInStandInActivity.EXTRA_REQUEST_EMAIL, false),
                prefs.getBoolean(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, false));
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra(SignInStandInActivity.EXTRA_ACCOUNT);
        if (email == null || email.isEmpty()) {
            return null;
        }
        return new GoogleSignInAccount(email,
                data.getBooleanExtra(SignInStandInActivity.EXTRA_REQUEST_EMAIL, false),
                data.getBooleanExtra(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, false));
    }

    static void saveLastSignedInAccount(Context context, GoogleSignInAccount account) {
        prefs(context).edit()
                .putString(SignInStandInActivity.EXTRA_ACCOUNT, account.rawEmail())
                .putBoolean(SignInStandInActivity.EXTRA_REQUEST_EMAIL, account.hasEmail())
                .putBoolean(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, account.hasIdToken())
                .apply();
    }

    static void clearLastSignedInAccount(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
