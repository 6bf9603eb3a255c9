/*
 * Test screen that hides the toolbar and shows a layout holding a RegionPicker.
 */
package com.calvetor.ciaowarm.activity.settings

import android.os.Bundle
import android.view.View

import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.cityPicker.RegionPicker

class RegionPickerTestActivity : MyAppCompatActivity() {
    override fun initToolbar() {
        // Hides the inherited toolbar, so the screen shows only its own layout.
        myToolBar.visibility = View.GONE
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_region_picker_test
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mRegionPicker = findViewById<RegionPicker>(R.id.rp)
    }
}
