/*
 * Shows and edits the state of the first boiler in the gateway of the home whose id arrives in the
 * launch intent. onCreate finds that home and boiler in the logged-in user's home list, builds the
 * controller, binds views and listeners, and subscribes to boilerData events. onResume redraws
 * every control from the boiler model and starts a fresh waitCount. Each confirmed power or
 * heating command first calls markRefreshPending, which raises waitCount for five seconds so that
 * pushed updates run through BoilerPropertyRunnable leave the just-changed switch alone.
 * Navigation items open child screens with the home id, and the temperature picker and reset
 * dialog send commands directly.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.helper.BoilerDebugReportHelper;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Boiler;
import com.calvetor.model.Home;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import v4.BoilerEvent;

import w4.BoilerController;

import y4.KtValueHolder;
import y4.PopupHelper;

/**
 * Settings screen for the first boiler of one home. Device pushes arrive through LiveEventBus and
 * are applied by BoilerPropertyRunnable. Commands go through BoilerController, and reset results
 * come back through BoilerController.Callback.
 */
public class BoilerSettingsActivity extends MyAppCompatActivity implements BoilerController.Callback {
    private View workHisItem;
    private View errorHisItem;
    private View heatingSysItem;
    private View runningParaItem;
    private View manualTempItem;
    private View repairBoilerItem;
    private View dhwFunctionItem;
    private View sterilizationItem;
    private View warrantyItem;
    private View autoTempSwitchItem;
    private View shadeView;
    private Button checkSelfButton;
    private Button resetButton;
    /**
     * Package-private, like boiler, home and waitCount, so BoilerPropertyRunnable in the same
     * package can read and update these directly.
     */
    SwitchView boilerSwitch;
    SwitchView heatingSwitch;
    SwitchView autoTempSwitch;
    TextView heatingTargetText;
    private TextView maxTargetText;

    /**
     * First boiler of the chosen home's gateway, or null when that gateway lists none; pushed
     * updates are read from this object, and the auto-control switch writes into it.
     */
    Boiler boiler;

    private BoilerController boilerController;

    /**
     * Created in onCreate on the UI thread; it carries posted push events and the delayed
     * waitCount decrements onto that thread.
     */
    private Handler handler;

    Home home;

    LoadingDialog loadingDialog;

    /**
     * Number of commands sent within the last five seconds; while it is above zero,
     * BoilerPropertyRunnable skips most pushed redraws. It is replaced by a new zero counter on
     * every onResume.
     */
    AtomicInteger waitCount;

