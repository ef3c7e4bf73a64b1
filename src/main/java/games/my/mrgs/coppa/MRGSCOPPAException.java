/*
 * Factory for MRGSError values that share the MRGSCOPPA domain. Each call makes a new error, and
 * the code tells the two cases apart.
 */
package games.my.mrgs.coppa;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/**
 * The errors that end the COPPA flow.
 */
public final class MRGSCOPPAException {
    public static final String DOMAIN = "MRGSCOPPA";
    /**
     * Callers tell the cases apart by DOMAIN plus these codes, not by the message text.
     */
    public static final int USER_CLOSED = 1;
    public static final int UNKNOWN_ERROR = 2;

    private MRGSCOPPAException() {
    }

    @NonNull
    public static MRGSError userClosed() {
        return new MRGSError(DOMAIN, USER_CLOSED, "The user closed the COPPA flow");
    }

    @NonNull
    public static MRGSError unknownError() {
        return new MRGSError(DOMAIN, UNKNOWN_ERROR, "The COPPA flow failed");
    }
}
