/*
 * Collects snapshot update values in a mutable builder, then fixes them in a read-only change
 * object exposed through the library's metadata-change interface. Callers pass the file name and
 * resolution policy to the builder constructor, chain optional setters, and call build. The
 * constructor reads every builder field once, so setter calls made after build do not alter a
 * change that has already been built. Optional values that were never set stay null.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot

import android.graphics.Bitmap

import androidx.annotation.RestrictTo

import games.my.mrgs.authentication.google.play.MRGSGpgResolutionPolicy
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadataChange

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleSnapshotMetadataChange(
    builder: Builder
) : MRGSGpgSnapshotMetadataChange() {

    class Builder(
        val fileName: String,
        val resolutionPolicy: MRGSGpgResolutionPolicy
    ) : MRGSGpgSnapshotMetadataChange.Builder() {

        /**
         * Null in any of these optional fields means its setter was never called, or, for content
         * only, that it was set to null.
         */
        var content: ByteArray? = null

        var coverImage: Bitmap? = null

        var description: String? = null

        var playedTimeMillis: Long? = null

        var progressValue: Long? = null

        override fun build(): MRGSGpgSnapshotMetadataChange {
            return GoogleSnapshotMetadataChange(this)
        }

        /**
         * Unlike the other setters this one accepts null, so it can clear content that was set
         * earlier.
         */
        override fun seContent(content: ByteArray?): MRGSGpgSnapshotMetadataChange.Builder {
            this.content = content
            return this
        }

        override fun setCoverImage(coverImage: Bitmap): MRGSGpgSnapshotMetadataChange.Builder {
            this.coverImage = coverImage
            return this
        }

        override fun setDescription(description: String): MRGSGpgSnapshotMetadataChange.Builder {
            this.description = description
            return this
        }

        override fun setPlayedTimeMillis(l: Long): MRGSGpgSnapshotMetadataChange.Builder {
            playedTimeMillis = l
            return this
        }

        override fun setProgressValue(l: Long): MRGSGpgSnapshotMetadataChange.Builder {
            progressValue = l
            return this
        }
    }

    /**
     * Each field is read from the builder while the constructor runs. The byte array and bitmap
     * keep the same references, so changes made to those objects later still show through this
     * change.
     */
    private val uniqueName: String = builder.fileName
    private val resolutionPolicy: MRGSGpgResolutionPolicy = builder.resolutionPolicy
    private val coverImage:  Bitmap? = builder.coverImage
    private val description: String? = builder.description
    private val playedTimeMillis: Long? = builder.playedTimeMillis
    private val progressValue: Long? = builder.progressValue
    private val content: ByteArray? = builder.content

    override fun getUniqueName(): String {
        return uniqueName
    }

    override fun getResolutionPolicy(): MRGSGpgResolutionPolicy {
        return resolutionPolicy
    }

    override fun getCoverImage(): Bitmap? {
        return coverImage
    }

    override fun getDescription(): String? {
        return description
    }

    override fun getPlayedTimeMillis(): Long? {
        return playedTimeMillis
    }

    override fun getProgressValue(): Long? {
        return progressValue
    }

    override fun getContent(): ByteArray? {
        return content
    }
}
