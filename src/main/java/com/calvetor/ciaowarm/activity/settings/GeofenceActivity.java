package com.calvetor.ciaowarm.activity.settings;

import com.calvetor.ciaowarm.activity.MyAppCompatActivity;

/**
 * Defines no toolbar items and returns 0 as its layout id.
 */
public class GeofenceActivity extends MyAppCompatActivity {
    @Override
    public void initToolbar() {

    }

    @Override
    public int mainLayoutId() {
        return 0;
    }
}
