// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi
// (play-services-auth), reached through Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    /** The result held by a sign-in screen's result data; null when there is no data. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
