/*
 * Records whether purchases reach the core, either through billing or through a manual addPurchase
 * call, and turns that into advice. The recommendation text is empty once either flag is set;
 * otherwise it asks for manual purchase reporting.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CoreDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGService (core)";

    /**
     * Both flags only ever go from false to true; nothing here resets them.
     */
    private boolean isAddPurchaseCalled;
    private boolean isBillingEnabled;

    private CoreDiagnostic() {
    }

    public void addPurchase() {
        isAddPurchaseCalled = true;
    }

    public void billingEnabled() {
        isBillingEnabled = true;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        // Always empty for this module.
        return "";
    }

    @NonNull
    @Override
    public String getRecommendations() {
        String recommendations = "";

        if (isBillingEnabled || isAddPurchaseCalled) {
            return recommendations;
        }

        recommendations += "If You are not using MRGS Billing API, please provide purchase info with method MRGSMetrics#addPurchase(MRGSPurchaseEvent).\n";

        return recommendations;
    }
}
