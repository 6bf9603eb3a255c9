package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Stand-in for the Meizu push manager (the Meizu push SDK is not served here). Registration
 * gives no push id on this host.
 */
public class PushManager {

    public static void register(Context context, String appId, String appKey) {
    }
}
