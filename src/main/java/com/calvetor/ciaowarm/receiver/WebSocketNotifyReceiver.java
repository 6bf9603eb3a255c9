/*
 * An empty abstract BroadcastReceiver; concrete subclasses must implement onReceive themselves.
 */
package com.calvetor.ciaowarm.receiver;

import android.content.BroadcastReceiver;

public abstract class WebSocketNotifyReceiver extends BroadcastReceiver {
}
