/*
 * Stores each new push token in the application instance, then asks the Honor push client to turn
 * on notifications, with PushTurnOnCallback receiving the result.
 */
package com.calvetor.ciaowarm.service

import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushClient
import com.calvetor.ciaowarm.MainApplication

class MyHonorMsgService : HonorMessageService() {
    // 此方法用于获取Token
    override fun onNewToken(Token: String?) {
        // 调用HonorPushClient的打开通知总开关方法
        MainApplication.getInstance().pushToken = Token
        HonorPushClient.getInstance().turnOnNotificationCenter(PushTurnOnCallback())
    }
}
