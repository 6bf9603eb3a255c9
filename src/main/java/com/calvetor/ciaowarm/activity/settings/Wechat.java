/*
 * Shows the account-binding screen with a single unbind action. The unbind button is hidden when
 * the main user has no phone number. Otherwise, pressing it opens a confirmation dialog whose OK
 * asks WechatPresenter to unbind the main user's id. The presenter is built with this activity.
 * The public callbacks close the screen on success or pass the error to errorPost.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;

import w4.WechatPresenter;

public class Wechat extends MyAppCompatActivity {
    private Button unbindButton;
    private WechatPresenter wechatPresenter;

    /**
     * Passes the error code and show flag straight to errorPost; the screen stays open.
     */
    public void onUnbindError(int error, boolean show) {
        errorPost(error, show);
    }

    /**
     * Closing the screen is the only reaction to a successful unbind.
     */
    public void onUnbindSuccess() {
        finish();
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_account_bind_wechat));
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

            }
        });
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_wechat;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unbindButton = findViewById(R.id.btnUnbindWechat);
        // A user whose phone is null or empty never sees the button, so the unbind request cannot
        // start from this screen for them.
        if(mainApplication.getUser().getPhone() == null || mainApplication.getUser().getPhone().equals(""))
            unbindButton.setVisibility(View.GONE);

        wechatPresenter = new WechatPresenter(this);
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unbinding needs an explicit OK; Cancel only dismisses the dialog and sends no
                // request.
                new AlertDialog.Builder(Wechat.this, R.style.mAlertDialog)
                        .setMessage(getString(R.string.settings_account_unbind_wechat_message))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user id is read when OK is pressed, not when the dialog is
                                // built.
                                wechatPresenter.unbindWechat(mainApplication.getUser().getId());
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }
}
