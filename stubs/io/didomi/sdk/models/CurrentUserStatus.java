// Stand-in for the Didomi consent SDK (its servers and notice UI are not here). The user's current choice for each purpose and vendor.
package io.didomi.sdk.models;

import java.util.Map;

public final class CurrentUserStatus {
    private final Map<String, Boolean> purposes;
    private final Map<String, Boolean> vendors;

    public CurrentUserStatus(Map<String, Boolean> purposes, Map<String, Boolean> vendors) {
        this.purposes = purposes;
        this.vendors = vendors;
    }

    public Map<String, Boolean> getPurposes() {
        return purposes;
    }

    public Map<String, Boolean> getVendors() {
        return vendors;
    }
}
