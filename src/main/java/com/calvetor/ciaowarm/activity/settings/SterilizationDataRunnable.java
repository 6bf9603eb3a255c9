/*
 * Refreshes the sterilization settings screen after a boiler event. The event only lists which
 * property ids changed; the values shown are read from the activity's boiler. Start and stop time
 * each rewrite their own text and the next-day marker. The last run shows "never" or a date in the
 * app language's format. The temperature decides whether the switch is on and the setting rows are
 * shown. Every branch changes views, which Android allows only on the UI thread.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.util.Log;
import android.view.View;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

import util.DateUtil;
import utils.ScheduleTextUtil;

class SterilizationDataRunnable implements Runnable {
    /**
     * Owns the views and the boiler that every case reads from and writes to.
     */
    final SterilizationActivity activity;
    final BoilerEvent e;

    SterilizationDataRunnable(SterilizationActivity sterilizationActivity, BoilerEvent boilerEvent) {
        activity = sterilizationActivity;
        e = boilerEvent;
    }

    @Override
    public void run() {
        // A null or empty list leaves the screen unchanged.
        List<Integer> properties = e.getPropertyIds();
        if (properties != null) {
            if (properties.size() > 0) {
                for (int property : properties) {
                    Log.d(MyAppCompatActivity.TAG, "收到boiler消息广播通知，属性ID：" + property + ";属性名称：" + Properties.getPropertyName(property));
                    // Ids other than the four cases below are only logged.
                    switch (property) {
                        //杀菌开始时间
                        case Properties.BOILER_STERILIZATION_START_TIME:
                            activity.startTimeText.setText(ScheduleTextUtil.getTimeText(activity.boiler.getSterilizationStartTime()));
                            // A stop time not later than the start time means the window ends the
                            // next day. Equal values count too: with start 5 and stop 3, or 5 and
                            // 5, the marker is shown.
                            if (activity.boiler.getSterilizationStopTime() <= activity.boiler.getSterilizationStartTime()) {
                                activity.nextDayText.setVisibility(View.VISIBLE);
                            } else {
                                activity.nextDayText.setVisibility(View.GONE);
                            }
                            break;
                        //杀菌结束时间
                        case Properties.BOILER_STERILIZATION_STOP_TIME:
                            activity.stopTimeText.setText(ScheduleTextUtil.getTimeText(activity.boiler.getSterilizationStopTime()));
                            // Either end can change alone, so both cases recompute the marker from
                            // the current pair.
                            if (activity.boiler.getSterilizationStopTime() <= activity.boiler.getSterilizationStartTime()) {
                                activity.nextDayText.setVisibility(View.VISIBLE);
                            } else {
                                activity.nextDayText.setVisibility(View.GONE);
                            }
                            break;
                        //上次杀菌时间
                        case Properties.BOILER_STERILIZATION_LAST_TIME:
                            // 0 stands for no sterilization run so far.
                            if (activity.boiler.getSterilizationLastTime() == 0) {
                                activity.lastTimeText.setText(activity.getString(R.string.settings_boiler_sterilization_never));
                            } else {
                                // A "zh" language gives a numeric date such as 2024-3-7; others
                                // use a month name.
                                if (activity.getString(R.string.app_language).contains("zh")) {
                                    activity.lastTimeText.setText(activity.getString(R.string.settings_boiler_sterilization_last_time,
                                            DateUtil.format(activity.boiler.getSterilizationLastTime(), "yyyy-M-d HH:mm")));
                                } else {
                                    activity.lastTimeText.setText(activity.getString(R.string.settings_boiler_sterilization_last_time,
                                            DateUtil.format(activity.boiler.getSterilizationLastTime(), "MMM d, yyyy HH:mm")));
                                }
                            }
                            break;
                        //杀菌温度
                        case Properties.BOILER_STERILIZATION_TEMP:
                            // A temperature of 60 or more counts as enabled: 65 turns the switch
                            // on and shows "65°C". Below 60 the rows are hidden and the
                            // temperature text is left as it was.
                            if (activity.boiler.getSterilization_temp() >= 60) {
                                activity.enableSwitch.setOpened(true);
                                activity.tempItem.setVisibility(View.VISIBLE);
                                activity.startTimeItem.setVisibility(View.VISIBLE);
                                activity.stopTimeItem.setVisibility(View.VISIBLE);
                                activity.waterTempText.setText(activity.boiler.getSterilization_temp() + "°C");
                            } else {
                                activity.enableSwitch.setOpened(false);
                                activity.tempItem.setVisibility(View.GONE);
                                activity.startTimeItem.setVisibility(View.GONE);
                                activity.stopTimeItem.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            }
        }
    }
}
