// Stand-in for Play Games Services' saved-game metadata change: the fields a commit sets (null: kept).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Unlike the library, this stub has no getters and adds applyTo, which commitAndClose uses.
 */
public class SnapshotMetadataChange {
    final String description;
    final Long playedTimeMillis;
    final Long progressValue;
    final Bitmap coverImage;

    SnapshotMetadataChange(Builder builder) {
        description = builder.description;
        playedTimeMillis = builder.playedTimeMillis;
        progressValue = builder.progressValue;
        coverImage = builder.coverImage;
    }

    /** The metadata after this change, committed now. */
    public SnapshotMetadata applyTo(SnapshotMetadata old) {
        // The cover image is dropped here, so a committed snapshot never gets one.
        return new SnapshotMetadata(old.getUniqueName(), description != null ? description : old.getDescription(),
                playedTimeMillis != null ? playedTimeMillis : old.getPlayedTime(),
                progressValue != null ? progressValue : old.getProgressValue(), System.currentTimeMillis());
    }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Long progressValue;
        private Bitmap coverImage;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(this);
        }
    }
}
