/*
 * Negative-button handler for the pair-boiler dialog; it does nothing, so the dialog just closes.
 */
package com.calvetor.ciaowarm.activity.alarm;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener{
    final ConnectErrorFragment fragment;

    CancelListener(ConnectErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // do nothing
    }
}
