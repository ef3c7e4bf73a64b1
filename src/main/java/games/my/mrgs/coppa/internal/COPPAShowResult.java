/*
 * Immutable holder of how the COPPA flow ended, as handed to the show callback. toString prints
 * only the reason's enum name.
 */
package games.my.mrgs.coppa.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.MRGSCOPPAShowResult;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class COPPAShowResult implements MRGSCOPPAShowResult {
    @NonNull
    private final Reason reason;

    public COPPAShowResult(@NonNull Reason reason) {
        this.reason = reason;
    }

    @NonNull
    @Override
    public Reason getReason() {
        return reason;
    }

    @NonNull
    @Override
    public String toString() {
        return "COPPAShowResult{" + reason + "}";
    }
}
