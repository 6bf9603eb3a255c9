package com.calvetor.ciaowarm.receiver;

import android.content.Context;
import android.util.Log;

import com.calvetor.ciaowarm.MainApplication;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    private final String TAG = "VivoPushReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String content = msg.getContent();
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The registration ID is kept on the application singleton, as the other vendors' IDs are.
        Log.d(TAG, "vivo push ID:" + regId);
        MainApplication.getInstance().vivoRegId = regId;
    }
}
