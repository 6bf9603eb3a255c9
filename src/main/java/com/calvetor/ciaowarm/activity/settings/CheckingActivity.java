/*
 * Runs the boiler self-check screen, and its progress comes from the LogoWave animation's progress
 * watcher, not from any check result. The inherited toolbar's left item starts labelled cancel and
 * finishes the activity. onCreate binds the state layouts, the logo wave and the status text, then
 * registers the watcher. Each progress callback rewrites the status text with a coloured
 * percentage. The finish callback swaps the checking layout for the normal-result layout and
 * relabels the left item as close.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LogoWave;
import com.calvetor.ciaowarm.widget.MyToolBar;

public class CheckingActivity extends MyAppCompatActivity {
    private View checkingLayout;
    private View checkedNormalLayout;
    private View checkedErrorLayout;

    private TextView checkingText;
    private LogoWave logoWave;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_checking;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(false, true, false,
                true, false, false);
        myToolBar.setLeftText(getString(android.R.string.cancel));
        myToolBar.setMiddleText(getString(R.string.settings_boiler_check_self));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                // This handler stays in place after onFinished relabels the item as close, so both
                // labels simply end the activity.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkingLayout = findViewById(R.id.lytChecking);
        checkedNormalLayout = findViewById(R.id.lytCheckedNormal);
        checkedErrorLayout = findViewById(R.id.lytCheckedError);
        logoWave = findViewById(R.id.lwCiaowarm);
        checkingText = findViewById(R.id.tvChecking);

        logoWave.setAnimatorProgressWatcher(new LogoWave.AnimatorProgressWatcher() {
            @Override
            public void onProgress(float progress) {
                // Progress is read as a fraction and the int cast truncates, so 0.427 shows as
                // 42%. The percentage sits in a font tag that Html.fromHtml turns into coloured
                // styled text.
                String html = getString(R.string.settings_boiler_checking)+
                        "<font color='#1dabf5'>" +
                        (int)(100*progress)+"%...</font>";
                checkingText.setText(Html.fromHtml(html));
            }

            @Override
            public void onFinished() {
                checkingLayout.setVisibility(View.GONE);
                checkedNormalLayout.setVisibility(View.VISIBLE);

                myToolBar.setLeftText(getString(R.string.public_close));
            }
        });
    }
}
