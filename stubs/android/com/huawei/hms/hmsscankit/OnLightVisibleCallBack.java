package com.huawei.hms.hmsscankit;

/**
 * Stand-in for Huawei Scan Kit's torch availability callback (Scan Kit is not served here).
 */
public interface OnLightVisibleCallBack {

    void onVisibleChanged(boolean visible);
}
