/*
 * Maps the library's Samsung billing operation mode onto the Samsung IAP helper's mode enum, one
 * to one for production, test and test failure.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

import games.my.mrgs.billing.MRGSSamsungBillingParams;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SamsungOperationModeMapper {

    SamsungOperationModeMapper() {
    }

    @NonNull
    public static HelperDefine.OperationMode toHelperOperationMode(@NonNull MRGSSamsungBillingParams.OperationMode operationMode) {
        switch (operationMode) {
            case PRODUCTION:
                return HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

            case TEST:
                return HelperDefine.OperationMode.OPERATION_MODE_TEST;

            case TEST_FAILURE:
                return HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE;

            // Any other constant throws IllegalArgumentException naming it. A null argument fails
            // in the switch with a NullPointerException.
            default:
                throw new IllegalArgumentException("Unknown operation mode: " + operationMode.name());
        }
    }
}
