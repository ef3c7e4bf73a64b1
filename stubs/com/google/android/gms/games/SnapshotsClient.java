// Stand-in for Play Games Services v2's saved games client, over the in-memory game's saved games:
// a saved game is open until committed; there are no conflicts, since one device writes them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serves saved games from PlayGames.snapshots rather than from the service, and unlike the library
 * it never reports a conflict.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    /** An opened saved game, or the conflict of two versions of it. */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot snapshot : PlayGames.snapshots.values()) list.add(snapshot.getMetadata());
        list.sort(Comparator.comparing(SnapshotMetadata::getUniqueName));
        return PlayGames.signedInOr(new AnnotatedData<>(new SnapshotMetadataBuffer(list)));
    }

    /**
     * conflictPolicy is ignored here, unlike the library, which resolves conflicts by it.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        Snapshot saved = PlayGames.snapshots.get(fileName);
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new IllegalArgumentException("no saved game " + fileName));
        }
        Snapshot open = saved != null
                ? new Snapshot(new SnapshotContents(saved.getSnapshotContents().readFully()), saved.getMetadata())
                : new Snapshot(new SnapshotContents(new byte[0]), new SnapshotMetadata(fileName, "", -1, -1, 0));
        return PlayGames.signedInOr(new DataOrConflict<>(open));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = change.applyTo(snapshot.getMetadata());
        if (PlayGames.signedIn) {
            PlayGames.snapshots.put(metadata.getUniqueName(), new Snapshot(snapshot.getSnapshotContents(), metadata));
        }
        return PlayGames.signedInOr(metadata);
    }

    /**
     * Only the title reaches the intent; allowAddButton, allowDelete and maxSnapshots are ignored,
     * unlike the library.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return PlayGames.signedInOr(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title));
    }
}
