// Stand-in for Huawei IAP's screen request (see IapClient).
package com.huawei.hms.iap.entity;

public class StartIapActivityReq {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
