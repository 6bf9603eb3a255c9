package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push client (the MiPush SDK is not served here). Registration gives no
 * push id on this host.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
