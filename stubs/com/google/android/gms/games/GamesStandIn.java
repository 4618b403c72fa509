// Not a real Play Games class: the stand-in achievements store behind AchievementsClient. Unlocked
// achievements and incremented steps are kept in memory per player id (GoogleSignInAccount.getId()) for
// the life of the process; the tests read them here.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GamesStandIn {

    private static final Map<String, Set<String>> unlocked = new HashMap<>();
    private static final Map<String, Map<String, Integer>> steps = new HashMap<>();

    private GamesStandIn() {
    }

    static synchronized void unlock(String playerId, String achievementId) {
        Set<String> ids = unlocked.get(playerId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            unlocked.put(playerId, ids);
        }
        ids.add(achievementId);
    }

    static synchronized void increment(String playerId, String achievementId, int numSteps) {
        Map<String, Integer> playerSteps = steps.get(playerId);
        if (playerSteps == null) {
            playerSteps = new LinkedHashMap<>();
            steps.put(playerId, playerSteps);
        }
        Integer current = playerSteps.get(achievementId);
        playerSteps.put(achievementId, (current == null ? 0 : current) + numSteps);
    }

    /** Test hook: whether the player unlocked the achievement. */
    public static synchronized boolean isUnlocked(String playerId, String achievementId) {
        Set<String> ids = unlocked.get(playerId);
        return ids != null && ids.contains(achievementId);
    }

    /** Test hook: the steps the player was incremented by for the achievement, 0 when none. */
    public static synchronized int getSteps(String playerId, String achievementId) {
        Map<String, Integer> playerSteps = steps.get(playerId);
        Integer count = playerSteps == null ? null : playerSteps.get(achievementId);
        return count == null ? 0 : count;
    }

    /** The player's achievements as lines "id: unlocked" / "id: N steps", in the order first reached. */
    static synchronized List<String> describe(String playerId) {
        List<String> lines = new ArrayList<>();
        Set<String> ids = unlocked.get(playerId);
        if (ids != null) {
            for (String id : ids) {
                lines.add(id + ": unlocked");
            }
        }
        Map<String, Integer> playerSteps = steps.get(playerId);
        if (playerSteps != null) {
            for (Map.Entry<String, Integer> entry : playerSteps.entrySet()) {
                lines.add(entry.getKey() + ": " + entry.getValue() + " steps");
            }
        }
        return lines;
    }

    /** Test hook: forgets every player's achievements. */
    public static synchronized void reset() {
        unlocked.clear();
        steps.clear();
    }
}
