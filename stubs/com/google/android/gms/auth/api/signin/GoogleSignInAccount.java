// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
// (play-services-auth). The account is the e-mail address typed into SignInStandInActivity; the id is
// derived from it, and the ID token is "gsi." + base64url(e-mail) (no padding), which the stand-in server
// reads the e-mail back from. It also carries the scopes granted to it (GoogleSignIn.hasPermissions).
package com.google.android.gms.auth.api.signin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    private final boolean withEmail;
    private final boolean withIdToken;
    private final Set<String> grantedScopes;

    GoogleSignInAccount(String email, boolean withEmail, boolean withIdToken, Set<String> grantedScopes) {
        this.email = email;
        this.withEmail = withEmail;
        this.withIdToken = withIdToken;
        this.grantedScopes = grantedScopes;
    }

    /** Null unless the options asked for the e-mail (requestEmail). */
    public String getEmail() {
        return withEmail ? email : null;
    }

    /** 21 digits, the same for the same e-mail address. */
    public String getId() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            String digits = new BigInteger(1, hash).mod(BigInteger.TEN.pow(20)).toString();
            return "1" + String.format(Locale.ROOT, "%20s", digits).replace(' ', '0');
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The part of the e-mail address before the '@'. */
    public String getDisplayName() {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    /** Null unless the options asked for an ID token (requestIdToken). */
    public String getIdToken() {
        if (!withIdToken) {
            return null;
        }
        return "gsi." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(email.getBytes(StandardCharsets.UTF_8));
    }

    String rawEmail() {
        return email;
    }

    boolean hasEmail() {
        return withEmail;
    }

    boolean hasIdToken() {
        return withIdToken;
    }

    /** The URIs of the scopes granted to this account. */
    Set<String> grantedScopes() {
        return grantedScopes;
    }
}
