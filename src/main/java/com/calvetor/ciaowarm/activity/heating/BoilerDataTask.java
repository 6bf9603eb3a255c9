/*
 * Runnable that HeatingFragment posts when an event arrives for the gateway's first boiler. It
 * logs each changed property id, then redraws the heating screen if the boiler switch or the
 * season control changed.
 */
package com.calvetor.ciaowarm.activity.heating;

import android.util.Log;

import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

class BoilerDataTask implements Runnable {
    final HeatingFragment fragment;

    final BoilerEvent event;
    
    BoilerDataTask(HeatingFragment fragment, BoilerEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void run() {
        List<Integer> properties = event.getPropertyIds();
        if (properties != null && properties.size() > 0) {
            for (int index : properties) {
                Log.d("HeatingFragment", "收到boiler消息广播通知，属性ID：" + index + ";属性名称：" + Properties.getPropertyName(index) + ";属性列表：" + properties.toString());
                switch (index) {
                    case Properties.BOILER_SWITCH_CTRL:
                    case Properties.BOILER_SEASON_CTRL:
                        // Non-forced, so the redraw is skipped while the fragment holds back
                        // refreshes. If both ids are in the list, it runs twice.
                        fragment.refreshView(false);
                        break;
                }
            }
        }
    }
}
