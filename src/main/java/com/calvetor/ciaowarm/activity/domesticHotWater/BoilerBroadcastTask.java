/*
 * A Runnable that the DHW fragment posts to its handler to apply a boiler event's changed property
 * IDs to the screen. It logs each ID. A flow-status change first copies the first boiler's flow
 * flag into the progress bar's protecting state and then refreshes. Changes to target temperature,
 * water temperature, preheat or schedules only refresh. Other IDs are only logged. Every refresh
 * is non-forced, so it is skipped while the fragment is waiting after a user command or while the
 * bar is being dragged.
 */
package com.calvetor.ciaowarm.activity.domesticHotWater;

import android.util.Log;

import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

class BoilerBroadcastTask implements Runnable {
    final BoilerEvent event;
    final DHWFragment dhwFragment;

    BoilerBroadcastTask(DHWFragment f, BoilerEvent event) {
        dhwFragment = f;
        this.event = event;
    }

    public void run() {

        List<Integer> registers = event.getPropertyIds();
        // A null or empty ID list means there is nothing to apply. A duplicated ID simply triggers
        // the same refresh again.
        if (registers != null && registers.size() > 0) {

            for (int register : registers) {
                Log.d("DHWFragment"
                        , "收到boiler消息广播通知，属性ID：" + register +
                                ";属性名称：" + Properties.getPropertyName(register) +
                                ";属性列表：" + registers.toString());
                switch (register) {
                    // water flow status changed
                    case Properties.BOILER_DHW_FLOW_STATUS:
                        // The flag comes from the gateway's model, not from the event, so the
                        // model must already hold the new value. handleBoilerData has already
                        // checked that a first boiler exists.
                        dhwFragment.setFlowProtecting(dhwFragment.gateway.getBoilers().get(0).isDhw_flow_status());
                        dhwFragment.refreshBoilerState(false);
                        break;
                    case Properties.BOILER_DHW_TRG_TEMP:
                    case Properties.BOILER_DHW_WATER_TEMP:
                    case Properties.BOILER_DHW_PREHEAT_ENABLE:
                    case Properties.BOILER_DHW_PREHEAT_MODE:
                    case Properties.BOILER_DHW_SCHEDULE:
                    case Properties.BOILER_TANK_SCHEDULE:
                        dhwFragment.refreshBoilerState(false);
                        break;
                }
            }
        }

    }
}
