package games.my.mrgs.coppa;

import androidx.annotation.NonNull;

/**
 * How the COPPA flow ended.
 */
public interface MRGSCOPPAShowResult {
    @NonNull
    Reason getReason();

    /**
     * Sent as its ordinal between the dialog and its listeners: keep the order.
     */
    enum Reason {
        UNKNOWN("Unknown"),
        AGREEMENT_ACCEPTED("The parent's e-mail was confirmed"),
        USER_OVERAGED("The user is an adult"),
        NO_NEED_TO_SHOW("The user already passed the flow");

        @NonNull
        public final String description;

        Reason(@NonNull String description) {
            this.description = description;
        }
    }
}
