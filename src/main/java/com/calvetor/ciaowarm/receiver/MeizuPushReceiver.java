/*
 * Receives Meizu push SDK callbacks. The registration-status callback logs the status and stores
 * its push ID on the shared MainApplication instance. Notification clicks and arrivals go to the
 * base class first, and clicks also log the message's self-defined content. The remaining
 * callbacks do nothing.
 */
package com.calvetor.ciaowarm.receiver;

import android.content.Context;
import android.util.Log;

import com.calvetor.ciaowarm.MainApplication;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuPushReceiver extends MzPushMessageReceiver {
    private final String TAG = "MeizuPushReceiver";

    @Override
    public void onRegister(Context context, String pushId) { }

    @Override
    public void onUnRegister(Context context, boolean b) { }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) { }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.d(TAG, "订阅魅族推送服务，" + registerStatus.toString());
        // The ID is read from this status callback, since onRegister is left empty. It is stored
        // whatever the status code is, and it overwrites any earlier value.
        MainApplication.getInstance().meizuPushId = registerStatus.getPushId();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) { }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) { }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) { }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        super.onNotificationClicked(context, mzPushMessage);
        Log.d(TAG, "通知栏消息：" + mzPushMessage.getSelfDefineContentString());
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        super.onNotificationArrived(context, mzPushMessage);
    }
}
