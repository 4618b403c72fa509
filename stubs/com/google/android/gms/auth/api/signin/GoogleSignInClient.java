// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient
// (play-services-auth): its sign-in intent opens SignInStandInActivity, where an account is typed in;
// silentSignIn gives back the account signed in last, if any.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /** CommonStatusCodes.SIGN_IN_REQUIRED */
    private static final int SIGN_IN_REQUIRED = 4;

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInStandInActivity.class);
        intent.putExtra(SignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, options.idTokenRequested);
        intent.putExtra(SignInStandInActivity.EXTRA_REQUEST_EMAIL, options.emailRequested);
        return intent;
    }

    /** The account signed in last, or a failed task (ApiException 4) when there is none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clearLastSignedInAccount(context);
        return Tasks.forResult(null);
    }
}
