// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient
// (play-services-auth): its sign-in intent opens SignInStandInActivity, where an account is typed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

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

    public Task<Void> signOut() {
        GoogleSignIn.clearLastSignedInAccount(context);
        return Tasks.forResult(null);
    }
}
