// Stand-in for Play Games' saved games: the committed snapshots are kept in memory for this process.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    static final int SNAPSHOT_NOT_FOUND = 26570;
    static final Map<String, Snapshot> committed = new HashMap<>();

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        Snapshot snapshot = committed.get(fileName);
        if (snapshot == null && !createIfNotFound) {
            return new Task<>(null, new ApiException(SNAPSHOT_NOT_FOUND, "no snapshot " + fileName));
        }
        try {
            byte[] data = snapshot == null ? new byte[0] : snapshot.getSnapshotContents().readFully();
            String description = snapshot == null ? "" : snapshot.getMetadata().getDescription();
            return new Task<>(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(fileName, description), new SnapshotContents(data))), null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        // An unset description is stored here as null; in Play Games a metadata change leaves
        // unset fields as they were.
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), metadataChange.getDescription());
        // Kept only in this process's map, whereas Play Games stores committed saves on its
        // servers.
        committed.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents()));
        return new Task<>(metadata, null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
