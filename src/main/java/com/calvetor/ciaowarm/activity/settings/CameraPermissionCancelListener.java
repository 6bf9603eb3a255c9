/*
 * Negative-button handler for the pairing notice dialog; a click runs no code of its own.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;

class CameraPermissionCancelListener implements DialogInterface.OnClickListener {
    final P53BoilerSettingsActivity activity;

    CameraPermissionCancelListener(P53BoilerSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
