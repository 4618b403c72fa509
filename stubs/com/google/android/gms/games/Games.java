// Stand-in for Google Play Games' com.google.android.gms.games.Games (play-services-games, the v1 entry
// class). There is no Play Games service here: achievements are kept in memory by GamesStandIn, per
// player (the signed-in account's id).
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games {

    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return new AchievementsClient(context, account.getId());
    }
}
