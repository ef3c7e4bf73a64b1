/*
 * Holds three private string constants that name response keys: decisionSource, countryCode and
 * available.
 */
package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;

public final class ResponseKeys2 {

    @NotNull
    private final static String DECISION_SOURCE = "decisionSource";

    @NotNull
    private final static String COUNTRY_CODE = "countryCode";

    @NotNull
    private final static String AVAILABLE = "available";
}
