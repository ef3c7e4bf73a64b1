/*
 * Describes a pending update to a saved game. Only the unique name and the resolution policy are
 * mandatory, and both are fixed when newBuilder creates the concrete
 * GoogleSnapshotMetadataChange.Builder. All other fields are optional and stay null unless their
 * builder setter is called. saveGame consumes the built object.
 */
package games.my.mrgs.authentication.google.play;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.google.play.internal.snapshot.GoogleSnapshotMetadataChange;

public abstract class MRGSGpgSnapshotMetadataChange {

    /**
     * Unique name and resolution policy are required up front, so a change can never be built
     * without them.
     */
    @NonNull
    public static Builder newBuilder(@NonNull final String uniqueName,
                                     @NonNull final MRGSGpgResolutionPolicy resolutionPolicy) {
        return new GoogleSnapshotMetadataChange.Builder(uniqueName, resolutionPolicy);
    }

    @NonNull
    public abstract String getUniqueName();

    @Nullable
    public abstract String getDescription();

    /**
     * The getters return boxed Long values, so an unset played time or progress value can be told
     * apart from zero by being null.
     */
    @Nullable
    public abstract Long getPlayedTimeMillis();

    @Nullable
    public abstract Long getProgressValue();

    @Nullable
    public abstract byte[] getContent();

    @Nullable
    public abstract Bitmap getCoverImage();

    @NonNull
    public abstract MRGSGpgResolutionPolicy getResolutionPolicy();

    public static abstract class Builder {

        @NonNull
        public abstract Builder setPlayedTimeMillis(long playedTimeMillis);

        @NonNull
        public abstract Builder setDescription(@NonNull String description);

        @NonNull
        public abstract Builder setProgressValue(long progressValue);

        /**
         * The content bytes may be null here, unlike description and cover image, whose setters
         * are marked non-null.
         */
        @NonNull
        public abstract Builder seContent(byte[] content);

        @NonNull
        public abstract Builder setCoverImage(@NonNull Bitmap coverImage);

        @NonNull
        public abstract MRGSGpgSnapshotMetadataChange build();
    }
}
