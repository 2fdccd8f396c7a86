// Stand-in for Play Games' achievements: the unlocked IDs are kept in memory for this process, and
// the achievements screen's intent lists them in the extra "unlocked".
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    static final Set<String> unlocked = new LinkedHashSet<>();

    public void unlock(String id) {
        unlocked.add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        return new Task<>(intent.putExtra("unlocked", unlocked.toArray(new String[0])), null);
    }
}
