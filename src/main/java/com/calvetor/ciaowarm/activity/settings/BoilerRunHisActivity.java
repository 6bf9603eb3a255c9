/*
 * Shows a boiler work-history page built only from its layout, with a toolbar titled from
 * settings_boiler_work_his whose back icon closes the page; nothing is loaded here.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;

public class BoilerRunHisActivity extends MyAppCompatActivity {
    @Override
    public int mainLayoutId() {
        return R.layout.activity_work_his;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initToolbar() {

        myToolBar.setAllShow(true, false, false, true
                , false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_work_his));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                // Only the back icon acts; middle and right clicks are ignored.
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }
}
