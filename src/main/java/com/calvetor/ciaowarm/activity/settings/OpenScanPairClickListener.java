/*
 * Positive-button handler for the pairing notice dialog that opens the serial-scan pairing screen
 * for the activity's gateway.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.calvetor.ciaowarm.activity.alarm.ScanSNPairBoilerNewActivity;

class OpenScanPairClickListener implements DialogInterface.OnClickListener {
    final P53BoilerSettingsActivity activity;

    OpenScanPairClickListener(P53BoilerSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a home or gateway the click does nothing; otherwise the gateway and project ids
        // go along as the "gatewayId" and "projectId" extras.
        if (activity.home != null && activity.home.getGateway() != null) {
            Intent intent = new Intent();
            intent.setClass(activity, ScanSNPairBoilerNewActivity.class);
            intent.putExtra("gatewayId", activity.home.getGateway().getGateway_id());
            intent.putExtra("projectId", activity.home.getGateway().getProject_id());
            activity.startActivity(intent);
        }
    }
}
