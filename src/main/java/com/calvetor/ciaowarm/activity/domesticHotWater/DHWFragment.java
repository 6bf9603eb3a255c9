/*
 * Shows and controls domestic hot water for the gateway's first boiler: a dial, a
 * target-temperature bar, the next-schedule text and a preheat button. Boiler events from the
 * "boilerData" LiveEventBus channel are filtered by boiler id and posted to the handler as
 * BoilerBroadcastTask, which calls back into refreshBoilerState. User actions change the local
 * model first, then send a command through BoilerCommandSender, then open a 5-second wait window.
 * While any window is open, or while the bar is being dragged, non-forced refreshes are skipped,
 * so older state arriving from the device does not overwrite the user's input. setGateway and
 * onResume force a refresh.
 */
package com.calvetor.ciaowarm.activity.domesticHotWater;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.common.BottomDrawerLayout;
import com.calvetor.ciaowarm.widget.DHWDial;
import com.calvetor.ciaowarm.widget.PreheatButton;
import com.calvetor.ciaowarm.widget.ProcessBarDHW;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.jeremyliao.liveeventbus.LiveEventBus;

import v4.BoilerEvent;

import w4.BoilerCommandSender;

import util.DateUtil;

public class DHWFragment extends Fragment {

    /**
     * Package-private because BoilerBroadcastTask reads the first boiler's flow status through it.
     */
    Gateway gateway;
    private DHWDial dial;
    private ProcessBarDHW processBar;
    private Handler handler;
    private TextView nextSchText, schPreheatText;
    private PreheatButton preheatButton;
    private BoilerCommandSender controller;
    private BottomDrawerLayout bottomDrawer;
    private MainControlActivity mainActivity;

    /**
     * Cached first boiler, set only by refreshBoilerState. It stays null until a refresh finds a
     * boiler, and onPreheatClicked does nothing while it is null.
     */
    private Boiler boiler;

    /**
     * Count of open 5-second wait windows. Each increment schedules its own decrement.
     */
    private int allowWaitCount = 0;
    /**
     * Set to false while the bar is being dragged and back to true when the value settles.
     */
    private boolean allowRefresh = true;

    /**
     * Time of the last "turn off tap" toast, used to show it at most once per 10 seconds.
     */
    private long lastToastTime = 0L;

