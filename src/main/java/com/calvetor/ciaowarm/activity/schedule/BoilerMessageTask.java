package com.calvetor.ciaowarm.activity.schedule;

import android.util.Log;

import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

class BoilerMessageTask implements Runnable {
    final  DHWScheduleFragment fragment;
    final BoilerEvent event;
    BoilerMessageTask(DHWScheduleFragment fragment,BoilerEvent event){
        this.fragment  = fragment;
        this.event = event;
    }
    @Override
    public void run() {
        List<Integer>propertyIds = event.getPropertyIds();
        if (propertyIds != null && propertyIds.size() > 0) {
            for (int propertyId : propertyIds) {
                Log.d("DHWScheduleFragment", "收到boiler消息广播通知，属性ID：" + propertyId + ";属性名称：" + Properties.getPropertyName(propertyId) + ";属性列表：" + propertyIds.toString());
                // 16896：热水时间表数据属性
                if (propertyId == 16896) {
                    // Passes false so a refresh is skipped while a local edit is still waiting; a
                    // repeated ID in the list triggers one refresh per occurrence.
                    fragment.refreshData(false);
                }
            }

        }
    }
}
