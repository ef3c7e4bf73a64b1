/*
 * Carries the settings needed to show the consent page between Android components as a Parcelable.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them, so any
 * added or reordered field must change both together. The nested Localization travels as its own
 * Parcelable.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ShowOptions(
    val projectId: String,
    val fileName: String,
    val publisher: String,
    val backgroundColor: Int,
    val isExternalLinksInWebViewAllowed: Boolean,
    val host: String? = null,
    val localization: Localization? = null
) : Parcelable {

    /**
     * The first three strings must be non-null, or checkNotNull throws IllegalStateException. host
     * may be null. The boolean travels as a byte, where any non-zero value reads as true.
     */
    constructor(parcel: Parcel) : this(
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readParcelable(Localization::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(fileName)
        parcel.writeString(publisher)
        parcel.writeInt(backgroundColor)
        parcel.writeByte(if (isExternalLinksInWebViewAllowed) 1 else 0)
        parcel.writeString(host)
        // Localization may be null. It is read back with Localization's class loader.
        parcel.writeParcelable(localization, flags)
    }

    /**
     * host is printed as 'null' when absent. Localization does not override toString, so it prints
     * as an object reference rather than its text.
     */
    override fun toString(): String {
        return "ShowOptions(projectId='$projectId', " +
                "fileName='$fileName', " +
                "publisher='$publisher', " +
                "host='$host', " +
                "backgroundColor=$backgroundColor, " +
                "isExternalLinksInWebViewAllowed=$isExternalLinksInWebViewAllowed, " +
                "localization=$localization)"
    }

    companion object CREATOR : Parcelable.Creator<ShowOptions> {
        override fun createFromParcel(parcel: Parcel): ShowOptions {
            return ShowOptions(parcel)
        }

        override fun newArray(size: Int): Array<ShowOptions?> {
            return arrayOfNulls(size)
        }
    }
}
