// Stand-in for Huawei's open device id client (HMS are not here): there is no ODID.
package com.huawei.hms.opendevice;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

public class OpenDeviceClient {
    public Task<OdidResult> getOdid() {
        return new Task<>(new OdidResult(null), null);
    }
}
