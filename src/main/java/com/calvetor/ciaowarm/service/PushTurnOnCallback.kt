package com.calvetor.ciaowarm.service

import com.blankj.utilcode.util.o_2
import com.hihonor.push.sdk.HonorPushCallback

class PushTurnOnCallback : HonorPushCallback<Void> {
    /**
     * Success does nothing.
     */
    override fun onSuccess(aVoid: Void?) {

    }

    /**
     * Only the message goes to o_2.k; the error code is dropped.
     */
    override fun onFailure(errorCode: Int, errorString: String) {
        o_2.k(errorString)
    }
}
