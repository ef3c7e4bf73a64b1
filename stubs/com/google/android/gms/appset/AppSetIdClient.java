// Stand-in for Google Play services' app set id client (Play services are not here): there is no
// app set id.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public class AppSetIdClient {
    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return new Task<>(new AppSetIdInfo(null), null);
    }
}
