/*
 * Exposes GMS snapshot metadata through the library's metadata interface by forwarding each getter
 * straight to the wrapped object, with no caching or conversion. Values therefore reflect whatever
 * the GMS object reports at call time.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot

import androidx.annotation.RestrictTo

import com.google.android.gms.games.snapshot.SnapshotMetadata

import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleSnapshotMetadata(
    val original: SnapshotMetadata
) : MRGSGpgSnapshotMetadata {

    override fun getSnapshotId(): String {
        return original.snapshotId
    }

    override fun getUniqueName(): String {
        return original.uniqueName
    }

    /**
     * This is the only getter here that may return null; the other strings are declared non-null.
     */
    override fun getDeviceName(): String? {
        return original.deviceName
    }

    override fun getLastModifiedTimestamp(): Long {
        return original.lastModifiedTimestamp
    }

    override fun getPlayedTime(): Long {
        return original.playedTime
    }

    override fun getProgressValue(): Long {
        return original.progressValue
    }

    override fun getDescription(): String {
        return original.description
    }

    /**
     * The text names the interface rather than this class and embeds the GMS object's own string
     * form.
     */
    override fun toString(): String {
        return "MRGSGpgSnapshotMetadata(metadata=$original)"
    }
}
