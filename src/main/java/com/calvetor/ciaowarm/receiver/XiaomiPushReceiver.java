/*
 * Receives Xiaomi push SDK callbacks. A successful register result stores the registration ID on
 * the shared MainApplication instance. Notification clicks are logged, permission requests go to
 * the base class, and the other callbacks do nothing.
 */
package com.calvetor.ciaowarm.receiver;

import android.content.Context;
import android.util.Log;

import com.calvetor.ciaowarm.MainApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {

    private static String TAG = "XiaomiPushReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.d(TAG, miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument carries the registration ID; a null or empty list gives null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; any other code leaves an earlier stored ID unchanged.
            if (miPushCommandMessage.getResultCode() == 0L) {
                MainApplication.getInstance().xiaomiPushId = cmdArg1;
                Log.d(TAG, "小米pushId:" + cmdArg1);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
    }
}
