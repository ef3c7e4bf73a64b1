/*
 * Receives the outcome of a purchase validation. It gets either a parsed result with the sent
 * parameters, or a numeric code, message, payment id and parameters.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.internal.ValidationResultV2;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface OnPurchaseValidationListener {

    void requestSuccess(@NonNull ValidationResultV2 result, @NonNull MRGSMap sendingParams);
    void requestFail(int code, String errString, String paymentId, MRGSMap sendingParams);
}
