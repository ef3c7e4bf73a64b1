/*
 * Holds an immutable result whose status decides which optional field is filled. The constructor
 * is private, so only the four factories create instances: NEW and CANCELED carry neither field,
 * METADATA carries the unique name and FAILED carries the error.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ShowSavedGamesResult
private constructor(

    private val status: MRGSGpgShowSavedGamesResult.Status,
    private val uniqueName: String? = null,
    private val error: MRGSError? = null,
) : MRGSGpgShowSavedGamesResult {
    override fun getStatus() = status
    override fun getUniqueName() = uniqueName
    override fun getError() = error

    companion object {

        /**
         * JvmStatic lets Java call these factories directly on the class instead of through
         * Companion.
         */
        @JvmStatic
        fun new() = ShowSavedGamesResult(MRGSGpgShowSavedGamesResult.Status.NEW)

        @JvmStatic
        fun metadata(uniqueName: String) =
            ShowSavedGamesResult(MRGSGpgShowSavedGamesResult.Status.METADATA, uniqueName = uniqueName)

        @JvmStatic
        fun canceled() = ShowSavedGamesResult(MRGSGpgShowSavedGamesResult.Status.CANCELED)

        @JvmStatic
        fun error(error: MRGSError) = ShowSavedGamesResult(MRGSGpgShowSavedGamesResult.Status.FAILED, error = error)
    }

    override fun toString(): String {
        // Only non-null fields are appended, so metadata("slot1") prints its status followed by ",
        // uniqueName=slot1}" and canceled() prints the status alone.
        return "MRGSGpgShowSavedGamesResult{status=$status" +
            "${uniqueName?.let { ", uniqueName=$it" } ?: ""}" +
            "${error?.let { ", error=$it" } ?: ""}}"
    }
}
