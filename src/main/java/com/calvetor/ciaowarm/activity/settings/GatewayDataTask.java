/*
 * Applies holiday-mode changes from a gateway broadcast to HolidayModeActivity. The activity posts
 * it to its main-thread Handler once the event's device id matches its gateway. run checks each
 * changed property id and copies the enable flag, or the start or end timestamp, from the
 * gateway's holiday model into the switch or one of the two time labels.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.util.Log;

import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

import util.DateUtil;

class GatewayDataTask implements Runnable{
    BoilerEvent event;

    HolidayModeActivity activity;

    GatewayDataTask(HolidayModeActivity holidayModeActivity,BoilerEvent boilerEvent){
        this.activity = holidayModeActivity;
        this.event = boilerEvent;
    }

    @Override
    public void run() {
        List<Integer> proList = event.getPropertyIds();
        if(proList != null && proList.size() > 0) {
            for(int proId:proList){
                Log.d(MyAppCompatActivity.TAG,"收到gateway消息广播通知，属性ID：" + proId + ";属性名称：" + Properties.getPropertyName(proId));
                switch(proId){
                    case Properties.GATEWAY_HOLIDAY_ENABLE:
                        activity.holidaySwitch.setOpened(activity.home.getGateway().getHoliday().isEnable());
                        break;
                    case Properties.GATEWAY_HOLIDAY_START_TIME:
                        // Timestamps go through DateUtil.formatTimestamp, the same text form that
                        // refreshHolidayViews shows and saveHolidayIfValid later parses back into
                        // a timestamp.
                        activity.startTimeText.setText(DateUtil.formatTimestamp(activity.home.getGateway().getHoliday().getStart_time()));
                        break;
                    case Properties.GATEWAY_HOLIDAY_END_TIME:
                        activity.endTimeText.setText(DateUtil.formatTimestamp(activity.home.getGateway().getHoliday().getEnd_time()));
                        break;
                }
            }
        }
    }
}
