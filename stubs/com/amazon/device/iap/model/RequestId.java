// Stand-in for the Amazon Appstore's request id (see PurchasingService).
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestId && id.equals(((RequestId) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
