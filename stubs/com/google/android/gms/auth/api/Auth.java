// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (play-services-auth): the entry
// point of the older sign-in API. GoogleSignInApi reads the same sign-in results as GoogleSignIn.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.Task;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            return new GoogleSignInResult(task.isSuccessful() ? task.getResult() : null);
        }
    };

    private Auth() {
    }
}
