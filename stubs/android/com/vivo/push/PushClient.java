package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

/**
 * Stand-in for the vivo push client (the vivo push SDK is not served here). Turning push on
 * reports nothing and registration gives no id on this host.
 */
public class PushClient {

    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() throws VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
    }

    public String getRegId() {
        return null;
    }
}
