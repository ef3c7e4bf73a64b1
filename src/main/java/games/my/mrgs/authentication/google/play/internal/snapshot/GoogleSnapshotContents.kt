package games.my.mrgs.authentication.google.play.internal.snapshot

import androidx.annotation.RestrictTo

import com.google.android.gms.games.snapshot.SnapshotContents

import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotContents

import java.io.IOException

/**
 * Wraps GMS [SnapshotContents] as [MRGSGpgSnapshotContents].
 * @see [readFully]
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleSnapshotContents(
   var original: SnapshotContents
) : MRGSGpgSnapshotContents {

    /**
     * Blocking read of the whole snapshot contents.
     */
    @Throws(IOException::class)
    override fun readFully(): ByteArray {
        // IOException from the GMS read passes through unwrapped; nothing is cached here, so each
        // call reaches GMS again.
        return original.readFully()
    }
}
