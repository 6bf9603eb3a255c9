/*
 * Applies a pushed boiler change to the settings screen. The activity posts one task per matching
 * BoilerEvent to its handler, and run walks the event's changed property ids. For each id it
 * knows, it refreshes the related control from the activity's boiler object, so the values shown
 * come from that model and the event only says which ones changed. The activity's waitCounter
 * decides whether most changes are shown at all.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.util.Log;

import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

class BoilerPropertyUpdateTask implements Runnable {
    final P53BoilerSettingsActivity activity;
    final BoilerEvent event;

    BoilerPropertyUpdateTask(P53BoilerSettingsActivity activity, BoilerEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        // A null or empty list makes the task do nothing.
        List<Integer> changedPropertyList = event.getPropertyIds();

        if (changedPropertyList != null && changedPropertyList.size() > 0) {
            for (Integer type : changedPropertyList) {
                Log.d(MyAppCompatActivity.TAG, "收到boiler消息广播通知，属性ID：" + type + ";属性名称：" + Properties.getPropertyName(type));

                // Ids not listed below match no case, so they are only logged.
                switch (type) {
                    // Every case except BOILER_PROJECT_ID is skipped while waitCounter is above
                    // zero, so a command sent in the last 5 seconds is not undone by an older
                    // pushed state.
                    case Properties.BOILER_SWITCH_CTRL: {
                        // 锅炉第一层控制
                        if (this.activity.waitCounter.get() == 0) {
                            if (this.activity.boiler != null) {
                                this.activity.boilerSwitch.setOpened(this.activity.boiler.isSwitch_ctrl());
                            }
                        }
                        break;
                    }

                    case Properties.RECEIVER_BOILER_AUTO_CTRL_SWITCH: {
                        // 自动温控
                        if (this.activity.waitCounter.get() == 0) {
                            // Auto control is read from the receiver, so a boiler without one
                            // leaves the switch and the manual-temperature row as they are.
                            if (this.activity.boiler != null && this.activity.boiler.getReceiver() != null) {
                                this.activity.autoCtrlSwitch.setOpened(this.activity.boiler.getReceiver().isAutoCtrl());
                                this.activity.refreshManualTempVisibility();
                            }
                        }
                        break;
                    }

                    case Properties.BOILER_HEATING_TRG_TEMP: {
                        // 采暖目标温度
                        if (this.activity.waitCounter.get() == 0) {
                            if (this.activity.boiler != null) {
                                // Concatenating with an empty string turns the int into its
                                // decimal text.
                                this.activity.temperatureText.setText("" + activity.boiler.getHeating_trg_temp());
                            }
                        }
                        break;
                    }

                    case Properties.BOILER_SEASON_CTRL: {
                        // 采暖开关
                        if (this.activity.waitCounter.get() == 0) {
                            if (this.activity.boiler != null) {
                                this.activity.heatingSwitch.setOpened(this.activity.boiler.isSeason_ctrl());
                            }
                        }
                        break;
                    }

                    // Both ids feed the same text, because refreshMaxTempText caps the boiler's
                    // maximum by a limit that depends on radiator type.
                    case Properties.BOILER_MAX_HEATING_TRG_TEMP:
                    case Properties.BOILER_RADIATOR_TYPE: {
                        // 最高采暖目标温度
                        if (this.activity.waitCounter.get() == 0) {
                            if (this.activity.boiler != null) {
                                this.activity.refreshMaxTempText();
                            }
                        }
                        break;
                    }

                    // refreshBoilerState rewrites every control, including the ones the
                    // waitCounter check guards in the other cases.
                    case Properties.BOILER_PROJECT_ID: {
                        this.activity.refreshBoilerState();
                        break;
                    }
                }
            }

        }
    }
}
