/*
 * Dialog button listener whose click does nothing, so that button only closes the dialog, as with
 * the pairing notice's Cancel.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
  public NoOpClickListener(BoilerSettingsActivity activity) {
    this.activity = activity;
  }
  final BoilerSettingsActivity activity;


  @Override public void onClick(DialogInterface dialogInterface, int i) {
  }
}
