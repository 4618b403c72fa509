// Stand-in for the Facebook SDK's com.facebook.AccessToken (facebook-core). A stand-in token is
// "fb." + base64url(account) (no padding), where the account is what was typed into
// FacebookLoginStandInActivity; the stand-in server reads the account back from it.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
