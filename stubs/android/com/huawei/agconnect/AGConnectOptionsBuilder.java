package com.huawei.agconnect;

import android.content.Context;

/**
 * Stand-in for Huawei AppGallery Connect's options builder (the AGConnect SDK is not served
 * here). There is no agconnect-services.json on this host, so every option reads as empty.
 */
public class AGConnectOptionsBuilder {

    public AGConnectOptions build(Context context) {
        return new AGConnectOptions();
    }
}
