/*
 * Wraps the Play Games snapshot client so callers can list, open, write and pick saved games, and
 * turns each asynchronous Task result into an MRGS callback. Each public method gets a client for
 * the activity it is given and starts one call. It reports either a value or an MRGSError through
 * a BiConsumer or Consumer. When a failure is an ApiException, the error message includes its
 * status code. saveGame chains open and then commitAndClose; showSavedGames starts a proxy
 * activity with the picker intent and gets the pick back through a ResultReceiver.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

import androidx.annotation.RestrictTo
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.google.play.MRGSGpgResolutionPolicy
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesParams
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadataChange
import games.my.mrgs.authentication.google.play.internal.ui.MRGSGpgSavedGamesProxyActivity
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

/**
 * Holds no state of its own; every call asks PlayGames for a snapshot client bound to the activity
 * passed to that call.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleSnapshotsClient {

    /**
     * The client is fetched again on every call rather than cached, so each request uses the
     * caller's current activity.
     */
    private fun getClient(activity: Activity): SnapshotsClient {
        return PlayGames.getSnapshotsClient(activity)
    }

    // Maps the MRGS policy onto the Play Games resolution policy constant.
    private fun getSnapshotsPolicy(policy: MRGSGpgResolutionPolicy): Int {
        // Each of the three listed policies maps to its matching constant; any other policy value
        // falls back to most-recently-modified.
        return when (policy) {
            MRGSGpgResolutionPolicy.LAST_KNOWN_GOOD -> SnapshotsClient.RESOLUTION_POLICY_LAST_KNOWN_GOOD
            MRGSGpgResolutionPolicy.HIGHEST_PROGRESS -> SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS
            MRGSGpgResolutionPolicy.LONGEST_PLAYTIME -> SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME
            else -> SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED
        }
    }

    /**
     * Lists the metadata of every saved game, with forceReload passed straight to load to choose
     * between a fresh fetch and cached data.
     */
    fun loadAllSavedGames(activity: Activity, forceReload: Boolean, callback: BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError>) {
        getClient(activity)
            .load(forceReload)
            .addOnSuccessListener { data ->
                data.get().use { result ->
                    val metadataList = result?.map { GoogleSnapshotMetadata(it.freeze()) } ?: emptyList()
                    // On success the error slot is always null, even when no saves exist and the
                    // list is empty.
                    callback.accept(metadataList, null)
                }
            }
            .addOnFailureListener { exception ->
                val error = when (exception) {
                    is ApiException -> AuthErrors.apiError("ApiException code: ${exception.statusCode}. Message: ${exception.message}")
                    else -> AuthErrors.apiError("Task exception: ${exception.message}")
                }
                // On failure the caller gets an empty list, not null, together with the error.
                callback.accept(emptyList(), error)
            }
    }

    /**
     * Opens an existing saved game by name and hands it back wrapped as a GoogleSnapshot.
     */
    fun loadSavedGame(
        activity: Activity,
        fileName: String,
        conflictPolicy: MRGSGpgResolutionPolicy,
        callback: BiConsumer<GoogleSnapshot, MRGSError>
    ) {
        // createIfNotFound is false, so an unknown fileName ends in the failure listener and no
        // snapshot is created.
        getClient(activity)
            .open(fileName, false, getSnapshotsPolicy(conflictPolicy))
            .addOnSuccessListener { conflict ->
                if (conflict.isConflict) {
                    // A conflict that the chosen policy could not settle is reported as an error;
                    // no attempt is made to resolve it here.
                    callback.accept(null, AuthErrors.apiError("Couldn't load saved game because of conflicts"))
                    return@addOnSuccessListener
                }

                val snapshot = conflict.data
                if (snapshot != null) {
                    callback.accept(GoogleSnapshot(snapshot), null)
                } else {
                    // Covers a successful Task that still carries no snapshot, so the callback
                    // always receives either a snapshot or an error.
                    callback.accept(null, AuthErrors.apiError("Google returned success result with not data"))
                }
            }
            .addOnFailureListener { exception ->
                val error = when (exception) {
                    is ApiException -> AuthErrors.apiError("ApiException code: ${exception.statusCode}. Message: ${exception.message}")
                    else -> AuthErrors.apiError("Task exception: ${exception.message}")
                }
                callback.accept(null, error)
            }
    }

    /**
     * Opens or creates the named saved game, writes the new content and metadata, and then
     * commits; true is reported only after the commit succeeds.
     */
    fun saveGame(activity: Activity, change: MRGSGpgSnapshotMetadataChange, callback: BiConsumer<Boolean, MRGSError>) {
        val client = getClient(activity)

        // createIfNotFound is true, so saving under a new uniqueName creates that snapshot.
        client
            .open(change.uniqueName, true, getSnapshotsPolicy(change.resolutionPolicy))
            .addOnSuccessListener { conflict ->
                if (conflict.isConflict) {
                    callback.accept(false, AuthErrors.apiError("Couldn't load saved game because of conflicts"))
                    return@addOnSuccessListener
                }

                val snapshot = conflict.data
                if (snapshot == null) {
                    callback.accept(false, AuthErrors.apiError("Google returned success result with not data"))
                    return@addOnSuccessListener
                }

                // Null content leaves the snapshot's current bytes as they are; when content is
                // present it is written in full before the commit.
                change.content?.let {
                    snapshot.snapshotContents.writeBytes(it)
                }

                // Only the non-null fields of the change are set on the builder, so the fields
                // left out keep their stored values.
                val metadataChangeBuilder = SnapshotMetadataChange.Builder()
                change.coverImage?.let { metadataChangeBuilder.setCoverImage(it) }
                change.description?.let { metadataChangeBuilder.setDescription(it) }
                change.playedTimeMillis?.let { metadataChangeBuilder.setPlayedTimeMillis(it) }
                change.progressValue?.let { metadataChangeBuilder.setProgressValue(it) }

                // The commit runs only after the open succeeds, and its result, not the open's
                // result, decides whether true is reported.
                client.commitAndClose(snapshot, metadataChangeBuilder.build())
                    .addOnSuccessListener {
                        callback.accept(true, null)
                    }
                    .addOnFailureListener { exception ->
                        val error = when (exception) {
                            is ApiException -> AuthErrors.apiError("ApiException code: ${exception.statusCode}. Message: ${exception.message}")
                            else -> AuthErrors.apiError("Task exception: ${exception.message}")
                        }
                        callback.accept(false, error)
                    }
            }
            .addOnFailureListener { exception ->
                val error = when (exception) {
                    is ApiException -> AuthErrors.apiError("ApiException code: ${exception.statusCode}. Message: ${exception.message}")
                    else -> AuthErrors.apiError("Task exception: ${exception.message}")
                }
                // This listener handles a failed open; a failed commit is reported by the inner
                // listener above.
                callback.accept(false, error)
            }
    }

    /**
     * Shows the Play Games saved-game picker and reports cancel, a new-save request, a chosen
     * save's name, or an error.
     */
    fun showSavedGames(activity: Activity, params: MRGSGpgShowSavedGamesParams, callback: Consumer<MRGSGpgShowSavedGamesResult>) {
        val title = params.title
        val addButtonAllowed = params.isAddButtonAllowed
        val deleteAllowed = params.isDeleteAllowed
        val maxSnapshots = params.maxSnapshots

        getClient(activity)
            .getSelectSnapshotIntent(title, addButtonAllowed, deleteAllowed, maxSnapshots)
            .addOnSuccessListener { intent ->
                val handler = Handler(Looper.getMainLooper())
                // The proxy activity launches the picker intent and passes its result code and
                // data to this receiver.
                MRGSGpgSavedGamesProxyActivity.start(activity, intent, object : ResultReceiver(handler) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        // Cancellation is checked first, so a cancelled picker reports canceled
                        // even when no result bundle exists.
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.accept(ShowSavedGamesResult.canceled())
                            return
                        }

                        if (resultData == null) {
                            val error = AuthErrors.apiError("Result bundle is null")
                            callback.accept(ShowSavedGamesResult.error(error))
                            return
                        }

                        // The picker's result intent is expected in the bundle under the key
                        // "data".
                        val resultIntent = BundleCompat.getParcelable(
                            resultData,
                            "data",
                            Intent::class.java
                        )
                        if (resultIntent == null) {
                            val error = AuthErrors.apiError("Result intent is null")
                            callback.accept(ShowSavedGamesResult.error(error))
                            return
                        }

                        when {
                            // The new-save extra is checked before the metadata extra, so if both
                            // were present the result would be new.
                            resultIntent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW) -> {
                                callback.accept(ShowSavedGamesResult.new())
                            }
                            resultIntent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA) -> {
                                val metadata = IntentCompat.getParcelableExtra(
                                    resultIntent,
                                    SnapshotsClient.EXTRA_SNAPSHOT_METADATA,
                                    SnapshotMetadata::class.java
                                )
                                if (metadata != null) {
                                    // Only the unique name of the chosen snapshot reaches the
                                    // caller, not the full metadata.
                                    callback.accept(ShowSavedGamesResult.metadata(metadata.uniqueName))
                                } else {
                                    val error = AuthErrors.apiError("Metadata is null")
                                    callback.accept(ShowSavedGamesResult.error(error))
                                }
                            }
                            else -> {
                                // The result intent has neither extra, so neither a new save nor
                                // an existing save was picked.
                                val error = AuthErrors.apiError("Unknown result")
                                callback.accept(ShowSavedGamesResult.error(error))
                            }
                        }
                    }
                })
            }
            .addOnFailureListener { exception ->
                val error = when (exception) {
                    is ApiException -> AuthErrors.apiError("ApiException code: ${exception.statusCode}. Message: ${exception.message}")
                    else -> AuthErrors.apiError("Task exception: ${exception.message}")
                }
                // Reached when the picker intent itself cannot be obtained; no activity is started
                // in that case.
                callback.accept(ShowSavedGamesResult.error(error))
            }
    }
}
