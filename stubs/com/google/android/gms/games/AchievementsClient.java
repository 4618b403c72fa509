// Stand-in for Google Play Games' com.google.android.gms.games.AchievementsClient (play-services-games):
// the achievements of one signed-in player, kept in memory by GamesStandIn. The achievements screen is
// AchievementsStandInActivity.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    private final Context context;
    private final String playerId;

    AchievementsClient(Context context, String playerId) {
        this.context = context;
        this.playerId = playerId;
    }

    public void unlock(String id) {
        GamesStandIn.unlock(playerId, id);
    }

    /** Adds numSteps to the player's steps of the achievement; fewer than 1 step changes nothing. */
    public void increment(String id, int numSteps) {
        if (numSteps > 0) {
            GamesStandIn.increment(playerId, id, numSteps);
        }
    }

    /** An intent for the screen listing this player's achievements. */
    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent(context, AchievementsStandInActivity.class);
        intent.putExtra(AchievementsStandInActivity.EXTRA_PLAYER_ID, playerId);
        return Tasks.forResult(intent);
    }
}
