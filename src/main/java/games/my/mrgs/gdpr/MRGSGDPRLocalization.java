/*
 * Holds the texts of one agreement localization in a JSONObject keyed by the J_ constants, and
 * reads each text back with optString, so a missing key yields an empty string instead of an
 * exception. Instances are built from a map, a JSON string, a JSONObject, or the nested Builder.
 * The Builder puts each nullable value under its key and then wraps its object. toJson returns the
 * object the constructor stored, not a rebuilt one.
 */
package games.my.mrgs.gdpr;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.utils.Preconditions;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MRGSGDPRLocalization {

    // These keys are shared by the getters, the Builder and any map or JSON passed in; a source
    // that uses other key names leaves the getters returning empty strings.
    public static final String J_LANGUAGE = "language";
    public static final String J_GDPR_TEXT = "gdpr_text";
    public static final String J_GDPR_HEADER = "gdpr_header";
    public static final String J_GDPR_ADVERTISING_TEXT = "gdpr_advertising_text";
    public static final String J_GDPR_ADVERTISING_CHECK_BOX = "gdpr_advertising_check_box";
    public static final String J_GDPR_PUBLISHER_UPDATE_TEXT = "gdpr_publisher_update_text";
    public static final String J_GDPR_SUBMIT_BUTTON = "gdpr_submit_button";
    public static final String J_GDPR_CONTINUE_BUTTON = "gdpr_continue_button";
    public static final String J_GDPR_UPDATE_HEADER = "gdpr_update_header";
    public static final String J_GDPR_UPDATE_TEXT = "gdpr_update_text";
    public static final String J_GDPR_UPDATE_CHECK_BOX = "gdpr_update_check_box";
    @SuppressWarnings("TYPE_MISUSE")
    private final JSONObject originalJson;

    // The map's keys must match the J_ constants for the getters to find the texts.
    public MRGSGDPRLocalization(@NonNull Map<String, String> values) {
        this(new JSONObject(values));
    }

    // Throws JSONException when src is not valid JSON object text; nothing here catches it.
    public MRGSGDPRLocalization(@NonNull String src) throws JSONException {
        this(new JSONObject(src));
    }

    // The other two constructors funnel into this one, so the null check on the source is made in
    // one place.
    public MRGSGDPRLocalization(@NonNull JSONObject src) {
        originalJson = Preconditions.checkNotNull(src, "Json cannot be null");
    }

    @NonNull
    public String getAdvertisingCheckBox() {
        return originalJson.optString(J_GDPR_ADVERTISING_CHECK_BOX);
    }

    @NonNull
    public String getAdvertisingText() {
        return originalJson.optString(J_GDPR_ADVERTISING_TEXT);
    }

    @NonNull
    public String getContinueButton() {
        return originalJson.optString(J_GDPR_CONTINUE_BUTTON);
    }

    @NonNull
    public String getHeader() {
        return originalJson.optString(J_GDPR_HEADER);
    }

    @NonNull
    public String getLanguage() {
        // Lower-cases with the device's default locale, so "EN" becomes "en"; a missing language
        // gives an empty string.
        return originalJson.optString(J_LANGUAGE).toLowerCase();
    }

    @NonNull
    public String getPublisherUpdateText() {
        return originalJson.optString(J_GDPR_PUBLISHER_UPDATE_TEXT);
    }

    @NonNull
    public String getSubmitButton() {
        return originalJson.optString(J_GDPR_SUBMIT_BUTTON);
    }

    @NonNull
    public String getText() {
        return originalJson.optString(J_GDPR_TEXT);
    }

    @NonNull
    public String getUpdateCheckBox() {
        return originalJson.optString(J_GDPR_UPDATE_CHECK_BOX);
    }

    @NonNull
    public String getUpdateText() {
        return originalJson.optString(J_GDPR_UPDATE_TEXT);
    }

    @NonNull
    public String getUpdatedHeader() {
        return originalJson.optString(J_GDPR_UPDATE_HEADER);
    }

    @NonNull
    public JSONObject toJson() {
        // Returns the stored object itself, so edits made by the caller show up in later getter
        // results.
        return originalJson;
    }

    public static final class Builder {
        /**
         * One object per Builder, filled in place by each setter; setting the same key twice keeps
         * the last value.
         */
        private final JSONObject json = new JSONObject();

        @NonNull
        public Builder setAdvertisingCheckBox(@Nullable String advertisingCheckBox) {
            putString(J_GDPR_ADVERTISING_CHECK_BOX, advertisingCheckBox);
            return this;
        }

        @NonNull
        public Builder setAdvertisingText(@Nullable String advertisingText) {
            putString(J_GDPR_ADVERTISING_TEXT, advertisingText);
            return this;
        }

        @NonNull
        public Builder setContinueButton(@Nullable String continueButton) {
            putString(J_GDPR_CONTINUE_BUTTON, continueButton);
            return this;
        }

        @NonNull
        public Builder setHeader(@Nullable String header) {
            putString(J_GDPR_HEADER, header);
            return this;
        }

        @NonNull
        public Builder setLanguage(@Nullable String language) {
            putString(J_LANGUAGE, language);
            return this;
        }

        @NonNull
        public Builder setPublisherUpdateText(@Nullable String publisherUpdateText) {
            putString(J_GDPR_PUBLISHER_UPDATE_TEXT, publisherUpdateText);
            return this;
        }

        @NonNull
        public Builder setSubmitButton(@Nullable String submitButton) {
            putString(J_GDPR_SUBMIT_BUTTON, submitButton);
            return this;
        }

        @NonNull
        public Builder setText(@Nullable String text) {
            putString(J_GDPR_TEXT, text);
            return this;
        }

        @NonNull
        public Builder setUpdateCheckBox(@Nullable String updateCheckBox) {
            putString(J_GDPR_UPDATE_CHECK_BOX, updateCheckBox);
            return this;
        }

        @NonNull
        public Builder setUpdateText(@Nullable String updateText) {
            putString(J_GDPR_UPDATE_TEXT, updateText);
            return this;
        }

        @NonNull
        public Builder setUpdatedHeader(@Nullable String updatedHeader) {
            putString(J_GDPR_UPDATE_HEADER, updatedHeader);
            return this;
        }

        @NonNull
        public MRGSGDPRLocalization build() {
            // Wraps the builder's own JSONObject without copying it here, so setters called after
            // build touch the same object.
            return new MRGSGDPRLocalization(json);
        }

        private void putString(@NonNull String name, @Nullable String value) {
            try {
                // JSONObject.put with a null value removes the name, so passing null to a setter
                // clears an earlier value instead of storing a null.
                json.put(name, value);
            } catch (JSONException e) {
                // On failure only the log records it; the builder carries on without that key and
                // the setter still returns this.
                Log.e(MRGSGDPR.TAG, "MRGSGDPRLocalization exception: " + e.getMessage(), e);
            }
        }
    }
}
