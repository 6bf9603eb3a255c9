/*
 * Collects a phone number as the second step of an edit flow hosted by PhoneNumEditActivity. A
 * text watcher enables the next button only while the field holds exactly 11 characters. A click
 * disables the button and passes the trimmed text to the host's submitPhoneNum, and the host can
 * later call goToNextStep to show step 3. Under any other activity, clicks and goToNextStep do
 * nothing.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.R;

public class PhoneNumEditStep2Fragment extends Fragment {

    private EditText phoneEditText;
    private Button nextButton;

    private boolean activityFlag;

    private void onNextClick(View v){
        // Disabled before submitting so a second tap cannot resend; only an edit to the field can
        // enable it again.
        nextButton.setEnabled(false);
        if(getActivity() instanceof PhoneNumEditActivity){
            ((PhoneNumEditActivity)getActivity()).submitPhoneNum(phoneEditText.getText().toString().trim());
        }
    }

    public void goToNextStep(){
        if(getActivity() instanceof PhoneNumEditActivity){
            ((PhoneNumEditActivity)getActivity()).showStep(3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_phone_2, container, false);


        phoneEditText = view.findViewById(R.id.etPhoneNum);
        nextButton = view.findViewById(R.id.btnNextStep);
        // Starts disabled because the empty field fails the 11-character check.
        nextButton.setEnabled(false);


        if(getActivity() instanceof PhoneNumEditActivity){
          activityFlag =  ((PhoneNumEditActivity)getActivity()).isNewPhone;
        }

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is counted while onNextClick submits the trimmed value, so spaces
                // count toward the 11.
                if(phoneEditText.getText().toString().length() == 11){
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                }
            }
        });


        nextButton.setOnClickListener(v->onNextClick(v));

        return view;
    }
}
