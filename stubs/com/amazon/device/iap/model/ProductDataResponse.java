// Stand-in for the Amazon Appstore's answer (see PurchasingService).
package com.amazon.device.iap.model;

public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final java.util.Map<String, Product> productData;
    private final java.util.Set<String> unavailableSkus;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, java.util.Map<String, Product> productData, java.util.Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public java.util.Map<String, Product> getProductData() {
        return productData;
    }

    public java.util.Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    @Override
    public String toString() {
        return "ProductDataResponse{" + requestStatus + '}';
    }
}
