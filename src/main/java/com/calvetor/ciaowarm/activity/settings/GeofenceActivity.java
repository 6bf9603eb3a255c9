package com.calvetor.ciaowarm.activity.settings;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;

/**
 * Defines no toolbar items and shows an empty page.
 */
public class GeofenceActivity extends MyAppCompatActivity {
    @Override
    public void initToolbar() {

    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_geofence;
    }
}
