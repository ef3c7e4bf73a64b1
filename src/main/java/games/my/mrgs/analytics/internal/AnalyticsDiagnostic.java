/*
 * Records the analytics module's state for the integration report. The package's setup code flips
 * its flags as it goes: the step methods set each flag to true and never back to false, so a flag
 * shows whether that step ever happened. getIntegrationResult prints the flags as a tab-indented
 * block. getSettingsInfo prints the settings, or an empty marker when none were given.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

/**
 * The analytics module's part of the integration check: its settings, and how far AppsFlyer came.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AnalyticsDiagnostic extends DiagnosticInfo {

    /**
     * Prefixes both reports, so the module's lines can be told apart from those of other modules.
     */
    private static final String TAG = "MRGSAnalytics";

    @Nullable
    private MRGSAppsFlyerParams params;
    private boolean isEnabled;
    private boolean isInitialized;
    private boolean isStarted;
    private boolean isForwardPaymentsEnabled;
    private boolean isForwardMetricsEnabled;

    private AnalyticsDiagnostic() {
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        return TAG + "{"
                + "\n\tisEnabled: " + isEnabled
                + "\n\tisInitialized: " + isInitialized
                + "\n\tisStarted: " + isStarted
                + "\n\tforwardPayments: " + isForwardPaymentsEnabled
                + "\n\tforwardMetrics: " + isForwardMetricsEnabled
                + "\n}";
    }

    @NonNull
    @Override
    public String getSettingsInfo() {
        // With settings present this shows MRGSAppsFlyerParams.toString, which is the class name
        // followed by the raw JSON.
        return params != null ? params.toString() : TAG + "{ empty }";
    }

    @Override
    public boolean hasSettings() {
        // Depends only on whether setParams was given settings, so passing null later makes this
        // false again.
        return params != null;
    }

    void setParams(@Nullable MRGSAppsFlyerParams params) {
        this.params = params;
    }

    /**
     * Unlike the step methods below, this one can set its flag either way.
     */
    void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Once set, this flag and the ones below stay true for the life of this object.
     */
    void initialized() {
        isInitialized = true;
    }

    void start() {
        isStarted = true;
    }

    void forwardPaymentsEnabled() {
        isForwardPaymentsEnabled = true;
    }

    void forwardMetricsEnabled() {
        isForwardMetricsEnabled = true;
    }
}
