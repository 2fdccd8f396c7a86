// Stand-in for the Play Games client; the game service is not rebuilt here.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    public Task<Void> setViewForPopups(View viewForPopups) {
        return new Task<>(null, null);
    }
}
