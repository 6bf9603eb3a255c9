package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the HMS push message service (the HMS push SDK is not served here). Nothing
 * delivers tokens or messages on this host.
 */
public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
