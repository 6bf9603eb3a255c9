/*
 * Handles Huawei HMS push only by storing each new token on the shared MainApplication instance.
 */
package com.calvetor.ciaowarm.service;

import com.huawei.hms.push.HmsMessageService;
import com.calvetor.ciaowarm.MainApplication;

public class MyHmsMessageService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {
        MainApplication.getInstance().huaweiPushToken = token;
    }
}
