/*
 * Holds the SDK's start parameters in one private JSONObject and reads each setting from it on
 * demand, with nothing cached in fields. Both from and toJson copy by printing the JSON to text
 * and parsing it again, so changes the caller makes to the object it passed in or got back never
 * reach the stored settings. Text getters split into two kinds: the app's id and secret never
 * return null, and the optional texts return null when their key is missing. The switch getters
 * return false when their key is missing.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start parameters: the app's id and secret, its platform and switches. They are kept as
 * JSON, so from(toJson()) gives the same parameters.
 */
public final class MRGServiceParams {

    /**
     * These strings are the JSON keys that the getters read and that toJson hands back, so
     * renaming one changes the stored form and drops values that were saved under the old key.
     */
    private static final String APP_ID = "appId";
    private static final String APP_SECRET = "appSecret";
    private static final String PLATFORM = "platform";
    private static final String UTM_SOURCE = "utmSource";
    private static final String BILLING_SUBSTITUTION = "billingSubstitution";
    private static final String PUSH_ICON = "pushIcon";
    private static final String PUSH_ICON_LARGE = "pushIconLarge";
    private static final String DEBUGGABLE = "debug";
    private static final String TEST_DEVICE = "testDevice";
    private static final String CRASH_REPORTS = "crashReports";
    private static final String USER_ANONYMIZATION = "userAnonymization";
    private static final String AUTOMATIC_PAYMENT_TRACKING = "automaticPaymentTracking";
    private static final String DEFERRED_PUSH_START = "deferredPushStart";

    /**
     * Never handed out directly: from stores a fresh copy and toJson returns another one, so this
     * object can't be changed from outside.
     */
    @NonNull
    private final JSONObject json;

    private MRGServiceParams(@NonNull JSONObject json) {
        this.json = json;
    }

    /**
     * Reads the keys that toJson writes; a missing key takes its default (no text, false, ANDROID).
     */
    @NonNull
    public static MRGServiceParams from(@NonNull JSONObject json) {
        try {
            // Printing and parsing again makes a deep copy. The checked JSONException is rethrown
            // as an unchecked IllegalArgumentException, so callers don't need a try block.
            return new MRGServiceParams(new JSONObject(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @NonNull
    public MRGServiceParams copy() {
        return from(json);
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject(json.toString());
    }

    @Nullable
    private String text(String key) {
        // isNull is true both for a missing key and for a JSON null, so either case gives null
        // here instead of the empty text that optString would return.
        return json.isNull(key) ? null : json.optString(key);
    }

    @NonNull
    public String getAppId() {
        // optString gives empty text for a missing key, so this never returns null, even when the
        // app id was never set.
        return json.optString(APP_ID);
    }

    @NonNull
    public String getAppSecret() {
        return json.optString(APP_SECRET);
    }

    @NonNull
    public MRGSPlatform getPlatform() {
        // A missing key falls back to ANDROID's name. A stored name that matches no MRGSPlatform
        // constant makes valueOf throw IllegalArgumentException.
        return MRGSPlatform.valueOf(json.optString(PLATFORM, MRGSPlatform.ANDROID.name()));
    }

    @Nullable
    public String getUtmSource() {
        return text(UTM_SOURCE);
    }

    @Nullable
    public String getBillingSubstitution() {
        return text(BILLING_SUBSTITUTION);
    }

    @Nullable
    public String getPushIcon() {
        return text(PUSH_ICON);
    }

    @Nullable
    public String getPushIconLarge() {
        return text(PUSH_ICON_LARGE);
    }

    public boolean isDebuggable() {
        // optBoolean gives false for a missing key. It also accepts the text "true" or "false", so
        // {"debug":"true"} reads as true.
        return json.optBoolean(DEBUGGABLE);
    }

    public boolean isTestDevice() {
        return json.optBoolean(TEST_DEVICE);
    }

    public boolean isCrashReportEnabled() {
        return json.optBoolean(CRASH_REPORTS);
    }

    public boolean isUserAnonymizationEnabled() {
        return json.optBoolean(USER_ANONYMIZATION);
    }

    public boolean isAutomaticPaymentTracking() {
        return json.optBoolean(AUTOMATIC_PAYMENT_TRACKING);
    }

    public boolean isDeferredPushStart() {
        return json.optBoolean(DEFERRED_PUSH_START);
    }
}
