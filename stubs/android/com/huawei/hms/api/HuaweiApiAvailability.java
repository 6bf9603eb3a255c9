package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for Huawei Mobile Services' availability check (the HMS SDK is not served here).
 * This host has no HMS core, so it reports the services as missing.
 */
public class HuaweiApiAvailability {

    /** HMS core is not installed. */
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 would mean available. */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
