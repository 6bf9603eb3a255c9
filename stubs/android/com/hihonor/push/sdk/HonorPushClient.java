package com.hihonor.push.sdk;

import android.content.Context;

/**
 * Stand-in for the Honor push client (the Honor push SDK is not served here). This host is no
 * Honor device, so Honor push is not supported.
 */
public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }
}
