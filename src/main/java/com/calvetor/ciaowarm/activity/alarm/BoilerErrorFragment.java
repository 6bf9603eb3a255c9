/*
 * Shows a boiler fault and lets the user ask for a boiler reset. The host calls showBoilerError
 * after the view exists, and that call fills the error text and sets whether the reset controls
 * are visible. Tapping reset opens a confirm dialog. Its OK path passes the user, gateway and
 * first boiler ids to BoilerResetPresenter, which answers through the two BoilerResetCallback
 * methods, each showing a toast.
 */
package com.calvetor.ciaowarm.activity.alarm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;

import q4.BoilerResetCallback;

import presenter.BoilerResetPresenter;

import util.ErrorMessages;

public class BoilerErrorFragment extends Fragment implements BoilerResetCallback {
    private TextView errorText, nextText, resetNotifyText;
    private Button resetButton;
    private BoilerResetPresenter presenter;

    private void showResetDialog() {
        // getString throws on a detached fragment and the dialog needs an activity, so the method
        // stops when either is missing.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_boiler_reset_title))
                .setMessage(getString(R.string.settings_boiler_reset_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof MainControlActivity) {
                            Home home = ((MainControlActivity) getActivity()).getHome();
                            // Each link of the chain is checked, so a home without a gateway or
                            // boilers does nothing; only the first boiler in the list is reset.
                            if (home != null
                                    && home.getGateway() != null
                                    && home.getGateway().getBoilers() != null
                                    && home.getGateway().getBoilers().size() > 0) {
                                presenter.resetBoiler(MainApplication.getInstance().getUser().getId(), home.getGateway().getGateway_id(), home.getGateway().getBoilers().get(0).getBoiler_id());
                            }
                        }
                    }})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }})
                .show();
    }

    @Override
    public void onResetAlready() {
        // A toast needs a context, so the message is skipped when the fragment has no activity.
        if(getActivity() != null){
            Toast.makeText(getActivity(), getString(R.string.settings_boiler_reset_already), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResetFailed(int failCount, boolean flag) {
        if(getActivity() != null){
            Toast.makeText(getActivity(), getString(R.string.settings_boiler_reset_failed), Toast.LENGTH_SHORT).show();
        }
    }


    public void showBoilerError(Gateway gateway, Boiler boiler){
        // Null arguments or fault code 0 leave the previous text and buttons as they were. The
        // method writes to views bound in onCreateView, so it may only be called after the view is
        // created.
        if(gateway != null && boiler != null && boiler.getFault_code() != 0){
            // deviceNo is passed to both fault lookups: work modes WORK_MODE_LOCKED_ERROR and
            // WORK_MODE_UNLOCKED_ERROR use "E", every other mode uses "A".
            String deviceNo =  "A";
            if(boiler.getWork_mode() == Boiler.WORK_MODE_LOCKED_ERROR || boiler.getWork_mode() == Boiler.WORK_MODE_UNLOCKED_ERROR){
                deviceNo = "E";
            }
            // The text is the format string filled with the gateway id and fault summary, then a
            // newline and the fault detail, both looked up with the same code and letter.
            String errorTextStr = getString(R.string.error_boiler_error, gateway.getGateway_id(),
                    ErrorMessages.INSTANCE.getFaultSummary(MainApplication.getInstance(), boiler.getFault_code(), deviceNo)
            );
            errorTextStr += "\n"+ErrorMessages.INSTANCE.getFaultDetail(MainApplication.getInstance(), boiler.getFault_code(), deviceNo);
            errorText.setText(errorTextStr);
            // Code 99 hides the reset button and its note, and any other non-zero code shows them
            // again, so visibility follows the latest fault shown.
            if(boiler.getFault_code() == 99) {
                resetButton.setVisibility(View.GONE);
                resetNotifyText.setVisibility(View.GONE);
            }
            else{
                resetButton.setVisibility(View.VISIBLE);
                resetNotifyText.setVisibility(View.VISIBLE);
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_error_boiler, container, false);

        // The presenter exists only once the view is created, so a reset can only start after this
        // point.
        presenter = new BoilerResetPresenter(this);

        errorText    = view.findViewById(R.id.tvError);
        nextText     = view.findViewById(R.id.tvNext);
        resetButton  = view.findViewById(R.id.btnReset);
        resetNotifyText = view.findViewById(R.id.tvResetNotify);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MainControlActivity) {
                    ((MainControlActivity) getActivity()).showContactPopup();
                }
            }
        });

        return view;
    }
}
