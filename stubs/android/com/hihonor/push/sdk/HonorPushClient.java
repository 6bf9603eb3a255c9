package com.hihonor.push.sdk;

import android.content.Context;

/**
 * Stand-in for the Honor push client (the Honor push SDK is not served here). This host is no
 * Honor device, so Honor push is not supported and registration gives no token.
 */
public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitToken) {
    }

    /** The notification centre cannot be turned on here: reports a failure. */
    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        if (callback != null) {
            callback.onFailure(-1, "Honor push is not supported");
        }
    }
}
