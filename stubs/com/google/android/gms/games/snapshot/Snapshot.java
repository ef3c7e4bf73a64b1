// Stand-in for Play Games Services' saved game: its contents and metadata.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    public Snapshot(SnapshotContents contents, SnapshotMetadata metadata) {
        this.contents = contents;
        this.metadata = metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
