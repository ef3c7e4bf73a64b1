// Stand-in for Huawei's OpenDevice entry point: hands out the stand-in client.
package com.huawei.hms.opendevice;

import android.content.Context;

public class OpenDevice {
    public static OpenDeviceClient getOpenDeviceClient(Context context) {
        return new OpenDeviceClient();
    }
}
