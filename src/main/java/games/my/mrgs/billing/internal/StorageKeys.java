/*
 * String constants for stored data: the developer payload file name and the keys for the payload,
 * the user id and the promo code.
 */
package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;

public final class StorageKeys {

    @NotNull
    private static final String PAYLOAD_FILE_NAME = "developerPayload.dat";

    @NotNull
    private static final String PAYLOAD_KEY = "developerPayload";

    @NotNull
    private static final String USER_ID_KEY = "userId";

    @NotNull
    private static final String PROMO_CODE_KEY = "promo_code";
}
