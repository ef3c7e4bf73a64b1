// Stand-in for Huawei Push Kit's message service (the push servers are not here): the app's
// service that Push Kit hands new tokens and push messages; the host calls it as Push Kit does.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
