/*
 * Defines the options for the saved-games screen: title, whether adding and deleting are allowed,
 * and a snapshot limit. Instances are built only through the abstract Builder that newBuilder
 * returns. Its concrete type is ShowSavedGamesParams.Builder.
 */
package games.my.mrgs.authentication.google.play;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.google.play.internal.snapshot.ShowSavedGamesParams;

public abstract class MRGSGpgShowSavedGamesParams {

    /**
     * An int constant of -1 declared next to the int limit that getMaxSnapshots returns.
     */
    public static final int DISPLAY_LIMIT_NONE = -1;

    @NonNull
    public static Builder newBuilder() {
        return new ShowSavedGamesParams.Builder();
    }

    @NonNull
    public abstract String getTitle();

    public abstract boolean isAddButtonAllowed();

    public abstract boolean isDeleteAllowed();

    public abstract int getMaxSnapshots();

    public static abstract class Builder {

        @NonNull
        public abstract Builder setTitle(String title);

        @NonNull
        public abstract Builder setAddButtonAllowed(boolean flag);

        @NonNull
        public abstract Builder setDeleteAllowed(boolean flag);

        @NonNull
        public abstract Builder setMaxSnapshots(int max);

        @NonNull
        public abstract MRGSGpgShowSavedGamesParams build();
    }
}
