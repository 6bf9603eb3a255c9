package com.huawei.hms.aaid;

import android.content.Context;

/**
 * Stand-in for the HMS push token source (the HMS push SDK is not served here). Registration
 * gives no token on this host: the token is empty.
 */
public class HmsInstanceId {

    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String appId, String scope) throws com.huawei.hms.common.ApiException {
        return "";
    }
}
