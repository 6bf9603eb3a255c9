/*
 * OK handler for the pairing notice; it starts ScanSNPairBoilerNewActivity for the activity's home
 * gateway and passes that gateway's id under extra gatewayId.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.calvetor.ciaowarm.activity.alarm.ScanSNPairBoilerNewActivity;

class ScanPairClickListener implements DialogInterface.OnClickListener {
  public ScanPairClickListener(BoilerSettingsActivity activity) {
    this.activity = activity;
  }
  final BoilerSettingsActivity activity;


  @Override public void onClick(DialogInterface dialogInterface, int i) {
    Intent intent = new Intent();
    intent.setClass(activity, ScanSNPairBoilerNewActivity.class);
    // Reads home at click time; the notice is shown only after onRepairClick found a home with a
    // gateway.
    intent.putExtra("gatewayId", activity.home.getGateway().getGateway_id());
    activity.startActivity(intent);
  }
}
