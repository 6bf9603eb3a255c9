/*
 * Applies one boiler push event to the settings screen on the UI thread. For each changed property
 * id it logs the id and its name, then redraws only the widget for that property, reading the
 * value from the activity's boiler model. Most cases skip the redraw while the activity's
 * waitCount is above zero, so a control the user just changed is not flipped back by an older
 * pushed state.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.util.Log;

import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.model.Properties;

import java.util.List;

import v4.BoilerEvent;

class BoilerPropertyRunnable implements Runnable {
  public BoilerPropertyRunnable(BoilerSettingsActivity activity, final BoilerEvent boilerEvent) {
    this.activity = activity;
    this.boilerEvent = boilerEvent;
  }
  final BoilerSettingsActivity activity;
  final BoilerEvent boilerEvent;


  @Override public void run() {
    List<Integer> changedProperties = boilerEvent.getPropertyIds();
    // A null or empty id list means nothing changed, so no widget is touched.
    if (changedProperties != null && changedProperties.size() > 0) {
      for (int pid : changedProperties) {
        Log.d(MyAppCompatActivity.TAG,"收到boiler消息广播通知，属性ID："+pid+";属性名称："+ Properties.getPropertyName(pid));
        switch (pid) {
          case Properties.BOILER_HEATING_TRG_TEMP:
            //目标温度在刷新队列中，禁止刷新
            if (activity.waitCount.get() == 0 && activity.boiler != null) {
              // The value comes from the activity's boiler object, not from the event, so the
              // event only says which field to redraw.
              activity.heatingTargetText.setText(activity.boiler.getHeating_trg_temp() + "");
            }
            break;
          case Properties.RECEIVER_BOILER_AUTO_CTRL_SWITCH:
            // automatic temperature control state
            if (activity.waitCount.get() == 0 && activity.boiler != null && activity.boiler.getReceiver() != null) {
              activity.autoTempSwitch.setOpened(activity.boiler.getReceiver().isAutoCtrl());
              activity.refreshManualTempVisibility();
            }
            break;
          case Properties.BOILER_PROJECT_ID:
            // The project id decides which temperature items are visible, so a change redraws
            // every control and ignores waitCount.
            activity.refreshAllStates();
            break;
          // Radiator type and the stored maximum both feed the displayed maximum, so either one
          // triggers the same recalculation.
          case Properties.BOILER_RADIATOR_TYPE:
          case Properties.BOILER_MAX_HEATING_TRG_TEMP:
            if (activity.waitCount.get() == 0 && activity.boiler != null) {
              activity.refreshMaxTemp();
            }
            break;
          case Properties.BOILER_SWITCH_CTRL:
            if (activity.waitCount.get() == 0 && activity.boiler != null) {
              activity.boilerSwitch.setOpened(activity.boiler.isSwitch_ctrl());
            }
            break;
          case Properties.BOILER_SEASON_CTRL:
            if (activity.waitCount.get() == 0 && activity.boiler != null) {
              activity.heatingSwitch.setOpened(activity.boiler.isSeason_ctrl());
            }
            break;
          default:
            break;
        }
      }
    }
  }
}
