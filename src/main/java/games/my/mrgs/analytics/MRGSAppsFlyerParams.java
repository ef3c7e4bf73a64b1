package games.my.mrgs.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSModuleParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AppsFlyer settings of the analytics module: its dev key and switches. They are kept as JSON,
 * in the form of the AppsFlyer element of MRGService.xml (its attributes), or given to
 * MRGService.service as module params.
 */
public final class MRGSAppsFlyerParams implements MRGSModuleParams {

    @NonNull
    private final JSONObject json;

    private MRGSAppsFlyerParams(@NonNull JSONObject json) {
        this.json = json;
    }

    /** Settings with only the dev key; the switches are off. */
    @NonNull
    public static MRGSAppsFlyerParams init(@NonNull String devKey) {
        try {
            return from(new JSONObject().put("devKey", devKey));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A missing key takes its default: no text, false, 0. */
    @NonNull
    public static MRGSAppsFlyerParams from(@NonNull JSONObject json) {
        try {
            return new MRGSAppsFlyerParams(new JSONObject(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @NonNull
    @Override
    public MRGSAppsFlyerParams copy() {
        return from(json);
    }

    @NonNull
    public String getDevKey() {
        return json.optString("devKey");
    }

    public boolean isDebuggable() {
        return json.optBoolean("debug");
    }

    /** The services' metrics are sent to AppsFlyer as events. */
    public boolean isForwardMetricsEnabled() {
        return json.optBoolean("forwardMetrics");
    }

    /** The purchases that the services' server validated are sent to AppsFlyer. */
    public boolean isForwardPaymentsEnabled() {
        return json.optBoolean("forwardPayments");
    }

    /** The push token goes to AppsFlyer, which measures uninstalls with it. */
    public boolean isUninstallMeasurementEnabled() {
        return json.optBoolean("uninstallMeasurement");
    }

    @Nullable
    public String getAppInviteOneLink() {
        return json.isNull("appInviteOneLink") ? null : json.optString("appInviteOneLink");
    }

    /** The device's id is AppsFlyer's customer user id instead of the user's. */
    public boolean shouldUseDeviceIdAsUserId() {
        return json.optBoolean("useDeviceIdAsUserId");
    }

    /** AppsFlyer waits for the user's id before it logs the session. */
    public boolean getWaitForCustomerUserIdEnabled() {
        return json.optBoolean("waitForCustomerUserId");
    }

    public boolean isUnifiedDeepLinkingEnabled() {
        return json.optBoolean("unifiedDeepLinking");
    }

    /** Seconds that AppsFlyer's start waits for the TCF consent; 0 does not wait. */
    public long getWaitForTCF() {
        return json.optLong("waitForTCF");
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSAppsFlyerParams" + json;
    }
}
