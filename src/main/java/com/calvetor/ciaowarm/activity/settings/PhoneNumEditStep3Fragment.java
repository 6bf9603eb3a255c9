/*
 * Collects a verification code as the third step of the edit flow hosted by PhoneNumEditActivity.
 * The OK button is enabled only while the field holds exactly 6 characters. A click disables it
 * and passes the trimmed code to the host's submitVerifyCode, and it does nothing under any other
 * activity.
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

public class PhoneNumEditStep3Fragment extends Fragment {

    private EditText authCodeEditText;
    private Button okButton;

    private void onOkClick(View v){
        // Disabled before submitting so the code is not sent twice; only editing the field can
        // enable it again.
        okButton.setEnabled(false);
        if(getActivity() instanceof PhoneNumEditActivity){
            ((PhoneNumEditActivity)getActivity()).submitVerifyCode(authCodeEditText.getText().toString().trim());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_phone_3, container, false);
        authCodeEditText = view.findViewById(R.id.etAuthCode);
        okButton = view.findViewById(R.id.btnOK);
        okButton.setEnabled(false);

        authCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The raw length is checked, so "12345 " has 6 characters and passes, but the code
                // submitted is "12345" with 5.
                if(authCodeEditText.getText().toString().length() == 6){
                    okButton.setEnabled(true);
                }else{
                    okButton.setEnabled(false);
                }
            }
        });

        okButton.setOnClickListener(v-> onOkClick(v));

        return view;
    }
}
