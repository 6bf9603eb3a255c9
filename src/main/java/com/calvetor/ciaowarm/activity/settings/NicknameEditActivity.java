/*
 * Edits the user's nickname and hands it back to the activity that opened this screen. onCreate
 * fills the field with the current nickname and puts the cursor after it. A watcher shows a
 * warning once the text reaches 15 characters. Save returns the trimmed text as the "name" extra
 * with RESULT_OK. Cancel closes the screen without setting a result.
 */
package com.calvetor.ciaowarm.activity.settings;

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

public class NicknameEditActivity extends MyAppCompatActivity {
    /**
     * Field that holds the nickname; initToolbar reads it when Save is pressed.
     */
    CleanableEditText nicknameEdit;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_nickname_edit;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nicknameEdit = findViewById(R.id.etNickname);
        nicknameEdit.setText(mainApplication.getUser().getNickname());
        // The cursor is moved only for a non-empty nickname; a failed setSelection is caught and
        // printed.
        if (mainApplication.getUser().getNickname()!=null && !"".equals(mainApplication.getUser().getNickname())) {
            try {
                nicknameEdit.setSelection(mainApplication.getUser().getNickname().length());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit. Typing the 15th character shows the toast, and
                // so does any later edit that leaves 15 or more. The text is not cut.
                if (s.toString().length() >= 15) {
                    Toast.makeText(getApplicationContext(), getString(R.string.settings_max_input_length, 15), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(false, true, false, true, false, true);
        myToolBar.setLeftText(getString(android.R.string.cancel));
        myToolBar.setMiddleText(getString(R.string.settings_account_nickname_set));
        myToolBar.setRightText(getResources().getString(R.string.public_save));
        myToolBar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {
                // A blank or whitespace-only entry shows a toast and keeps the screen open.
                if (nicknameEdit.getText() != null && nicknameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.settings_account_nickname_set, Toast.LENGTH_SHORT).show();
                } else {
                    Intent returnIntent = new Intent();
                    // The saved name is trimmed, so "  Tom " comes back as "Tom".
                    returnIntent.putExtra("name", nicknameEdit.getText().toString().trim());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }
}
