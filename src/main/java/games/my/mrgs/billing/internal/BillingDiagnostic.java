/*
 * Records whether the billing API's product-loading, purchase and restore entry points have been
 * used, and turns that into diagnostic text for the integration report. Callers set the three
 * flags through loadProducts, buyProduct and restoreTransactions. getIntegrationResult prints the
 * flags, and getRecommendations asks for each call not yet made. getSettingsInfo and hasSettings
 * report the optional Samsung billing params given through setParams. The flags only ever go from
 * false to true, so the report reflects any call made since the object was created.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.billing.MRGSSamsungBillingParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BillingDiagnostic extends DiagnosticInfo {

    private final static String TAG = "MRGSBilling";

    private boolean isLoadProductsCalled;
    private boolean isBuyProductCalled;
    private boolean isRestoreTransactionsCalled;

    @Nullable
    private MRGSSamsungBillingParams params;

    private BillingDiagnostic(){}

    public void setParams(@Nullable MRGSSamsungBillingParams params) {
        this.params = params;
    }

    @Override
    @NonNull
    public String getIntegrationResult() {
        // isEnabled is printed as a constant true; only the three flags vary.
        return "MRGSBilling" + "{\n"
                + "\tisEnabled: " + "true" + "\n"
                + "\tisLoadProductsCalled: " + isLoadProductsCalled + "\n"
                + "\tisBuyProductCalled: " + isBuyProductCalled + "\n"
                + "\tisRestoreTransactionsCalled: " + isRestoreTransactionsCalled + "\n" + "}";
    }

    @Override
    @NonNull
    public String getRecommendations() {
        // Each method never called adds its own hint line; with all three called the result is the
        // empty string.
        String recommendations = "";

        if (!isLoadProductsCalled) {
            recommendations += "If You are using MRGS Billing API, please call requestProductsInfo() method to load information about bank products.\n";
        }

        if (!isBuyProductCalled) {
            recommendations += "If You are using MRGS Billing API, please call buyItem (or purchaseProduct() in Unity) method to make a purchase.\n";
        }

        if (!isRestoreTransactionsCalled) {
            recommendations += "If You are using MRGS Billing API, please call restoreTransaction (or restorePurchase in Unity) method to restore uncompleted billing transactions on application start.\n";
        }

        return recommendations;
    }

    @Override
    @NonNull
    public String getSettingsInfo() {
        if (params != null) {
            return params.toString();
        } else {
            return "";
        }
    }

    @Override
    public boolean hasSettings() {
        return params != null;
    }

    public void loadProducts() {
        isLoadProductsCalled = true;
    }

    public void buyProduct() {
        isBuyProductCalled = true;
    }

    public void restoreTransactions() {
        isRestoreTransactionsCalled = true;
    }
}
