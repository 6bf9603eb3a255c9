/*
 * Refreshes the boiler settings screen after a boiler-data broadcast. HeatingSysActivity posts one
 * instance per matching event to its main-thread Handler. run walks the event's property ids and,
 * for the three boiler settings it knows, rewrites the matching label from the first boiler in the
 * activity's home model, using the activity's package-private fields directly. The event says only
 * which ids changed, not their new values.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.util.Log;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.model.Boiler;
import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

class BoilerDataTask implements Runnable{
    BoilerEvent event;

    HeatingSysActivity activity;

    BoilerDataTask(HeatingSysActivity heatingSysActivity,BoilerEvent boilerEvent){
        this.activity = heatingSysActivity;
        this.event = boilerEvent;
    }

    @Override
    public void run() {
        // A null or empty id list leaves the screen untouched; a repeated id just sets the same
        // label again.
        List<Integer> proList = event.getPropertyIds();
        if(proList != null && proList.size() > 0) {
            for(int proId:proList){
                Log.d(MyAppCompatActivity.TAG,"收到boiler消息广播通知，属性ID：" + proId + ";属性名称：" + Properties.getPropertyName(proId));
                // Ids without a case are only logged. Each case maps GAS_TYPE_CNG or
                // RADIATOR_TYPE_FLOOR to the first string and any other value to the second.
                switch(proId) {
                    case Properties.BOILER_GAS_TYPE:
                        // The value is read from boiler 0 of the model, not from the event, so the
                        // label shows whatever the model holds at the moment this task runs.
                        activity.gasTypeText.setText(activity.getString(activity.home.getGateway().getBoilers().get(0).getGas_type() == Boiler.GAS_TYPE_CNG ? R.string.settings_boiler_CNG : R.string.settings_boiler_LPG));
                        break;
                    case Properties.BOILER_TANK_CTRL:
                        activity.dhwTypeText.setText(activity.getString(activity.home.getGateway().getBoilers().get(0).existTank() ? R.string.settings_boiler_tank : R.string.settings_boiler_instantaneous));
                        break;
                    case Properties.BOILER_RADIATOR_TYPE:
                        activity.heatingTypeText.setText(activity.getString(activity.home.getGateway().getBoilers().get(0).getRadiator_type() == Boiler.RADIATOR_TYPE_FLOOR ? R.string.settings_boiler_underfloor : R.string.settings_boiler_radiator));
                        break;
                }
            }
        }
    }
}