    /**
     * Projects 53 and 42 hide the auto-control switch and always show the manual temperature item.
     * For other projects, the manual item shows only while the receiver's auto control is off, and
     * the switch item's visibility is left as it is. Does nothing without a boiler or receiver.
     */
    void refreshManualTempVisibility() {
        if (boiler != null && boiler.getReceiver() != null) {
            if ((home.getGateway().getProject_id() == 53) || (home.getGateway().getProject_id() == 42)) {
                autoTempSwitchItem.setVisibility(View.GONE);
                manualTempItem.setVisibility(View.VISIBLE);
            } else {
                if (boiler.getReceiver().isAutoCtrl()) {
                    manualTempItem.setVisibility(View.GONE);
                } else {
                    manualTempItem.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Redraws every control from the boiler model in one pass: both power switches, auto control,
     * target and maximum temperature, the sterilization item, and the project-dependent
     * temperature items. Runs on every resume and when a pushed project id arrives.
     */
    void refreshAllStates() {
        if (boiler != null) {
            boilerSwitch.setOpened(boiler.isSwitch_ctrl());
            heatingSwitch.setOpened(boiler.isSeason_ctrl());
            if (boiler.getReceiver() != null) {
                autoTempSwitch.setOpened(boiler.getReceiver().isAutoCtrl());
                refreshManualTempVisibility();
            }
            heatingTargetText.setText(boiler.getHeating_trg_temp() + "");
            refreshMaxTemp();
            // Sterilization is offered only when the boiler has a tank and also reports support
            // for it.
            if (boiler.existTank() && boiler.supportSterilization()) {
                sterilizationItem.setVisibility(View.VISIBLE);
            } else {
                sterilizationItem.setVisibility(View.GONE);
            }
            // Repeats the project check so that, for other projects, the auto-control switch item
            // is made visible again, which refreshManualTempVisibility never does.
            if ((home.getGateway().getProject_id() == 53) || (home.getGateway().getProject_id() == 42)) {
                autoTempSwitchItem.setVisibility(View.GONE);
                manualTempItem.setVisibility(View.VISIBLE);
            } else {
                autoTempSwitchItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns every integer from min to max inclusive; for example, 30 and 35 give six values, and
     * a max below min gives an empty list. The caller treats a null result as having no data.
     */
    private List<Integer> buildTempRange(int min, int max) {
        try {
            List<Integer> temps = new ArrayList<>();
            for (int i = min; i <= max; i++) {
                temps.add(i);
            }
            return temps;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wires each item and button to its handler. The power and heating switches only open a
     * confirmation dialog; the command is sent after the user confirms.
     */
    private void bindListeners() {
        workHisItem.setOnClickListener(view -> {
            onRunHisClick(view);
        });
        errorHisItem.setOnClickListener(view -> {
            onErrorHisClick(view);
        });
        heatingSysItem.setOnClickListener(view -> {
            onHeatingSysClick(view);
        });
        manualTempItem.setOnClickListener(view -> {
            onManualTempClick(view);
        });
        runningParaItem.setOnClickListener(view -> {
            onRunParaClick(view);
        });
        dhwFunctionItem.setOnClickListener(view -> {
            onDhwClick(view);
        });
        sterilizationItem.setOnClickListener(view -> {
            onSterilizationClick(view);
        });
        warrantyItem.setOnClickListener(view -> {
            onWarrantyClick(view);
        });
        repairBoilerItem.setOnClickListener(view -> {
            onRepairClick(view);
        });
        checkSelfButton.setOnClickListener(view -> {
            onCheckSelfClick(view);
        });
        resetButton.setOnClickListener(view -> {
            onResetClick(view);
        });
        boilerSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                confirmBoilerOn();
            }

            @Override
            public void onClosed(SwitchView view) {
                confirmBoilerOff();
            }
        });
        heatingSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                confirmHeatingOn();
            }

            @Override
            public void onClosed(SwitchView view) {
                confirmHeatingOff();
            }
        });
        autoTempSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                // Updates the local receiver model before sending, so refreshManualTempVisibility
                // sees the new auto-control state at once. Unlike the power switches, this path
                // does not call markRefreshPending.
                if (boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
                    if (boiler.getReceiver() != null) {
                        boiler.getReceiver().setAutoCtrl(true);
                    }
                    boilerController.setAutoCtrl(mainApplication.getUser().getId(),
                            home.getGateway().getGateway_id(), boiler.getBoiler_id(), true);
                    refreshManualTempVisibility();
                }
            }

            @Override
            public void onClosed(SwitchView view) {
                if (boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
                    if (boiler.getReceiver() != null) {
                        boiler.getReceiver().setAutoCtrl(false);
                    }
                    boilerController.setAutoCtrl(mainApplication.getUser().getId(),
                            home.getGateway().getGateway_id(), boiler.getBoiler_id(), false);
                    refreshManualTempVisibility();
                    // After auto control is turned off, offers to open the temperature picker
                    // right away; the other button just closes the dialog.
                    new AlertDialog.Builder(BoilerSettingsActivity.this, R.style.mAlertDialog)
                            .setMessage(getString(R.string.settings_boiler_ac_turn_off_notice))
                            .setPositiveButton(R.string.settings_boiler_ac_turn_off_view, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showTempPicker();
                                }
                            })
                            .setNegativeButton(R.string.settings_boiler_ac_turn_off_later, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).create().show();
                }
            }
        });
    }

    /**
     * Each navigation handler passes the home id as extra homeId and does nothing while no home
     * was found.
     */
    private void onHeatingSysClick(View view) {
        if (home != null) {
            Intent i = new Intent();
            i.setClass(BoilerSettingsActivity.this, HeatingSysActivity.class);
            i.putExtra("homeId", home.getId());
            startActivity(i);
        }
    }

    private void onRunHisClick(View view) {
        if (home != null) {
            Intent i = new Intent();
            i.setClass(BoilerSettingsActivity.this, BoilerRunHisActivity.class);
            i.putExtra("homeId", home.getId());
            startActivity(i);
        }
    }

    private void onResetClick(View view) {
        showResetDialog();
    }

    private void onErrorHisClick(View view) {
        if (home != null) {
            Intent i = new Intent();
            i.setClass(BoilerSettingsActivity.this, BoilerErrorHisActivity.class);
            i.putExtra("homeId", home.getId());
            startActivity(i);
        }
    }

    private void onManualTempClick(View view) {
        showTempPicker();
    }

    private void onRunParaClick(View view) {
        if (home != null) {
            Intent i = new Intent();
            i.setClass(BoilerSettingsActivity.this, BoilerParaActivity.class);
            i.putExtra("homeId", home.getId());
            startActivity(i);
        }
    }

    private void onDhwClick(View view) {
        if (home != null) {
            Intent i = new Intent();
            i.setClass(BoilerSettingsActivity.this, DHWFunctionActivity.class);
            i.putExtra("homeId", home.getId());
            startActivity(i);
        }
    }

    private void onSterilizationClick(View view) {
        if (home != null) {
            Intent i = new Intent();
            i.setClass(BoilerSettingsActivity.this, SterilizationActivity.class);
            i.putExtra("homeId", home.getId());
            startActivity(i);
        }
    }

    /**
     * Passes the boiler id under extra boilerId rather than the home id.
     */
    private void onWarrantyClick(View view) {
        Intent i = new Intent();
        i.setClass(BoilerSettingsActivity.this, WarrantyStatusActivity.class);
        i.putExtra("boilerId", boiler.getBoiler_id());
        startActivity(i);
    }

    private void onRepairClick(View view) {
        if (home != null && home.getGateway() != null) {
            // Without camera permission, it calls permissionNotify with code 1 for CAMERA instead
            // of showing the pairing notice. Only when permission is already granted does the
            // notice appear, and its OK starts scan pairing.
            if (ContextCompat.checkSelfPermission(BoilerSettingsActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionNotify(1, Manifest.permission.CAMERA);//申请相机权限
            } else {
                new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setTitle(getString(R.string.pair_boiler_attentions))
                        .setMessage(getString(R.string.pair_boiler_attentions_detail))
                        .setPositiveButton(android.R.string.ok, new ScanPairClickListener(this))
                        .setNegativeButton(android.R.string.cancel, new NoOpClickListener(this)).show();
            }
        }
    }

    private void onCheckSelfClick(View view) {
        if (home != null) {
            Intent i = new Intent();
            i.setClass(BoilerSettingsActivity.this, CheckingActivity.class);
            i.putExtra("homeId", home.getId());
            startActivity(i);
        }
    }

    /**
     * Events whose device id matches the first boiler of the home are posted to the UI-thread
     * handler for BoilerPropertyRunnable. Events for other boilers, or arriving before a home with
     * boilers is known, are dropped.
     */
    private void onBoilerData(BoilerEvent boilerEvent) {
        int boilerId = boilerEvent.getDeviceId();
        if (home != null && home.getGateway() != null
                && home.getGateway().getBoilers() != null && home.getGateway().getBoilers().size() > 0) {
            if (home.getGateway().getBoilers().get(0).getBoiler_id() == boilerId) {
                handler.post(new BoilerPropertyRunnable(this, boilerEvent));
            }
        }
    }

    private static void dismissPopup(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    /**
     * Uses the wheel position as an index into temps; with the list starting at 30, position 15
     * shows 45. The value is sent only when it differs from the boiler's current target, and the
     * popup closes either way.
     */
    private void onTempPicked(List temps, WheelPicker wheelPicker, PopupWindow popupWindow, View view) {
        if (temps != null) {
            int chosenIndex = wheelPicker.getCurrentItemPosition();
            if (chosenIndex < temps.size()) {
                // The label changes before the send and does not wait for the device to confirm.
                heatingTargetText.setText(temps.get(chosenIndex) + "");
                if (boiler != null && boiler.getHeating_trg_temp() != (int) temps.get(chosenIndex)) {
                    boilerController.setHeatingTrgTemp(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), (int) temps.get(chosenIndex));
                }
            }
        }
        popupWindow.dismiss();
    }

    /**
     * Removes the dim shade that showTempPicker switched on, however the popup closed.
     */
    private void onPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * Cancelling a confirmation by back key or outside touch counts as declining, so the switch
     * returns to where it was before the tap.
     */
    private void onBoilerOffCancelled(DialogInterface dialogInterface) {
        boilerSwitch.setOpened(true);
    }

    private void onHeatingOffCancelled(DialogInterface dialogInterface) {
        heatingSwitch.setOpened(true);
    }

    private void onHeatingOnCancelled(DialogInterface dialogInterface) {
        heatingSwitch.setOpened(false);
    }

    private void observeWebSocketBusAction() {
        //监听设备消息
        LiveEventBus.get("boilerData", BoilerEvent.class).observe(this, this::onBoilerData);
    }

    /**
     * After confirmation, resets the first boiler of the gateway and shows the loading dialog.
     * onResetAlready or onResetFailed later replaces the dialog with the outcome. Nothing is sent
     * when the gateway lists no boilers.
     */
    private void showResetDialog() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_boiler_reset_title))
                .setMessage(getString(R.string.settings_boiler_reset_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (home.getGateway().getBoilers().size() > 0) {
                            boilerController.resetBoiler(mainApplication.getUser().getId(),
                                    home.getGateway().getGateway_id(), home.getGateway().getBoilers().get(0).getBoiler_id());
                            loadingDialog.show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    @Override
    public void onResetAlready() {
        // Controller callback for a completed reset; the loading dialog switches to the success
        // text.
        loadingDialog.showResult(true, getString(R.string.settings_boiler_reset_already));
    }

    @Override
    public void initToolbar() {
        // Only the left item responds to taps, and it closes the screen; the middle shows the
        // title.
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_settings));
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

    /**
     * The power, heating, auto-control and boiler error callbacks all hand their code and flag to
     * errorPost, and the matching success callbacks do nothing.
     */
    public void onSwitchError(int i, boolean b) {
        errorPost(i, b);
    }

    public void onSwitchSuccess() {

    }

    public void onHeatingError(int i, boolean b) {
        errorPost(i, b);
    }

    public void onHeatingSuccess() {

    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_boiler_settings;
    }

    public void onAutoCtrlError(int i, boolean b) {
        errorPost(i, b);
    }

    public void onAutoCtrlSuccess() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home id 0 is the default when the extra is missing, and then only a home with id 0 would
        // match.
        int homeId = getIntent().getIntExtra("homeId", 0);
        if (mainApplication != null && mainApplication.getUser() != null) {
            // Scans every home, so if several share the id, the last match sets home and possibly
            // boiler.
            for (Home home1 : mainApplication.getUser().getHomeList()) {
                if (home1.getId() == homeId) {
                    home = home1;
                    if (home1.getGateway() != null && home1.getGateway().getBoilers() != null
                            && home1.getGateway().getBoilers().size() > 0) {
                        boiler = home1.getGateway().getBoilers().get(0);
                    }
                }
            }
        }
        if (boiler != null) {
            // The controller exists only when a boiler was found; the command dialogs check for it
            // before sending.
            boilerController = new BoilerController(this, boiler);
        }
        // The no-argument Handler binds to the looper of the calling thread, which here is the UI
        // thread.
        handler = new Handler();
        //界面控件
        workHisItem = findViewById(R.id.itemWorkHis);
        errorHisItem = findViewById(R.id.itemErrorHis);
        heatingSysItem = findViewById(R.id.itemHeatingSysSettings);
        runningParaItem = findViewById(R.id.itemRunningPara);
        manualTempItem = findViewById(R.id.itemManualTempCtrl);
        repairBoilerItem = findViewById(R.id.itemRepairBoiler);
        dhwFunctionItem = findViewById(R.id.itemDHWFunction);
        sterilizationItem = findViewById(R.id.itemSterilization);
        warrantyItem = findViewById(R.id.itemWarrantyStatus);
        autoTempSwitchItem = findViewById(R.id.itemAutoTempCtrlSwitch);
        checkSelfButton = findViewById(R.id.btnCheckSelf);
        resetButton = findViewById(R.id.btnReset);
        boilerSwitch = findViewById(R.id.svBoilerEnable);
        heatingSwitch = findViewById(R.id.svHeatingEnable);
        autoTempSwitch = findViewById(R.id.svAutoTempCtrl);
        heatingTargetText = findViewById(R.id.tvHeatingTrgTemp);
        maxTargetText = findViewById(R.id.tvMaxHeatingTrgTemp);
        shadeView = findViewById(R.id.vShade);
        // The repair item is made visible only for gateway software versions above 58; otherwise
        // it keeps the visibility set in the layout.
        if (home != null && home.getGateway() != null && home.getGateway().getSoftware_ver() > 58) {
            repairBoilerItem.setVisibility(View.VISIBLE);
        }
        loadingDialog = new LoadingDialog(this);
        // The loading dialog is prepared once with the resetting text; showResetDialog shows it
        // after sending the command.
        loadingDialog.setMessage(getString(R.string.settings_boiler_resetting));
        bindListeners();
        // Listeners and the bus subscription are set up after every view has been found, since the
        // handlers use those views.
        observeWebSocketBusAction();

        // A missing boiler is passed on as id 0.
        BoilerDebugReportHelper.INSTANCE.initItemView(
                findViewById(R.id.itemBoilerDebug),
                boiler == null ? 0 : boiler.getBoiler_id(),
                MainApplication.getInstance().getUser().getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws all controls each time the screen comes to the foreground, then starts from zero
        // pending commands.
        refreshAllStates();
        waitCount = new AtomicInteger(0);
    }

    public void onBoilerError(int i, boolean b) {
        errorPost(i, b);
    }

    public void onBoilerSuccess() {

    }

    // Holds back incoming state refreshes for 5 seconds after a command is sent
    public void markRefreshPending() {
        // Each call adds one and schedules its own decrement, so overlapping commands keep redraws
        // blocked until five seconds after the last one. For example, calls at 0 s and 3 s keep
        // the count above zero until 8 s.
        waitCount.incrementAndGet();
        Log.d(TAG, "refreshAllowWaitCount" + waitCount);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guard keeps the count from going below zero, for example when onResume has
                // since replaced it with a new zero counter.
                if (waitCount.get() > 0) {
                    waitCount.decrementAndGet();
                }
                Log.d(TAG, "refreshAllowWaitCount" + waitCount);
            }
        }, 5000);
    }

    /**
     * Shows the smaller of the boiler's stored maximum and the radiator-type limit from
     * KtValueHolder; a stored 80 with a limit of 75 shows 75. A stored value of zero or less shows
     * the limit alone.
     */
    void refreshMaxTemp() {
        if (boiler != null) {
            if (boiler.getMaxHeatingTrgTemp() > 0) {
                maxTargetText.setText(Math.min(boiler.getMaxHeatingTrgTemp(), KtValueHolder.maxHeatingTrgTemp(boiler.getRadiator_type())) + "");
            } else {
                maxTargetText.setText(KtValueHolder.maxHeatingTrgTemp(boiler.getRadiator_type()) + "");
            }
        }
    }

    @Override
    public void onResetFailed(int errorCode, boolean isGW) {
        // Shows the failure text in the loading dialog.
        loadingDialog.showResult(true, getString(R.string.settings_boiler_reset_failed));
    }

    /**
     * Builds a full-width bottom popup with a wheel running from 30 up to the radiator-type upper
     * limit, preselected at the current target. Nothing opens while the boiler, home or user is
     * missing.
     */
    private void showTempPicker() {
        if (boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.pop_public_single_wp, null);
            PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            PopupHelper.prepare(this);
            // Dims the screen behind the popup; the dismiss listener set below turns the shade off
            // again.
            setShade(true);
            WheelPicker wheelPicker = layout.findViewById(R.id.wheelPicker);
            TextView cancelText = layout.findViewById(R.id.tvCancel);
            TextView okText = layout.findViewById(R.id.tvOK);
            List temps = buildTempRange(30, KtValueHolder.pickerUpperTemp(boiler.getRadiator_type()));
            if (temps != null) {
                wheelPicker.setVisibility(View.VISIBLE);
                wheelPicker.setData(temps);
                int heatingTrgTemp = boiler.getHeating_trg_temp();
                // Since the list starts at 30, the index is the target minus 30, clamped to the
                // list: target 45 selects 15, target 20 selects 0, and a target above the upper
                // limit selects the last entry.
                int targetIndex = heatingTrgTemp - 30;
                if (targetIndex < 0) {
                    targetIndex = 0;
                }
                if (targetIndex > temps.size() - 1) {
                    targetIndex = temps.size() - 1;
                }
                wheelPicker.setSelectedItemPosition(targetIndex);
            } else {
                // With no list, the wheel is hidden but keeps its space, and OK only closes the
                // popup.
                wheelPicker.setVisibility(View.INVISIBLE);
            }
            cancelText.setOnClickListener(view -> dismissPopup(popupWindow, view));
            okText.setOnClickListener(view -> onTempPicked(temps, wheelPicker, popupWindow, view));
            popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
            popupWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnDismissListener(() -> {
                onPopupDismissed();
            });
        }
    }

    /**
     * By the time this runs, the switch has already moved to off. OK marks a pending refresh
     * before sending, so a pushed old state cannot flip it back. Cancel or dismissal puts the
     * switch back on.
     */
    private void confirmBoilerOff() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_boiler_boiler_off_title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
                            markRefreshPending();
                            boilerController.setSwitchCtrl(mainApplication.getUser().getId(),
                                    home.getGateway().getGateway_id(), boiler.getBoiler_id(), false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        boilerSwitch.setOpened(true);
                    }
                }).show().setOnCancelListener(dialogInterface -> onBoilerOffCancelled(dialogInterface));
    }

    /**
     * Same flow for heating: OK sends heating off, while Cancel or dismissal reopens the heating
     * switch.
     */
    private void confirmHeatingOff() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_boiler_heating_off_title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
                            markRefreshPending();
                            boilerController.setSeasonCtrl(mainApplication.getUser().getId(),
                                    home.getGateway().getGateway_id(), boiler.getBoiler_id(), false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        heatingSwitch.setOpened(true);
                    }
                }).show().setOnCancelListener(dialogInterface -> onHeatingOffCancelled(dialogInterface));
    }

    /**
     * Mirror of confirmBoilerOff: OK sends power on, while Cancel or dismissal closes the switch
     * again.
     */
    private void confirmBoilerOn() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_boiler_boiler_on_title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
                            markRefreshPending();
                            boilerController.setSwitchCtrl(mainApplication.getUser().getId(),
                                    home.getGateway().getGateway_id(), boiler.getBoiler_id(), true);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        boilerSwitch.setOpened(false);
                    }
                }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                boilerSwitch.setOpened(false);
            }
        });
    }

    /**
     * Heating-on confirmation also shows an explanatory message. Cancel or dismissal returns the
     * switch to off.
     */
    private void confirmHeatingOn() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.heating_heating_turn_on_title))
                .setMessage(getString(R.string.heating_heating_turn_on_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
                            markRefreshPending();
                            boilerController.setSeasonCtrl(mainApplication.getUser().getId(),
                                    home.getGateway().getGateway_id(), boiler.getBoiler_id(), true);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        heatingSwitch.setOpened(false);
                    }
                }).show().setOnCancelListener(dialogInterface -> onHeatingOnCancelled(dialogInterface));
    }
}
