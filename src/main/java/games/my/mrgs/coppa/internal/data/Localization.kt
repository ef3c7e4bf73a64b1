/*
 * Holds one language's COPPA dialog texts, read from a JSON object. The source JSON is kept, so
 * parceling writes it as a single string. Unparceling parses that string again through the same
 * JSON constructor, so both paths give identical fields.
 */
package games.my.mrgs.coppa.internal.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RestrictTo

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Localization : Parcelable{

    val language: String
    val description: String
    val birthdayTitle: String
    val birthdayBody: String
    val birthdayBtnPositive: String
    val birthdayBtnNegative: String
    val checkTitle: String
    val checkBody: String
    val checkChangeEmail: String
    val checkSendEmailAgain: String
    val checkBtn: String
    val emailTitle: String
    val emailBody: String
    val emailInputHint: String
    val emailBtnSubmit: String
    val emailBtnBack: String
    val restrictTitle: String
    val restrictBody: String
    val restrictBtnBack: String

    /**
     * Kept whole so writeToParcel reproduces the input exactly, including keys this class does not
     * read.
     */
    private val json: JSONObject

    constructor(json: JSONObject) {
        this.json = json
        // A missing key gives an empty string rather than null. The language is lowercased, so
        // "PTBR" becomes "ptbr".
        this.language = json.optString("language", "").lowercase()
        this.description = json.optString("description", "")
        this.birthdayTitle = json.optString("birthday_title", "")
        this.birthdayBody = json.optString("birthday_body", "")
        this.birthdayBtnPositive = json.optString("birthday_btn_positive", "")
        this.birthdayBtnNegative = json.optString("birthday_btn_negative", "")
        this.checkTitle = json.optString("check_title", "")
        this.checkBody = json.optString("check_body", "")
        this.checkChangeEmail = json.optString("check_change_email", "")
        this.checkSendEmailAgain = json.optString("check_send_email_again", "")
        this.checkBtn = json.optString("check_btn", "")
        this.emailTitle = json.optString("email_title", "")
        this.emailBody = json.optString("email_body", "")
        this.emailInputHint = json.optString("email_input_hint", "")
        this.emailBtnSubmit = json.optString("email_btn_submit", "")
        this.emailBtnBack = json.optString("email_btn_back", "")
        this.restrictTitle = json.optString("restrict_title", "")
        this.restrictBody = json.optString("restrict_body", "")
        this.restrictBtnBack = json.optString("restrict_btn_back", "")
    }

    /**
     * checkNotNull throws IllegalStateException on a null string. A malformed string makes
     * JSONObject throw JSONException.
     */
    constructor(parcel: Parcel) : this(JSONObject(checkNotNull(parcel.readString())))

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // flags are ignored, and the whole object travels as one JSON string.
        dest.writeString(this.json.toString())
    }

    /**
     * A companion named CREATOR becomes a static CREATOR field on Localization, which is the field
     * Android's Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<Localization> {
        override fun createFromParcel(parcel: Parcel): Localization = Localization(parcel)

        override fun newArray(size: Int): Array<Localization?> = arrayOfNulls(size)
    }
}
