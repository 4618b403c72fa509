// Stand-in for the Facebook SDK's com.facebook.Profile (facebook-core): the public profile of the user
// logged in. The stand-in LoginManager sets it on login (id = the token's user id, name = the account
// typed into FacebookLoginStandInActivity, without the part from '@' of an e-mail address) and clears it
// on logout.
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