    /**
     * Ignores events for any device other than the first boiler, and ignores all events until a
     * gateway with boilers is set. The task is posted rather than run inline so the view updates
     * happen on the handler's thread.
     */
    private void handleBoilerData(BoilerEvent event) {
        int id = event.getDeviceId();
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0 &&
                gateway.getBoilers().get(0).getBoiler_id() == id) {
            handler.post(new BoilerBroadcastTask(this, event));
        }
    }

    private void onPreheatClicked(View v) {
        if (gateway == null || boiler == null) return;
        // The window opens before the branch, so it also opens when the cancel dialog is shown and
        // then dismissed.
        increaseAllowWaitCount();
        // DHW_PREHEAT_MODE_NOT_RUNNING starts preheat, DHW_PREHEAT_MODE_SCHE asks before
        // cancelling, and any other mode stops preheat. The local model and button change before
        // the command is sent, and the wait window keeps them from being reset meanwhile.
        if (boiler.getDhw_preheat_mode() == Boiler.DHW_PREHEAT_MODE_NOT_RUNNING) {
            preheatButton.showPreheatingState();
            boiler.setDhw_preheat_mode(Boiler.DHW_PREHEAT_MODE_SHORT_TIME);
            controller.setDhwPreheatMode(MainApplication.getInstance().getUser().getId(),
                    gateway.getGateway_id(), boiler.getBoiler_id(), 1);
        } else if (boiler.getDhw_preheat_mode() == Boiler.DHW_PREHEAT_MODE_SCHE) {
            // 提示取消预热
            showCancelPreheatDialog();
        } else {
            preheatButton.showImmediateState();
            boiler.setDhw_preheat_mode(Boiler.DHW_PREHEAT_MODE_NOT_RUNNING);
            controller.setDhwPreheatMode(MainApplication.getInstance().getUser().getId(),
                    gateway.getGateway_id(), boiler.getBoiler_id(), 0);
        }

    }

    /**
     * The count never drops below zero. Example: two clicks 2 s apart raise it to 2; at 5 s it
     * falls to 1 with no refresh; at 7 s it reaches 0 and a non-forced refresh runs. That refresh
     * is still skipped if a drag is in progress.
     */
    private void decreaseAllowWaitCount() {
        if (allowWaitCount > 0) {
            allowWaitCount--;
        }
        if (allowWaitCount == 0) {
            refreshBoilerState(false);
        }

        Log.d("DHWFragment", "refreshAllowWaitCount" + allowWaitCount);
    }

    private void observeBoilerData() {

        // Observing with the fragment as lifecycle owner ties delivery to the fragment's
        // lifecycle.
        LiveEventBus
                .get("boilerData", BoilerEvent.class)
                .observe(this, event -> handleBoilerData(event));
    }

    private void increaseAllowWaitCount() {

        allowWaitCount++;
        Log.d("DHWFragment", "refreshAllowWaitCount" + allowWaitCount);
        handler.postDelayed(() -> decreaseAllowWaitCount(), 5 * 1000);
    }


    /**
     * The parameter shadows the field. The preheat views are hidden when any of these holds:
     * project id 42, no boiler, switch control off, a fault code other than 0, 88, 28 or 25, no
     * DHW preheat, or preheat disabled. gateway is read without a null check; every caller only
     * reaches this after confirming gateway is non-null.
     */
    private void updatePreheatViews(Boiler boiler) {
        if (!isAdded()) {
            return;
        }
        if (gateway.getProject_id() == 42 || boiler == null ||
                !boiler.isSwitch_ctrl() ||
                (boiler.getFault_code() != 0 && boiler.getFault_code() != 88
                        && boiler.getFault_code() != 28 && boiler.getFault_code() != 25) ||
                !boiler.existDHWPreheat() || !boiler.isDhw_preheat_enable()) {
            preheatButton.setVisibility(View.INVISIBLE);
            nextSchText.setVisibility(View.INVISIBLE);
            schPreheatText.setVisibility(View.INVISIBLE);
        } else {
            preheatButton.setVisibility(View.VISIBLE);
            schPreheatText.setVisibility(View.VISIBLE);
            nextSchText.setVisibility(View.VISIBLE);

        }
    }

    /**
     * OK clears the preheat mode in the model and sends 0, the same value onPreheatClicked sends
     * to stop. Cancel leaves the model in schedule mode.
     */
    private void showCancelPreheatDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
                    .setMessage(getString(R.string.heating_dhw_preheat_cancel_notice))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (gateway != null && boiler != null) {
                                        boiler.setDhw_preheat_mode(Boiler.DHW_PREHEAT_MODE_NOT_RUNNING);
                                        controller.setDhwPreheatMode(MainApplication.getInstance().getUser().getId(),
                                                gateway.getGateway_id(), boiler.getBoiler_id(),
                                                0);
                                    }
                                    // The button switches to its idle state even when gateway or
                                    // boiler is null and no command is sent.
                                    preheatButton.showImmediateState();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
        }
    }




    /**
     * Forwards to the host activity's errorPost. The cast requires the host to be a
     * MyAppCompatActivity.
     */
    public void postError(int errorCode, boolean isSendCmd) {
        if (getActivity() != null) {
            ((MyAppCompatActivity) getActivity()).errorPost(errorCode, isSendCmd);
        }
    }

    public void onIdle() {

    }

    /**
     * Does the same forwarding as postError with the same arguments.
     */
    public void postErrorQuiet(int errorCode, boolean isSendCmd) {
        if (getActivity() != null) {
            ((MyAppCompatActivity) getActivity()).errorPost(errorCode, isSendCmd);
        }
    }

    public void onSendSuccess() {

    }

    public void refreshDial() {
        if (!isAdded()) {
            return;
        }
        if (dial != null) {
            dial.refresh();
        }
    }

    /**
     * Because of operator precedence, force bypasses only the wait window and drag checks; a null
     * gateway always stops the refresh.
     */
    public void refreshBoilerState(boolean force) {
        if (!isAdded()) {
            return;
        }
        if (gateway == null || (allowWaitCount != 0 || !allowRefresh) && !force) return;

        if (gateway.getBoilers() == null || gateway.getBoilers().size() <= 0) {
            updatePreheatViews(null);
            return;
        }

        boiler = gateway.getBoilers().get(0);
        // The current water temperature is shown only if the boiler has a tank or water is
        // flowing; otherwise -1 is passed.
        dial.setTemp(boiler.getDhw_trg_temp(),
                boiler.existTank() || boiler.isDhw_flow_status() ? boiler.getDhw_water_temp() : -1);

        processBar.setValue(boiler.getDhw_trg_temp());
        processBar.setProtecting(boiler.isDhw_flow_status());
        //通过定时功能取得最近的下次定时
        if (boiler.getDhw_sch_data().isEnable()) {
            // The current time is passed as minutes since midnight: 14:05 gives 845. The result
            // holds the schedule's day in slot 0 and its minute of day in slot 1.
            int[] nextSch = boiler.getDhw_sch_data().getNextSchedule(DateUtil.getDayOfWeek(), DateUtil.getHour() * 60 + DateUtil.getMinute());
            if (nextSch != null) {
                // Pads hours and minutes to two digits. Example: 425 gives 425/60 = 7 and 425%60 =
                // 5, shown as "07:05".
                String nextTime = (nextSch[1] / 60 < 10 ? ("0" + nextSch[1] / 60) : (nextSch[1] / 60 + "")) + ":" + (nextSch[1] % 60 < 10 ? "0" + nextSch[1] % 60 : nextSch[1] % 60 + "");
                String date = "";
                if (nextSch[0] == DateUtil.getDayOfWeek()) {
                    // A same-day entry whose time has already passed is a week ahead, so the day
                    // name is shown. A later time today shows no prefix.
                    if (DateUtil.getHour() * 60 + DateUtil.getMinute() > nextSch[1]) {
                        date = DateUtil.getDayName(nextSch[0]) + " ";
                    } else {
                        date = "";
                    }
                } else if (nextSch[0] == DateUtil.getDayOfWeek() + 1 || nextSch[0] == DateUtil.getDayOfWeek() - 6) {
                    date = getString(R.string.public_tomorrow) + " ";
                } else {
                    date = DateUtil.getDayName(nextSch[0]) + " ";
                }
                nextSchText.setText(getString(R.string.sch_next_dhw_sch, date, nextTime));
            } else {
                nextSchText.setText(getString(R.string.sch_next_none));
            }
        } else {
            nextSchText.setText(getString(R.string.sch_next_disable));
        }
        updatePreheatViews(boiler);
        // The button's state is taken from the model each refresh, which overrides the optimistic
        // change made on click once the wait window has closed.
        if (boiler.isDhwPreheating()) {
            preheatButton.showPreheatingState();
        } else {
            preheatButton.showImmediateState();
        }
    }

    /**
     * Forced, so a new gateway is shown even inside a wait window or during a drag.
     */
    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
        refreshBoilerState(true);
    }

    public void setFlowProtecting(boolean protecting) {
        if (!isAdded()) {
            return;
        }
        processBar.setProtecting(protecting);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_dhw, container, false);
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here, so posted tasks and delayed decrements run on the UI thread.
        handler = new Handler();
        controller = new BoilerCommandSender(this);
        dial = view.findViewById(R.id.dhwDial);
        bottomDrawer = getActivity().findViewById(R.id.bottomDrawer);
        processBar = view.findViewById(R.id.processBarDHW);
        nextSchText = view.findViewById(R.id.tvNextSch);
        schPreheatText = view.findViewById(R.id.tvSchDHWPreheat);
        preheatButton = view.findViewById(R.id.btPreheatImmediately);
        // mainActivity stays null under any other host, and onValueChanged checks for that.
        if (getActivity() instanceof MainControlActivity) {
            mainActivity = (MainControlActivity) getActivity();
        }
        processBar.setOnValueChangeListener(new ProcessBarDHW.OnValueChangeListener() {
            @Override
            public void onProtectLimitReached() {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (System.currentTimeMillis() - lastToastTime > 10 * 1000) {
                    lastToastTime = System.currentTimeMillis();
                    Toast.makeText(getActivity(), getString(R.string.heating_notice_turn_off_tap), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValueChanged(float value) {
                // Blocks refreshes while dragging so incoming events cannot move the bar. The dial
                // follows the live value, and no command is sent until the value settles.
                allowRefresh = false;
                dial.setTargetTemp((int) value);
                if (mainActivity != null) {
                    mainActivity.setLoadingFlag(false);
                }
            }

            @Override
            public void onValueSettled(float value) {
                // Refresh is re-enabled and the wait window opened before the model is written and
                // the command sent. Without a boiler nothing happens.
                if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                    allowRefresh = true;
                    increaseAllowWaitCount();
                    gateway.getBoilers().get(0).setDhw_trg_temp((int) value);
                    controller.setDhwTargetTemp(MainApplication.getInstance().getUser().getId(),
                            gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), (int) value);
                }

            }
        });

        preheatButton.setOnClickListener(v -> {

            onPreheatClicked(v);
        });
        // Registered here, after the handler exists, because handleBoilerData posts to it.
        observeBoilerData();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forced so the screen catches up on any changes missed while the fragment was paused.
        refreshBoilerState(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("DHWFragment", "-------------------onSaveInstanceState--------------");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("DHWFragment", "-------------------onViewStateRestored--------------");
    }
}
