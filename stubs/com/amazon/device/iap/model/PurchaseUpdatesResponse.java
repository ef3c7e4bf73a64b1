// Stand-in for the Amazon Appstore's answer (see PurchasingService).
package com.amazon.device.iap.model;

/**
 * Unlike the Appstore's answer, this one has no hasMore(), so all receipts come in a single page.
 */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final java.util.List<Receipt> receipts;
    private final UserData userData;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, java.util.List<Receipt> receipts, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipts = receipts;
        this.userData = userData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public java.util.List<Receipt> getReceipts() {
        return receipts;
    }

    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "PurchaseUpdatesResponse{" + requestStatus + '}';
    }
}
