// Stand-in for Google Play services' AppSet entry point: hands out the stand-in client.
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient();
    }
}
