/*
 * First step of the phone editor: it shows the current number and a button that opens step 2
 * through the activity's showStep. When the activity marks the number as new, the number rows are
 * hidden and the button and notice switch to adding a number.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

public class PhoneNumEditStep1Fragment extends Fragment {
    private TextView phoneNumView;
    private TextView phoneTitleView;
    private TextView noticeView;
    private Button changeButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_phone_1, container, false);
        phoneNumView = rootView.findViewById(R.id.tvPhoneNum);
        phoneTitleView = rootView.findViewById(R.id.tvPhoneNumTitle);
        changeButton = rootView.findViewById(R.id.btnChangePhoneNum);
        noticeView = rootView.findViewById(R.id.tvChangePhoneNumNotice);
        changeButton.setOnClickListener(v -> {
            // The step changes only when the host is PhoneNumEditActivity; under any other host
            // the button does nothing.
            if(getActivity() instanceof PhoneNumEditActivity) {
                ((PhoneNumEditActivity)getActivity()).showStep(2);
            }
        });

        // The new-phone check reads the flag that the activity set in its onCreate.
        if (getActivity() instanceof PhoneNumEditActivity && ((PhoneNumEditActivity) getActivity()).isNewPhone) {
            phoneTitleView.setVisibility(View.INVISIBLE);
            phoneNumView.setVisibility(View.INVISIBLE);
            changeButton.setText(R.string.settings_account_add_phone_num);
            noticeView.setText(R.string.settings_account_add_phone_num_notice);
        } else {
            // When there is a number, it is read from the signed-in user on the application
            // instance.
            phoneNumView.setText(MainApplication.getInstance().getUser().getPhone());
        }
        return rootView;
    }
}
