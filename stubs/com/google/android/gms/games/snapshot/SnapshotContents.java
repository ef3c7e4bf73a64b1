// Stand-in for Play Games Services' saved-game contents: bytes in memory.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] bytes;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}
