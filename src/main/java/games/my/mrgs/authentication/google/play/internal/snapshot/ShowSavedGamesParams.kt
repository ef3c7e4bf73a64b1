/*
 * The builder collects options for the saved-games screen in mutable fields with defaults, and
 * build() hands the builder to the constructor, which copies and normalizes the values into
 * private read-only fields read through the overridden getters. A null title becomes an empty
 * string and any non-positive snapshot limit becomes -1. Each setter returns the same builder so
 * calls can be chained.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot

import androidx.annotation.RestrictTo

import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesParams

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ShowSavedGamesParams(builder: Builder) : MRGSGpgShowSavedGamesParams() {

    private val title: String = builder.title.orEmpty()
    private val isAddButtonAllowed: Boolean = builder.addButtonAllowed
    private val isDeleteAllowed: Boolean = builder.deleteAllowed
    /**
     * Only positive limits are kept: setMaxSnapshots(3) gives 3, while 0 or -5 give -1.
     */
    private val maxSnapshots: Int = if (builder.maxSnapshots > 0) builder.maxSnapshots else -1

    override fun getTitle() = title
    override fun isAddButtonAllowed() = isAddButtonAllowed
    override fun isDeleteAllowed() = isDeleteAllowed
    override fun getMaxSnapshots() = maxSnapshots

    override fun toString(): String {
        return "MRGSGpgShowSavedGamesParams(" +
            "title='$title', " +
            "addButtonAllowed=$isAddButtonAllowed, " +
            "deleteAllowed=$isDeleteAllowed, " +
            "maxSnapshots=$maxSnapshots)"
    }

    internal class Builder : MRGSGpgShowSavedGamesParams.Builder() {

        var title: String? = null
        /**
         * Defaults allow both the add and delete buttons, and the -1 limit matches what the
         * constructor stores for non-positive input.
         */
        var addButtonAllowed = true
        var deleteAllowed = true
        var maxSnapshots = -1

        override fun setTitle(title: String?): MRGSGpgShowSavedGamesParams.Builder {
            this.title = title
            return this
        }

        override fun setAddButtonAllowed(addButtonAllowed: Boolean): MRGSGpgShowSavedGamesParams.Builder {
            this.addButtonAllowed = addButtonAllowed
            return this
        }

        override fun setDeleteAllowed(deleteAllowed: Boolean): MRGSGpgShowSavedGamesParams.Builder {
            this.deleteAllowed = deleteAllowed
            return this
        }

        override fun setMaxSnapshots(maxSnapshots: Int): MRGSGpgShowSavedGamesParams.Builder {
            this.maxSnapshots = maxSnapshots
            return this
        }

        /**
         * Each call copies the current values into a new instance, so setter calls made later do
         * not change objects already built.
         */
        override fun build(): MRGSGpgShowSavedGamesParams {
            return ShowSavedGamesParams(this)
        }
    }
}
