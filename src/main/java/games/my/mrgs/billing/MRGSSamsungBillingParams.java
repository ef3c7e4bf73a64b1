/*
 * Holds the single Samsung IAP setting, the operation mode, which is fixed at creation through
 * init because the constructor is private. Each mode carries its lowercase name in modeName, e.g.
 * TEST_FAILURE holds "test_failure".
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;

/**
 * Samsung IAP's settings: the store's operation mode.
 */
public final class MRGSSamsungBillingParams implements MRGSModuleParams {

    public enum OperationMode {
        PRODUCTION("production"),
        TEST("test"),
        TEST_FAILURE("test_failure");

        @NonNull
        public final String modeName;

        OperationMode(@NonNull String modeName) {
            this.modeName = modeName;
        }
    }

    @NonNull
    private final OperationMode operationMode;

    private MRGSSamsungBillingParams(@NonNull OperationMode operationMode) {
        this.operationMode = operationMode;
    }

    @NonNull
    public static MRGSSamsungBillingParams init(@NonNull OperationMode operationMode) {
        return new MRGSSamsungBillingParams(operationMode);
    }

    @NonNull
    public OperationMode getOperationMode() {
        return operationMode;
    }

    @Override
    public MRGSModuleParams copy() {
        // The mode is an enum constant, so sharing it leaves the copy independent of this
        // instance.
        return new MRGSSamsungBillingParams(operationMode);
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSSamsungBillingParams{operationMode=" + operationMode + '}';
    }
}
