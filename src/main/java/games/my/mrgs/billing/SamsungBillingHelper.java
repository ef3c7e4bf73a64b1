/*
 * Static helpers for Samsung billing setup and purchase conversion. resolveParams prefers
 * MRGSSamsungBillingParams passed as module params. Otherwise it reads the SamsungBilling provider
 * JSON and returns null unless that JSON enables Samsung billing. toBankTransaction copies the
 * transaction id and raw purchase info of a BillingProduct into a new BankTransaction.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class SamsungBillingHelper {

    private static final String PROVIDER_NAME = "SamsungBilling";
    private static final String MODE_KEY = "mode";
    private static final String ENABLE_KEY = "enable";

    private SamsungBillingHelper() {

    }

    @Nullable
    public static MRGSBillingEntities.MRGSBankTransaction toBankTransaction(@Nullable MRGSBillingProduct product) {
        // Any other product type, including null, yields null.
        if (product instanceof BillingProduct) {
            final BillingProduct billingProduct = (BillingProduct) product;
            final BankTransaction transaction = new BankTransaction();
            transaction.setTransactionId(billingProduct.transactionId);
            transaction.setRawPurchaseResult(billingProduct.rawPurchaseInfo);
            return transaction;
        }
        return null;
    }

    @Nullable
    static MRGSSamsungBillingParams resolveParams(@NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, @NonNull Map<String, JSONObject> providerParams) {
        // containsKey is checked rather than the result of get, so a key mapped to null returns
        // null without consulting the provider JSON.
        if (moduleParams.containsKey(MRGSSamsungBillingParams.class)) {
            return (MRGSSamsungBillingParams) moduleParams.get(MRGSSamsungBillingParams.class);
        }
        return parseParams(providerParams.get(PROVIDER_NAME));
    }

    @Nullable
    @VisibleForTesting
    static MRGSSamsungBillingParams parseParams(@Nullable JSONObject params) {
        // Missing JSON or a missing enable flag counts as disabled, so the method returns null.
        boolean enabled = false;
        MRGSSamsungBillingParams.OperationMode operationMode = MRGSSamsungBillingParams.OperationMode.PRODUCTION;
        if (params != null) {
            enabled = params.optBoolean(ENABLE_KEY, false);
            // optString gives an empty string for a missing mode, which parseOperationMode maps to
            // PRODUCTION.
            operationMode = parseOperationMode(params.optString(MODE_KEY));
        }
        return enabled ? MRGSSamsungBillingParams.init(operationMode) : null;
    }

    @NonNull
    private static MRGSSamsungBillingParams.OperationMode parseOperationMode(@Nullable String name) {
        // The name must equal a mode's modeName exactly, including case; an empty, missing or
        // unknown name falls back to PRODUCTION.
        if (MRGSStringUtils.isNotEmpty(name)) {
            for (MRGSSamsungBillingParams.OperationMode operationMode : MRGSSamsungBillingParams.OperationMode.values()) {
                if (operationMode.modeName.equals(name)) {
                    return operationMode;
                }
            }
        }
        return MRGSSamsungBillingParams.OperationMode.PRODUCTION;
    }
}
