/*
 * Shows a connection error for one gateway, chosen by an error type, and on a pairable
 * boiler-offline error offers a pair-boiler button. The host calls showError after the view
 * exists. That call sets the message, the button's visibility, the gateway and project ids, and
 * the dialog text. A tap on the button first checks the camera permission, then opens a dialog
 * whose listeners read those ids back from this fragment.
 */
package com.calvetor.ciaowarm.activity.alarm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.model.Gateway;

public class ConnectErrorFragment extends Fragment {
    private TextView contactText, errorText;
    private Button pairBoilerButton;
    /**
     * Package-private so ConfirmListener can read them when it builds the pairing intent.
     */
    int gatewayId, projectId;
    /**
     * Empty until a pairable boiler-offline error chooses one of two detail strings.
     */
    private String attentionDetail = "";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_error_thermostat, container, false);
        // 取得View
        contactText  = view.findViewById(R.id.tvContact);
        errorText    = view.findViewById(R.id.tvError);
        pairBoilerButton = view.findViewById(R.id.btnPairBoiler);
        // 加入Listener
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MainControlActivity) {
                    ((MainControlActivity) getActivity()).showContactPopup();
                }
            }
        });

        pairBoilerButton.setOnClickListener(this::onPairBoilerClick);

        return view;
    }

    private void onPairBoilerClick(View view) {
        if(getActivity() != null){
            // Without the camera permission the host activity is asked to handle it with request
            // code 1, and no dialog is shown; the user must tap again once it is granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ((MyAppCompatActivity)getActivity()).permissionNotify(1, Manifest.permission.CAMERA);
            }
            else{
                // show attentions dialog
                new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
                        .setTitle(getString(R.string.pair_boiler_attentions))
                        .setMessage(attentionDetail)
                        .setPositiveButton(android.R.string.ok, new ConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, new CancelListener(this))
                        .show();
            }
        }
    }

    /**
     * Type 0 is a thermostat offline error, 1 a boiler offline error, 2 a serial port error; any
     * other type, or a null gateway, changes nothing.
     */
    public void showError(int type, Gateway gateway){
        if(gateway != null){
            if(type == 0){
                errorText.setText(getString(R.string.error_thermostat_offline, gateway.getGateway_id()));
                pairBoilerButton.setVisibility(View.GONE);
            }
            else if (type == 1){
                errorText.setText(getString(R.string.error_boiler_offline, gateway.getGateway_id()));
                // The listed project ids qualify only with software version above 58; for example
                // project 9 on version 58 falls through to the hidden-button branch.
                if((gateway.getProject_id() == 2 || gateway.getProject_id() == 9 || gateway.getProject_id() == 41 || gateway.getProject_id() == 61 || gateway.getProject_id() == 64 )
                && gateway.getSoftware_ver() > 58){
                    gatewayId = gateway.getGateway_id(); projectId = gateway.getProject_id();
                    pairBoilerButton.setVisibility(View.VISIBLE);
                    attentionDetail = getString(R.string.pair_boiler_attentions_detail);
                }
                else if(gateway.getProject_id() == 53){
                    gatewayId = gateway.getGateway_id(); projectId = gateway.getProject_id();
                    pairBoilerButton.setVisibility(View.VISIBLE);
                    attentionDetail = getString(R.string.pair_boiler_attentions_detail_p53);
                }
                else {
                    pairBoilerButton.setVisibility(View.GONE);
                }
            }
            else if (type == 2){
                errorText.setText(getString(R.string.error_serial_port, gateway.getGateway_id()));
                pairBoilerButton.setVisibility(View.GONE);
            }
        }
    }
}
