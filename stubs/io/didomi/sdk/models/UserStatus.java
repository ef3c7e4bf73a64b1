// Stand-in for the Didomi consent SDK (its servers and notice UI are not here). The user's choices: the purposes and vendors enabled and disabled.
package io.didomi.sdk.models;

import java.util.Set;

/**
 * Groups the user's choices into sets of enabled and disabled ids: purposes by consent and
 * legitimate interest, vendors by consent, legitimate interest and global. Getters return the very
 * sets that were passed in.
 */
public final class UserStatus {
    private final Purposes purposes;
    private final Vendors vendors;

    public UserStatus(Purposes purposes, Vendors vendors) {
        this.purposes = purposes;
        this.vendors = vendors;
    }

    public Purposes getPurposes() {
        return purposes;
    }

    public Vendors getVendors() {
        return vendors;
    }

    public static final class Ids {
        private final Set<String> enabled;
        private final Set<String> disabled;

        public Ids(Set<String> enabled, Set<String> disabled) {
            this.enabled = enabled;
            this.disabled = disabled;
        }

        public Set<String> getEnabled() {
            return enabled;
        }

        public Set<String> getDisabled() {
            return disabled;
        }
    }

    public static final class Purposes {
        private final Ids consent;
        private final Ids legitimateInterest;

        public Purposes(Ids consent, Ids legitimateInterest) {
            this.consent = consent;
            this.legitimateInterest = legitimateInterest;
        }

        public Ids getConsent() {
            return consent;
        }

        public Ids getLegitimateInterest() {
            return legitimateInterest;
        }
    }

    public static final class Vendors {
        private final Ids consent;
        private final Ids legitimateInterest;
        private final Ids global;

        public Vendors(Ids consent, Ids legitimateInterest, Ids global) {
            this.consent = consent;
            this.legitimateInterest = legitimateInterest;
            this.global = global;
        }

        public Ids getConsent() {
            return consent;
        }

        public Ids getLegitimateInterest() {
            return legitimateInterest;
        }

        public Ids getGlobal() {
            return global;
        }
    }
}
