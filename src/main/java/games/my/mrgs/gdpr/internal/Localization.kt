/*
 * Holds a JSON object of consent-screen strings, copying each field out once at construction.
 * optString turns a missing key into an empty string rather than throwing. Parceling writes the
 * JSON as one string and re-parses it on read, so the JSON object is the only state that crosses
 * the parcel.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RestrictTo
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Localization(
    val json: JSONObject
) : Parcelable {

    /**
     * Lowercased so that the Korean check in HtmlPageBuilder matches "ko" whatever the source
     * casing.
     */
    val language = json.optString("language").lowercase()
    val header: String = json.optString("gdpr_header")
    val updatedHeader: String = json.optString("gdpr_update_header")
    val text: String = json.optString("gdpr_text")
    val updateText: String = json.optString("gdpr_update_text")
    val updateCheckBox: String = json.optString("gdpr_update_check_box")
    val advertisingText: String = json.optString("gdpr_advertising_text")
    val advertisingCheckBox: String = json.optString("gdpr_advertising_check_box")
    val submitButton: String = json.optString("gdpr_submit_button")
    val continueButton: String = json.optString("gdpr_continue_button")
    val publisherUpdateText: String = json.optString("gdpr_publisher_update_text")

    /**
     * checkNotNull throws IllegalStateException when the parcel holds a null string. Malformed
     * JSON makes JSONObject throw JSONException.
     */
    constructor(parcel: Parcel) : this(JSONObject(checkNotNull(parcel.readString())))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
    }

    companion object CREATOR : Parcelable.Creator<Localization> {
        override fun createFromParcel(parcel: Parcel): Localization {
            return Localization(parcel)
        }

        override fun newArray(size: Int): Array<Localization?> {
            return arrayOfNulls(size)
        }
    }
}
