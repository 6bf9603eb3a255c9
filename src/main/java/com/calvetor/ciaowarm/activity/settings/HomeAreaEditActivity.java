/*
 * Edits a home's area as a text field of at most three characters and hands the result back to the
 * caller. The area arrives as an int extra and is shown with the cursor at the end. Save returns
 * the trimmed text as a String extra named area with RESULT_OK, or shows a notice when it is
 * blank, and Back returns RESULT_CANCELED.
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

public class HomeAreaEditActivity extends MyAppCompatActivity {

    private CleanableEditText areaEditText;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true,false,false,true,false,true);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_house_area));
        myToolBar.setRightText(getResources().getString(R.string.public_save));
        myToolBar.setRightTextColor(ContextCompat.getColor(this,R.color.ciaowarm_blue));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onMiddleClick() {
            }

            @Override
            public void onRightClick() {
                // Only blank or whitespace-only text is refused; anything else is returned as it
                // stands, still as a String.
                if(!areaEditText.getText().toString().trim().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("area",areaEditText.getText().toString().trim());
                    HomeAreaEditActivity.this.setResult(RESULT_OK,intent);
                    finish();
                }
                else {
                    Toast.makeText(HomeAreaEditActivity.this.getApplicationContext(),R.string.settings_notice_area,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int mainLayoutId(){
        return R.layout.activity_home_area_edit;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra shows as 0; the int is turned into text here and goes back to the caller
        // as a String.
        int area = getIntent().getIntExtra("area",0);
        areaEditText = (CleanableEditText) findViewById(R.id.etHomeArea);
        areaEditText.setText("" + area);
        if(areaEditText.getText() != null) {
            areaEditText.setSelection(areaEditText.getText().toString().length());
        }
        areaEditText.addTextChangedListener(new TextWatcher() {

            // Text after the latest change; onTextChanged sets it before afterTextChanged reads
            // it.
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int editStart = areaEditText.getSelectionStart();
                int editEnd = areaEditText.getSelectionEnd();
                // Past three characters, the character just before the cursor, normally the one
                // just typed, is removed. Example: typing 5 after 120 gives 1205 with the cursor
                // at 4, and delete(3, 4) leaves 120.
                if(temp.length() > 3){
                    Toast.makeText(HomeAreaEditActivity.this.getApplicationContext(),getString(R.string.settings_max_input_length,3),Toast.LENGTH_SHORT).show();
                    editable.delete(editStart - 1,editEnd);
                    // Setting the text fires this watcher again, but the text is then back to
                    // three characters, so nothing more happens.
                    areaEditText.setText(editable);
                    // Puts the cursor where the removed character was, or at the end if the text
                    // is now shorter than that.
                    areaEditText.setSelection(Math.min(editStart - 1, areaEditText.getText().length()));
                }
            }
        });
    }
}
