/*
 * Edits the device name and hands it back to the calling screen. The current name arrives in the
 * "name" extra and fills the field with the cursor at the end. Save returns the trimmed text under
 * the same key with RESULT_OK, and back returns RESULT_CANCELED with no data.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.CleanableEditText;
import com.calvetor.ciaowarm.widget.MyToolBar;

/**
 * 编辑设备昵称界面
 */
public class DeviceNameEditActivity extends MyAppCompatActivity {

    private CleanableEditText nameEditText;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, true);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_device_name));
        myToolBar.setRightText(getResources().getString(R.string.public_save));
        myToolBar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onRightClick() {
                // Text made only of spaces counts as empty. In that case Save keeps the screen
                // open and shows a notice instead of returning a name.
                if(!nameEditText.getText().toString().trim().equals("")) {
                    Intent intent=new Intent();
                    // Trimmed again here, so the returned name has no leading or trailing spaces.
                    // For example, "  Boiler " is returned as "Boiler".
                    String name = nameEditText.getText().toString().trim();
                    intent.putExtra("name",name);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), R.string.settings_notice_name, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMiddleClick() {

            }
        });
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_device_name_edit;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        String name = intent.getStringExtra("name");

        nameEditText = findViewById(R.id.etDeviceName);
        // A missing or empty name leaves the field blank and the cursor untouched.
        if (name != null && !"".equals(name)) {
            nameEditText.setText(name);
            nameEditText.setSelection(name.length());
        }
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only warns. At 15 or more characters a toast appears on each change, but
                // input is neither cut nor blocked, so typing a 16th character shows the toast
                // again.
                if (s.toString().length() >= 15) {
                    String maxLength = getString(R.string.settings_max_input_length, 15);
                    Toast.makeText(getApplicationContext(), maxLength, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
