// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn
// (play-services-auth). The signed-in account comes back in the result of SignInStandInActivity and is
// remembered in the app's SharedPreferences until GoogleSignInClient.signOut(). Extra scopes (e.g. Play
// Games' games_lite) are granted on the same screen through requestPermissions and stay granted to that
// e-mail address across sign-outs, as a real grant does until access is revoked.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS = "google_sign_in_stand_in";
    private static final String GRANTED_SCOPES = "granted_scopes:";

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
                prefs.getBoolean(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, false),
                grantedScopes(context, email));
    }

    /** Whether the account was granted every one of the scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.grantedScopes().contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens SignInStandInActivity for result with the account filled in and the scopes listed; "Sign in"
     * there grants them (RESULT_OK), back refuses (RESULT_CANCELED).
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          Scope... scopes) {
        ArrayList<String> requested = new ArrayList<>();
        for (Scope scope : scopes) {
            requested.add(scope.getScopeUri());
        }
        Intent intent = new Intent(activity, SignInStandInActivity.class);
        intent.putExtra(SignInStandInActivity.EXTRA_ACCOUNT, account.rawEmail());
        intent.putStringArrayListExtra(SignInStandInActivity.EXTRA_REQUEST_SCOPES, requested);
        intent.putExtra(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, account.hasIdToken());
        intent.putExtra(SignInStandInActivity.EXTRA_REQUEST_EMAIL, account.hasEmail());
        activity.startActivityForResult(intent, requestCode);
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra(SignInStandInActivity.EXTRA_ACCOUNT);
        if (email == null || email.isEmpty()) {
            return null;
        }
        List<String> scopes = data.getStringArrayListExtra(SignInStandInActivity.EXTRA_GRANTED_SCOPES);
        return new GoogleSignInAccount(email,
                data.getBooleanExtra(SignInStandInActivity.EXTRA_REQUEST_EMAIL, false),
                data.getBooleanExtra(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, false),
                scopes == null ? new HashSet<String>() : new HashSet<>(scopes));
    }

    static void saveLastSignedInAccount(Context context, GoogleSignInAccount account) {
        prefs(context).edit()
                .putString(SignInStandInActivity.EXTRA_ACCOUNT, account.rawEmail())
                .putBoolean(SignInStandInActivity.EXTRA_REQUEST_EMAIL, account.hasEmail())
                .putBoolean(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, account.hasIdToken())
                .apply();
    }

    /** Forgets the signed-in account; the scopes granted to e-mail addresses stay. */
    static void clearLastSignedInAccount(Context context) {
        prefs(context).edit()
                .remove(SignInStandInActivity.EXTRA_ACCOUNT)
                .remove(SignInStandInActivity.EXTRA_REQUEST_EMAIL)
                .remove(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN)
                .apply();
    }

    static Set<String> grantedScopes(Context context, String email) {
        return new HashSet<>(prefs(context).getStringSet(scopesKey(email), new HashSet<String>()));
    }

    /** Adds scopes to those granted to the e-mail address; returns all of them. */
    static Set<String> grantScopes(Context context, String email, Collection<String> scopes) {
        Set<String> granted = grantedScopes(context, email);
        granted.addAll(scopes);
        prefs(context).edit().putStringSet(scopesKey(email), granted).apply();
        return granted;
    }

    private static String scopesKey(String email) {
        return GRANTED_SCOPES + email.toLowerCase(Locale.ROOT);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
