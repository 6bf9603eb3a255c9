package com.calvetor.ciaowarm.service

import com.blankj.utilcode.util.LogUtils
import com.hihonor.push.sdk.HonorPushCallback

class PushTurnOnCallback : HonorPushCallback<Void> {
    /**
     * Success does nothing.
     */
    override fun onSuccess(aVoid: Void?) {

    }

    /**
     * Only the message is logged; the error code is dropped.
     */
    override fun onFailure(errorCode: Int, errorString: String) {
        LogUtils.d(errorString)
    }
}
