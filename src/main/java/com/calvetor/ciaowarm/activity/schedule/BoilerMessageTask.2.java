package com.calvetor.ciaowarm.activity.schedule;

import android.util.Log;

import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

/**
 * Runs on the fragment's handler and reloads the schedule when the boiler reports a matching
 * change.
 */
class BoilerMessageTask implements Runnable {
    private final TankScheduleFragment fragment;
    private final BoilerEvent event;

    BoilerMessageTask(TankScheduleFragment fragment, BoilerEvent event) {
        this.fragment = fragment;
        this.event = event;
    }
    @Override
    public void run() {
        List<Integer> changedProperties = event.b();
        if(changedProperties != null && changedProperties.size() > 0){
            for (Integer propertyId : changedProperties) {
                Log.d("TankSchFragment","收到boiler消息广播通知，属性ID："+propertyId
                        +";属性名称："+ Properties.getPropertyName(propertyId)
                        +";属性列表："+changedProperties.toString());
                //属性16897变化时刷新日程
                if(propertyId == 16897){
                    fragment.refreshData(false);
                }
            }
        }
    }
}
