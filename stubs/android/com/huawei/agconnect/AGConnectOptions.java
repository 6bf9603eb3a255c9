package com.huawei.agconnect;

/**
 * Stand-in for the AppGallery Connect options (the AGConnect SDK is not served here): no option
 * is configured on this host.
 */
public class AGConnectOptions {

    public String getString(String path) {
        return "";
    }
}
