// Stand-in for Play Games' leaderboards: each leaderboard's best score is kept in memory for this
// process, and the leaderboards screen's intent carries them, one extra a leaderboard ID.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    static final Map<String, Long> bestScores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        for (Map.Entry<String, Long> best : bestScores.entrySet()) {
            intent.putExtra(best.getKey(), (long) best.getValue());
        }
        return new Task<>(intent, null);
    }
}
