// Stand-in for Samsung IAP's constants (see IapHelper).
package com.samsung.android.sdk.iap.lib.helper;

/**
 * Holds only the success and cancel codes of Samsung IAP's many result codes.
 */
public final class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST,
        OPERATION_MODE_TEST_FAILURE
    }

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    private HelperDefine() {
    }
}
