/*
 * Reads the error of an Amazon PurchaseResponse through two helpers in AmazonResponseUtilsKt:
 * getErrorCode returns what requestStatusOrdinal gives and getErrorMessage what
 * describeRequestStatus gives, with no handling of its own.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.amazon.device.iap.model.PurchaseResponse;

/**
 * An Amazon purchase answer's error, as AmazonResponseUtils reads it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AmazonErrorMapper {
    private AmazonErrorMapper() {
    }

    static int getErrorCode(@NonNull PurchaseResponse response) {
        return AmazonResponseUtilsKt.requestStatusOrdinal(response);
    }

    @NonNull
    static String getErrorMessage(@NonNull PurchaseResponse response) {
        return AmazonResponseUtilsKt.describeRequestStatus(response);
    }
}
