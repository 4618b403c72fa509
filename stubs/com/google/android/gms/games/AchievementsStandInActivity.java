// Stand-in for the Play Games achievements screen that AchievementsClient.getAchievementsIntent() opens.
// Not a real Play Games class. It lists the player's achievements from GamesStandIn, one text line each
// ("id: unlocked", "id: N steps"), or "No achievements yet". Back closes it (RESULT_CANCELED). Must be
// declared in the app's manifest.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AchievementsStandInActivity extends Activity {

    static final String EXTRA_PLAYER_ID = "games_player_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Achievements");
        root.addView(title);

        List<String> lines = GamesStandIn.describe(getIntent().getStringExtra(EXTRA_PLAYER_ID));
        if (lines.isEmpty()) {
            TextView none = new TextView(this);
            none.setText("No achievements yet");
            root.addView(none);
        }
        for (String line : lines) {
            TextView item = new TextView(this);
            item.setText(line);
            root.addView(item);
        }

        setContentView(root);
    }
}
