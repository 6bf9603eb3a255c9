/*
 * Runnable that turns a boiler broadcast event into a schedule refresh. It is built around either
 * a DHW or a tank schedule fragment plus the event. When run, it scans the event's property IDs
 * and calls refreshData(false) on whichever fragment is set once the matching schedule property
 * appears.
 */
package com.calvetor.ciaowarm.activity.schedule;

import android.util.Log;

import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

class BoilerMessageTask implements Runnable {
    final  DHWScheduleFragment fragment;
    final TankScheduleFragment tankFragment;
    final BoilerEvent event;
    /**
     * Each instance has exactly one of the two fragment fields set, so run only reacts to the
     * property that belongs to that fragment.
     */
    BoilerMessageTask(DHWScheduleFragment fragment,BoilerEvent event){
        this.fragment  = fragment;
        this.tankFragment = null;
        this.event = event;
    }

    BoilerMessageTask(TankScheduleFragment fragment, BoilerEvent event) {
        this.fragment = null;
        this.tankFragment = fragment;
        this.event = event;
    }
    @Override
    public void run() {
        List<Integer>propertyIds = event.getPropertyIds();
        // A null or empty ID list does nothing. An ID listed twice triggers two refreshes.
        if (propertyIds != null && propertyIds.size() > 0) {
            for (int propertyId : propertyIds) {
                Log.d("DHWScheduleFragment", "收到boiler消息广播通知，属性ID：" + propertyId + ";属性名称：" + Properties.getPropertyName(propertyId) + ";属性列表：" + propertyIds.toString());
                // BOILER_DHW_SCHEDULE：热水时间表数据属性
                if (fragment != null && propertyId == Properties.BOILER_DHW_SCHEDULE) {
                    fragment.refreshData(false);
                }
                //属性BOILER_TANK_SCHEDULE变化时刷新日程
                if (tankFragment != null && propertyId == Properties.BOILER_TANK_SCHEDULE) {
                    tankFragment.refreshData(false);
                }
            }

        }
    }
}
