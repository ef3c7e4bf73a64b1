/*
 * Builds MRGSError values whose domain names their source: DOMAIN for the SDK's own errors, and
 * DOMAIN plus a store suffix for each store. For example, google(7, m) gives domain
 * "games.my.mrgs.billing.google" with code 7.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

/**
 * The billing's errors, one domain for the SDK's own and one for each store's.
 */
public final class MRGSBillingError {
    public static final String DOMAIN = "games.my.mrgs.billing";

    private MRGSBillingError() {
    }

    /**
     * Shares the class's name, so callers write MRGSBillingError.MRGSBillingError(code, message);
     * the message may be null.
     */
    @NonNull
    public static MRGSError MRGSBillingError(int code, @Nullable String message) {
        return new MRGSError(DOMAIN, code, message);
    }

    @NonNull
    public static MRGSError google(int code, @Nullable String message) {
        return new MRGSError(DOMAIN + ".google", code, message);
    }

    @NonNull
    public static MRGSError amazon(int code, @Nullable String message) {
        return new MRGSError(DOMAIN + ".amazon", code, message);
    }

    @NonNull
    public static MRGSError SamsungError(int code, @Nullable String message) {
        return new MRGSError(DOMAIN + ".samsung", code, message);
    }

    @NonNull
    public static MRGSError HuaweiError(int code, @Nullable String message) {
        return new MRGSError(DOMAIN + ".huawei", code, message);
    }

    @NonNull
    public static MRGSError OneStoreError(int code, @Nullable String message) {
        return new MRGSError(DOMAIN + ".onestore", code, message);
    }

    @NonNull
    public static MRGSError facebook(int code, @Nullable String message) {
        return new MRGSError(DOMAIN + ".facebook", code, message);
    }

    /**
     * Alias of facebook that gives the same domain, code and message.
     */
    @NonNull
    public static MRGSError facebookError(int code, @Nullable String message) {
        return facebook(code, message);
    }

    /**
     * A purchase needs the game's current user.
     */
    @NonNull
    public static MRGSError unknownUser() {
        // Code 2 in the SDK's own domain; MyGamesBillingImpl returns it when no current user id is
        // present.
        return MRGSBillingError(2, "[MRGS] BuyItem: Current user is unknown! Payment is not available!");
    }
}
