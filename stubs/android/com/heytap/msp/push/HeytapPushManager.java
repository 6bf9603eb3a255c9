package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Stand-in for the OPPO (Heytap) push manager (the Heytap push SDK is not served here). Push is
 * not supported on this host and registration gives no id.
 */
public class HeytapPushManager {

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
    }
}
