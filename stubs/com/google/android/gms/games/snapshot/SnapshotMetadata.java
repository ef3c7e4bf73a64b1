// Stand-in for Play Games Services' saved-game metadata (parcelable, as the picker hands it back).
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A concrete class with a public constructor here, where the library's SnapshotMetadata is an
 * interface.
 */
public class SnapshotMetadata implements Parcelable {
    private final String uniqueName;
    private final String description;
    private final long playedTime;
    private final long progressValue;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, long playedTime, long progressValue, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.playedTime = playedTime;
        this.progressValue = progressValue;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getSnapshotId() {
        return "snapshot/" + uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    /**
     * Every snapshot reports this device's model here, unlike the library, which names the device
     * that wrote it.
     */
    public String getDeviceName() {
        return android.os.Build.MODEL;
    }

    /** A copy that stays readable once its buffer is closed. */
    public SnapshotMetadata freeze() {
        return new SnapshotMetadata(uniqueName, description, playedTime, progressValue, lastModifiedTimestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueName);
        out.writeString(description);
        out.writeLong(playedTime);
        out.writeLong(progressValue);
        out.writeLong(lastModifiedTimestamp);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
