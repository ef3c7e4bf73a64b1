// Stand-in for Play Games Services' saved-game metadata buffer: the saved games' metadata.
package com.google.android.gms.games.snapshot;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * close does nothing here, unlike the library's buffer, which releases its data.
 */
public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata>, Closeable {
    private final List<SnapshotMetadata> metadata;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> metadata) {
        this.metadata = new ArrayList<>(metadata);
    }

    public int getCount() {
        return metadata.size();
    }

    public SnapshotMetadata get(int position) {
        return metadata.get(position);
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return metadata.iterator();
    }

    @Override
    public void close() {
    }
}
