package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for Huawei Scan Kit's result callback (Scan Kit is not served here).
 */
public interface OnResultCallback {

    void onResult(HmsScan[] result);
}
