/*
 * Shows a gateway error naming the gateway id, with a contact link that opens the host's contact
 * popup when the host is MainControlActivity.
 */
package com.calvetor.ciaowarm.activity.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.model.Gateway;

public class GatewayErrorFragment extends Fragment {
    TextView contactText, errorText;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_error_gateway, container, false);
        // 取得View
        contactText  = view.findViewById(R.id.tvContact);
        errorText    = view.findViewById(R.id.tvError);
        // 加入Listener
        contactText.setOnClickListener(this::onContactClick);

        return view;
    }

    private void onContactClick(View view){
        if(getActivity() != null && getActivity() instanceof MainControlActivity) {
            ((MainControlActivity) getActivity()).showContactPopup();
        }
    }

    public void showGatewayError(Gateway gateway){
        // A null gateway leaves the text unchanged; views are bound in onCreateView, so this must
        // run after it.
        if(gateway != null) {
            errorText.setText(getString(R.string.error_gateway_error, gateway.getGateway_id()));
        }
    }
}
