// Stand-in for Huawei Mobile Services' availability check (HMS are not here): it answers that
// they are available (0), and their id clients (stubs too) answer "no id".
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return 0;
    }
}
