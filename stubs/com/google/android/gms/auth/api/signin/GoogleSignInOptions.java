// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions
// (play-services-auth): what a sign-in asks for (an ID token, the e-mail address).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String serverClientId;
    final boolean idTokenRequested;
    final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean idTokenRequested, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean idTokenRequested;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            idTokenRequested = options.idTokenRequested;
            emailRequested = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            this.idTokenRequested = true;
            return this;
        }

        /** The basic profile (display name) is part of every stand-in account, as of DEFAULT_SIGN_IN. */
        public Builder requestProfile() {
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idTokenRequested, emailRequested);
        }
    }
}
