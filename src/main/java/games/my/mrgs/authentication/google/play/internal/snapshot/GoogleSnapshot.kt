/*
 * Adapts a GMS snapshot to the library's snapshot interface by handing out wrappers for its
 * contents and metadata on request. Each getter reads the wrapped object at call time, so
 * reassigning original changes what later calls return.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot

import androidx.annotation.RestrictTo

import com.google.android.gms.games.snapshot.Snapshot

import games.my.mrgs.authentication.google.play.MRGSGpgSnapshot
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotContents
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata

/**
 * Wraps a GMS [Snapshot] as an [MRGSGpgSnapshot].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleSnapshot(
    var original: Snapshot
) : MRGSGpgSnapshot {

    /**
     * A new wrapper is built on every call, so repeated calls return distinct objects around the
     * same GMS data.
     */
    override fun getSnapshotContents(): MRGSGpgSnapshotContents {
        return GoogleSnapshotContents(original.snapshotContents)
    }

    override fun getMetadata(): MRGSGpgSnapshotMetadata {
        return GoogleSnapshotMetadata(original.metadata)
    }
}
