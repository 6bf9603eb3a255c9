/*
 * Positive-button handler for the pair-boiler dialog, which opens ScanSNPairBoilerNewActivity for
 * the fragment's gateway.
 */
package com.calvetor.ciaowarm.activity.alarm;

import android.content.DialogInterface;
import android.content.Intent;

class ConfirmListener implements DialogInterface.OnClickListener{
    final ConnectErrorFragment fragment;

    ConfirmListener(ConnectErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), ScanSNPairBoilerNewActivity.class);
            // Both ids are set only by showError's pairable branches; otherwise they keep their
            // default of 0.
            intent.putExtra("gatewayId", fragment.gatewayId);
            intent.putExtra("projectId", fragment.projectId);
            fragment.startActivity(intent);
        }
    }
}
