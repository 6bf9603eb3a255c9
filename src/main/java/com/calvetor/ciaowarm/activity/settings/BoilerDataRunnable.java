/*
 * Applies boiler property-change events to the hot-water settings screen on the UI thread. The
 * event only says which property ids changed. For each id, the matching widget of the activity is
 * refreshed from the activity's own boiler model, so that model must already hold the new value
 * when run executes. Changes to the hot-water control flag or the preheat-enable flag also rerun
 * updateVisibility, so the dependent rows appear or hide.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.util.Log;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

/**
 * Created by the activity's onBoilerData only for events whose device id equals the shown boiler's
 * id, and posted to the activity's handler.
 */
class BoilerDataRunnable implements Runnable {

    final DHWFunctionActivity activity;

    final BoilerEvent event;

    BoilerDataRunnable(DHWFunctionActivity activity, BoilerEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
            List<Integer> propertyIds = event.getPropertyIds();
            // A null or empty id list does nothing, and ids not matched by a case below are only
            // logged.
            if(propertyIds != null && propertyIds.size()>0){
                for(Integer id : propertyIds){
                    Log.d(MyAppCompatActivity.TAG, "收到boiler消息广播通知，属性ID："+id+";属性名称："+ Properties.getPropertyName(id));
                    switch (id){
                        case Properties.BOILER_DHW_CTRL:
                            activity.dhwSwitch.setOpened(activity.boiler.isDhw_ctrl());
                            activity.updateVisibility();
                            break;
                        case Properties.BOILER_DHW_PREHEAT_ONCE_TRG_TEMP:
                            activity.waterTempText.setText(activity.boiler.getDhw_preheat_once_trg_temp()+ "°C");
                            break;
                        case Properties.BOILER_DHW_PREHEAT_ENABLE:
                            activity.preheatSwitch.setOpened(activity.boiler.isDhw_preheat_enable());
                            activity.updateVisibility();
                            break;
                        case Properties.BOILER_DHW_PREHEAT_WATER_CTRL:
                            activity.waterCtrlSwitch.setOpened(activity.boiler.isDhw_preheat_water_ctrl());
                            break;
                        case Properties.DHW_PREHEAT_DURATION:
                            // Without a preheat object the duration text keeps whatever it showed
                            // before.
                            if(activity.boiler.getDhw_preheat() != null) {
                                // Under 60 shows in seconds (0 as 30, as in updateViews), otherwise
                                // in whole minutes: 150 shows as 2 min.
                                if(activity.boiler.getDhw_preheat().getDuration()<60){
                                    activity.durationText.setText((activity.boiler.getDhw_preheat().getDuration() == 0 ? 30 : activity.boiler.getDhw_preheat().getDuration())+  activity.getString(R.string.public_sec_unit));
                                } else {
                                    activity.durationText.setText(activity.boiler.getDhw_preheat().getDuration()/60+  activity.getString(R.string.public_min_unit));
                                }
                            }
                            break;
                    }
                }
            }
    }
}
