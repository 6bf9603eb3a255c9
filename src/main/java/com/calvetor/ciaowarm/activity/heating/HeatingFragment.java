/*
 * Drives the heating screen for one gateway: a dial and a slider show the selected thermostat's
 * mode and target temperature, and a horizontal list picks among several thermostats. setGateway
 * hands in the model, refreshView copies it into the views, and each user action first changes the
 * local model, then sends the command through GatewayControl. Event-bus messages, wait expiries
 * and a one-second holiday timer all call refreshView. Non-forced refreshes are held back while
 * refreshEnabled is false or allowWaitCount is above zero, so a fresh user change is not
 * overwritten by older state. Four layouts are possible, checked in this order: boiler off,
 * holiday active, heating off, normal.
 */
package com.calvetor.ciaowarm.activity.heating;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.common.BottomDrawerLayout;
import com.calvetor.ciaowarm.activity.heating.adapter.ThermostatItemAdapter;
import com.calvetor.ciaowarm.widget.CenterLayoutManager;
import com.calvetor.ciaowarm.widget.HeatingDial;
import com.calvetor.ciaowarm.widget.ProcessBar;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Properties;
import com.calvetor.model.Thermostat;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import q4.ErrorCallback;

import v4.BoilerEvent;

import w4.GatewayControl;

import util.DateUtil;

/**
 * Passed to GatewayControl as its ErrorCallback in onCreateView; only the holiday-failure, connect
 * and gateway error methods react.
 */
public class HeatingFragment extends Fragment implements ErrorCallback {

    /**
     * Work mode of the selected thermostat. The switches read the leave target for 0, home for 1
     * and sleep for 2. The slider stores and sends its value under this mode, so it must match the
     * dial before a value is settled.
     */
    private int workMode = 0;
    private HeatingDial heatingDial;

    private GatewayControl gatewayControl;

    private BottomDrawerLayout bottomDrawer;
    private ProcessBar processBar;

    private TextView nextScheduleText;
    private TextView countDownDayText;
    private TextView countDownTimeText;
    private TextView countDownLineText;

    private View holidayLayout;

    private RecyclerView thermostatList;
    private ThermostatItemAdapter thermostatAdapter;

    private Button turnOffHolidayButton;
    private Button turnOnHeatingButton;
    private Button turnOnBoilerButton;

    private Handler handler;



    private CenterLayoutManager layoutManager;

    private MainControlActivity mainActivity;

    /**
     * Null until setGateway is called. refreshView, updateThermostatList, the mode listener and
     * the dialog actions skip their work while it is null.
     */
    private Gateway gateway = null;

    /**
     * Position in gateway.getThermostats() of the thermostat shown on the dial and targeted by
     * every command.
     */
    private int thermostatIndex = 0;

    /**
     * Number of five-second waits still running from beginWait. A non-forced refresh runs only
     * when this is zero.
     */
    private int allowWaitCount = 0;
    /**
     * Cleared while the user touches the dial mode or drags the slider, so event-driven refreshes
     * don't move the control under the finger. Set again when the mode is confirmed or the value
     * settles.
     */
    private boolean refreshEnabled = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_heating, container, false);

        // Every command below goes through this instance, with this fragment given as its
        // callback.
        gatewayControl = new GatewayControl(this);

        heatingDial = root.findViewById(R.id.heatingDial);
        // Looked up in the host activity's layout, not in this fragment's root.
        bottomDrawer = getActivity().findViewById(R.id.bottomDrawer);
        processBar = root.findViewById(R.id.processBar);

        nextScheduleText = root.findViewById(R.id.tvNextSch);
        countDownDayText = root.findViewById(R.id.tvCountDownDay);
        countDownTimeText = root.findViewById(R.id.tvCountDownTime);
        countDownLineText = root.findViewById(R.id.tvCountDownLine);

        holidayLayout = root.findViewById(R.id.llHoliday);
        turnOffHolidayButton = root.findViewById(R.id.btnTurnOffHoliday);
        turnOnHeatingButton = root.findViewById(R.id.btnTurnOnHeating);
        turnOnBoilerButton = root.findViewById(R.id.btTurnOnBoiler);

        thermostatList = root.findViewById(R.id.rvThermostats);
        layoutManager = new CenterLayoutManager(getActivity());
        // Starts without data; updateThermostatList later gives it the gateway's sorted
        // thermostats.
        thermostatAdapter = new ThermostatItemAdapter(null);
        thermostatAdapter.setOnItemClickListener(this::selectThermostat);
        thermostatList.setAdapter(thermostatAdapter);
        // The no-argument Handler binds to the looper of the calling thread, here the main thread.
        // Event handling, wait expiries and the holiday timer therefore all run there and share
        // these fields without locking.
        handler = new Handler();

        if (getActivity() instanceof MainControlActivity) {
            mainActivity = (MainControlActivity) getActivity();
        }

        // The dial reports three steps: touch stops refreshes, select previews a mode locally,
        // confirm stores and sends it.
        heatingDial.setOnModeStateListener(new HeatingDial.OnModeStateListener() {
            @Override
            public void onModeTouched(int mode) {
                refreshEnabled = false;
            }

            @Override
            public void onModeSelected(int mode) {
                // Preview only: the dial and slider show the chosen mode's stored target, e.g.
                // mode 2 shows getTrg_temp_sleep(). Nothing is sent until onModeConfirmed.
                workMode = mode;
                if (gateway != null && gateway.getThermostats() != null && gateway.getThermostats().size() > 0) {
                    Thermostat thermostat = gateway.getThermostats().get(thermostatIndex);
                    switch (workMode) {
                        case 0:
                            setTargetTemp(thermostat.getTrg_temp_leave());
                            break;
                        case 1:
                            setTargetTemp(thermostat.getTrg_temp_home());
                            break;
                        case 2:
                            setTargetTemp(thermostat.getTrg_temp_sleep());
                            break;
                    }
                }
            }

            @Override
            public void onModeConfirmed(int mode) {
                // The wait starts before the command. The model gets the new mode first, so when
                // the wait ends and refreshView reads the model back, the dial stays on the
                // confirmed mode.
                if (gateway != null && gateway.getThermostats() != null && gateway.getThermostats().size() > thermostatIndex) {
                    refreshEnabled = true;
                    beginWait();
                    gateway.getThermostats().get(thermostatIndex).setWork_mode(mode);
                    gatewayControl.setWorkMode(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), gateway.getThermostats().get(thermostatIndex).getThermostat_id(), mode);
                }
            }
        });

        processBar.setOnValueChangeListener(new ProcessBar.OnValueChangeListener() {
            @Override
            public void onValueSettled(float value) {
                Log.d("HeatingFragment", "" + value);
                refreshEnabled = true;
                beginWait();
                heatingDial.setTargetTemp((int) value);
                gateway.getThermostats().get(thermostatIndex).setModeTargetTemp(workMode, (int) value);
                gatewayControl.setTargetTemp(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), gateway.getThermostats().get(thermostatIndex).getThermostat_id(), (int) value, workMode);
            }

            @Override
            public void onValueChanged(float value) {
                Log.d("tag", "value:" + value);
                // Called during the drag. Only the dial follows; nothing is stored or sent until
                // onValueSettled.
                refreshEnabled = false;
                heatingDial.setTargetTemp((int) value);
                if (mainActivity != null) {
                    mainActivity.setLoadingFlag(false);
                }
            }
        });

        turnOffHolidayButton.setOnClickListener(this::onTurnOffHolidayClick);
        turnOnHeatingButton.setOnClickListener(this::onTurnOnHeatingClick);
        turnOnBoilerButton.setOnClickListener(this::onTurnOnBoilerClick);

        thermostatList.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The observers use this fragment as lifecycle owner. The holiday timer first runs one
        // second after the view is built and keeps reposting itself until onDestroyView removes
        // it.
        observeEvents();
        handler.postDelayed(holidayCheckTask, 1000);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A gateway set before the view existed is shown now.
        updateThermostatList(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Without this the timer would keep reposting itself every second after the view is
            // gone.
            handler.removeCallbacks(holidayCheckTask);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Logs only; no fragment state is written to the bundle.
        Log.d("HeatingFragment", "-------------------onSaveInstanceState--------------");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("HeatingFragment", "-------------------onViewStateRestored--------------");
    }

    /**
     * Outside project 42: true only for sysType 0 with at least one boiler whose switch_ctrl is
     * false. Any other sysType, or sysType 0 with no boilers, gives false. Project 42 ignores
     * sysType and looks only at the first boiler. Only the first boiler is ever checked.
     */
    private boolean isBoilerSwitchOff() {
        if (gateway.getProject_id() != 42) {
            if (gateway.getSysType() == 0 && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                if (!gateway.getBoilers().get(0).isSwitch_ctrl()) {
                    return true;
                }
            } else if (gateway.getSysType() != 0) {
                return false;
            }
        } else {
            return gateway.getBoilers() != null && gateway.getBoilers().size() > 0 && !gateway.getBoilers().get(0).isSwitch_ctrl();
        }
        return false;
    }

    /**
     * Active only when a holiday object exists and its isRealEnable() returns true.
     */
    private boolean isHolidayActive() {
        if (gateway.getHoliday() != null) {
            return gateway.getHoliday().isRealEnable();
        } else {
            return false;
        }
    }

    /**
     * Same case split as isBoilerSwitchOff, but tests season_ctrl, so it is true when the boiler
     * is on but heating is disabled.
     */
    private boolean isHeatingOff() {
        if (gateway.getProject_id() != 42) {
            if (gateway.getSysType() == 0 && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                if (!gateway.getBoilers().get(0).isSeason_ctrl()) {
                    return true;
                }
            } else if (gateway.getSysType() != 0) {
                return false;
            }
        } else {
            return gateway.getBoilers() != null && gateway.getBoilers().size() > 0 && !gateway.getBoilers().get(0).isSeason_ctrl();
        }
        return false;
    }

    //执行刷新数据的操作
    final void refreshView(boolean force) {
        // force skips the gating. The dialog confirmations and selectThermostat use it so their
        // local change shows at once. Example: with one wait pending (allowWaitCount 1), an event
        // refresh does nothing, and onWaitCountExpired redraws once the count reaches 0.
        if (gateway == null || !isAdded()) return;
        if ((allowWaitCount == 0 && refreshEnabled) || force) {
            // Refreshes nothing if the stored index is past the end of the list.
            if (gateway.getThermostats() != null && gateway.getThermostats().size() > thermostatIndex) {
                Thermostat thermostat = gateway.getThermostats().get(thermostatIndex);

                // Re-syncs workMode so a later slider value is stored under the mode the
                // thermostat actually reports.
                workMode = thermostat.getWork_mode();
                heatingDial.setWorkMode(thermostat.getWork_mode());

                if (gateway.getHoliday() != null) {
                    heatingDial.setHolidayMode(gateway.getHoliday().isRealEnable());
                } else {
                    heatingDial.setHolidayMode(false);
                }

                if (gateway.getOutdoorTemp() != null) {
                    try {
                        // The temperature arrives as text. A value that fails to parse is only
                        // logged, and the dial keeps its previous outdoor reading.
                        float temp = Float.parseFloat(gateway.getOutdoorTemp().getTemp());
                        heatingDial.setOutdoorTemp(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Same case split as isBoilerSwitchOff, here applied to both dial flags. Outside
                // project 42, sysType 0 with no boilers leaves both flags as they were. Project 42
                // with no boilers shows both as on.
                if (gateway.getProject_id() != 42) {
                    if (gateway.getSysType() == 0 && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                        Boiler boiler = gateway.getBoilers().get(0);
                        heatingDial.setBoilerSwitchOn(boiler.isSwitch_ctrl());
                        heatingDial.setHeatingEnable(boiler.isSeason_ctrl());
                    } else if (gateway.getSysType() != 0){
                        heatingDial.setBoilerSwitchOn(true);
                        heatingDial.setHeatingEnable(true);
                    }
                } else {
                    if (gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                        Boiler boiler = gateway.getBoilers().get(0);
                        heatingDial.setBoilerSwitchOn(boiler.isSwitch_ctrl());
                        heatingDial.setHeatingEnable(boiler.isSeason_ctrl());
                    } else {
                        heatingDial.setBoilerSwitchOn(true);
                        heatingDial.setHeatingEnable(true);
                    }

                }

                // Picks the reported mode's stored target. A mode other than 0, 1 or 2 shows 0 on
                // the dial and slider.
                int targetTemp = 0;
                switch (thermostat.getWork_mode()) {
                    case 0:
                        targetTemp = thermostat.getTrg_temp_leave();
                        break;
                    case 1:
                        targetTemp = thermostat.getTrg_temp_home();
                        break;
                    case 2:
                        targetTemp = thermostat.getTrg_temp_sleep();
                        break;
                }
                heatingDial.setTemp(targetTemp, thermostat.getRoomTempCalibrated());
                processBar.setValue(targetTemp);
                // The order sets priority: a boiler that is switched off hides everything but its
                // turn-on button, even while a holiday is active.
                if (isBoilerSwitchOff()) {
                    processBar.setVisibility(View.GONE);
                    nextScheduleText.setVisibility(View.GONE);
                    holidayLayout.setVisibility(View.GONE);
                    turnOnHeatingButton.setVisibility(View.GONE);
                    turnOnBoilerButton.setVisibility(View.VISIBLE);
                    thermostatList.setVisibility(View.GONE);
                }
                else if (isHolidayActive() && gateway.getHoliday() != null) {
                    processBar.setVisibility(View.GONE);
                    nextScheduleText.setVisibility(View.GONE);
                    holidayLayout.setVisibility(View.VISIBLE);
                    turnOnHeatingButton.setVisibility(View.GONE);
                    turnOnBoilerButton.setVisibility(View.GONE);
                    thermostatList.setVisibility(View.GONE);

                    //显示倒计时 (距离假期结束)
                    long diffTime = (gateway.getHoliday().getEnd_time() - new Date().getTime() / 1000);
                    //计算出天数
                    int day = (int) (diffTime / (24 * 60 * 60));
                    //计算小时数
                    int hour = (int) ((diffTime % (24 * 60 * 60)) / (60 * 60));
                    //计算分钟数
                    int minute = (int) (((diffTime % (24 * 60 * 60)) % (60 * 60)) / 60);
                    //计算秒数
                    int sec = (int) (((diffTime % (24 * 60 * 60)) % (60 * 60)) % 60);
                    // diffTime is seconds to the holiday end, since end_time is compared with
                    // milliseconds divided by 1000. Example: 90061 s gives day 1, hour 1, minute
                    // 1, sec 1, so the time text reads 01, 01, 01 with the hour, minute and second
                    // unit strings. The day count goes to its own view.
                    String countDownText = ((hour < 10) ? "0" + hour : hour + "") + getString(R.string.public_hour_unit) + " " + ((minute < 10) ? "0" + minute : minute + "") + getString(R.string.public_min_unit) + " " + ((sec < 10) ? "0" + sec : sec + "") + getString(R.string.public_sec_unit);
                    if (day == 0) {
                        countDownDayText.setVisibility(View.GONE);
                        countDownLineText.setVisibility(View.GONE);
                    } else {
                        countDownDayText.setVisibility(View.VISIBLE);
                        countDownLineText.setVisibility(View.VISIBLE);
                    }
                    // day is both the plural quantity and the format argument. The text is set
                    // even when day is 0 and the view is hidden.
                    countDownDayText.setText(getResources().getQuantityString(R.plurals.heating_holiday_count_down_day_plural, day, day));
                    countDownTimeText.setText(countDownText);

                    // In holiday mode the target comes from getTrg_temp(), not from the leave,
                    // home or sleep targets.
                    setTargetTemp(thermostat.getTrg_temp());

                } else if (isHeatingOff()){
                    processBar.setVisibility(View.GONE);
                    nextScheduleText.setVisibility(View.GONE);
                    holidayLayout.setVisibility(View.GONE);
                    turnOnHeatingButton.setVisibility(View.VISIBLE);
                    turnOnBoilerButton.setVisibility(View.GONE);
                    thermostatList.setVisibility(View.GONE);
                } else {
                    // Normal layout. The thermostat strip is shown only when there are at least
                    // two thermostats to choose from.
                    processBar.setVisibility(View.VISIBLE);
                    nextScheduleText.setVisibility(View.VISIBLE);
                    holidayLayout.setVisibility(View.GONE);
                    turnOnHeatingButton.setVisibility(View.GONE);
                    turnOnBoilerButton.setVisibility(View.GONE);
                    if (gateway.getThermostats() != null && gateway.getThermostats().size() > 1) {
                        thermostatList.setVisibility(View.VISIBLE);
                    }
                }


                // By the way they are used here, next holds day of week, start minute, end minute
                // and mode. The current time is passed as minutes since midnight, e.g. 14:05 is
                // 845.
                if (thermostat.getSch_data().getWeek().isEnable()) {
                    int[] next = thermostat.getSch_data().getWeek().getNextSchedule(DateUtil.getDayOfWeek(), DateUtil.getHour() * 60 + DateUtil.getMinute());
                    if (next != null) {
                        // Minutes become zero-padded HH:MM, e.g. next[1] 450 gives "07:30".
                        String startTime = (next[1] / 60 < 10) ? "0" + next[1] / 60 + ":" : "" + next[1] / 60 + ":";
                        startTime += (next[1] % 60 < 10) ? "0" + next[1] % 60 : "" + next[1] % 60;
                        String endTime = (next[2] / 60 < 10) ? "0" + next[2] / 60 : "" + next[2] / 60;
                        // An end at midnight, next[2] 0, would read 00:00; it is shown as 24:00 so
                        // the slot doesn't appear to end before it starts.
                        if (endTime.equals("00")) {
                            endTime = "24";
                        }
                        endTime += ":";
                        endTime += (next[2] % 60 < 10) ? "0" + next[2] % 60 : "" + next[2] % 60;



                        String mode;
                        // Mode label; any value outside 0 to 2 is labelled as home.
                        switch (next[3]) {
                            case 0:
                                mode = getString(R.string.heating_mode_leave);
                                break;
                            case 1:
                                mode = getString(R.string.heating_mode_home);
                                break;
                            case 2:
                                mode = getString(R.string.heating_mode_sleep);
                                break;
                            default:
                                mode = getString(R.string.heating_mode_home);
                                break;
                        }

                        String day = "";
                        // Next slot is today: no day label if it hasn't started yet. If the start
                        // minute is already past, the weekday name is shown, since the same
                        // weekday then means next week.
                        if (next[0] == DateUtil.getDayOfWeek()) {
                            if (DateUtil.getHour() * 60 + DateUtil.getMinute() > next[1]) {
                                day = DateUtil.getDayName(next[0]) + " ";
                            }
                        } else if (next[0] == DateUtil.getDayOfWeek() + 1 || next[0] == DateUtil.getDayOfWeek() - 6) {
                            day = getString(R.string.public_tomorrow) + " ";
                        } else {
                            day = DateUtil.getDayName(next[0]) + " ";
                        }

                        String nextSchedule = getString(R.string.sch_next_sch, day, startTime, endTime, mode);
                        nextScheduleText.setText(nextSchedule);

                    } else {
                        // The week schedule is enabled but getNextSchedule found no slot.
                        nextScheduleText.setText(getString(R.string.sch_next_none));
                    }
                } else {
                    nextScheduleText.setText(getString(R.string.sch_next_disable));
                }
            }
        } else {
            Log.d("HeatingFragment", "页面未Add到Activity");
        }
    }

    /**
     * Each call adds one wait and schedules its own expiry five seconds later. Example: two slider
     * settles one second apart raise the count to 2. The first expiry drops it to 1 with no
     * refresh; the second drops it to 0 and redraws.
     */
    private void beginWait() {
        allowWaitCount++;
        Log.d("HeatingFragment", "refreshAllowWaitCount" + allowWaitCount);
        handler.postDelayed(this::onWaitCountExpired, 5000);
    }

    /**
     * Display only: nothing is stored in the model or sent. Ignored once the fragment is detached.
     */
    private void setTargetTemp(int targetTemp) {
        if (isAdded()) {
            heatingDial.setTargetTemp(targetTemp);
            processBar.setValue(targetTemp);
        }
    }

    private void observeEvents() {
        // Thermostat and boiler events come on separate channels. Both handlers only post work to
        // the handler, so the redraw runs after the current message.
        LiveEventBus
                .get("thermostatData", BoilerEvent.class)
                .observe(this, this::onThermostatEvent);

        LiveEventBus
                .get("boilerData", BoilerEvent.class)
                .observe(this, this::onBoilerEvent);
    }

    private void handleThermostatRefresh(BoilerEvent event) {
        List<Integer> properties = event.getPropertyIds();
        // Only these property ids redraw the dial. A list with several matching ids redraws once
        // per match.
        if (properties != null && properties.size() > 0) {
            for (int index : properties) {
                Log.d("HeatingFragment", "收到thermostat消息广播通知，属性ID：" + index + ";属性名称：" + Properties.getPropertyName(index));
                switch (index) {
                    case Properties.THERMOSTAT_CRT_TEMP:
                    case Properties.THERMOSTAT_WORK_MODE:
                    case Properties.THERMOSTAT_TRG_TEMP_LEAVE:
                    case Properties.THERMOSTAT_TRG_TEMP_HOME:
                    case Properties.THERMOSTAT_TRG_TEMP_SLEEP:
                    case Properties.THERMOSTAT_SCHEDULE_WEEK:
                    case Properties.THERMOSTAT_CALIBRATION:
                        refreshView(false);
                        break;
                }
            }
        }
    }

    /**
     * These ids refresh the thermostat list. THERMOSTAT_WORK_MODE also appears in
     * handleThermostatRefresh, so it updates both.
     */
    private void handleThermostatAdapterUpdate(BoilerEvent event) {
        List<Integer> properties = event.getPropertyIds();
        if (properties != null && properties.size() > 0) {
            for (int index : properties) {
                Log.d("HeatingFragment", "收到thermostat消息广播通知，属性ID：" + index + ";属性名称：" + Properties.getPropertyName(index));
                switch (index) {
                    case Properties.THERMOSTAT_TRG_TEMP:
                    case Properties.THERMOSTAT_ONLINE:
                    case Properties.THERMOSTAT_WORK_MODE:
                    case Properties.THERMOSTAT_MARK:
                        // Redraws every row, since the event is not mapped to a list position
                        // here.
                        thermostatAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * The dial refresh is limited to events for the selected thermostat. The list update runs for
     * any thermostat's event, even with no gateway set.
     */
    private void onThermostatEvent(BoilerEvent event) {
        int thermostatId = event.getDeviceId();
        if (gateway != null && gateway.getThermostats() != null && gateway.getThermostats().size() > 0) {
            if (gateway.getThermostats().get(thermostatIndex).getThermostat_id() == thermostatId) {
                handler.post(() -> handleThermostatRefresh(event));
            }
        }
        handler.post(() -> handleThermostatAdapterUpdate(event));
    }

    private void onBoilerEvent(BoilerEvent event) {
        int boilerId = event.getDeviceId();
        if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
            // Only events for the first boiler are handled, the same boiler that the off and
            // heating checks read.
            if (gateway.getBoilers().get(0).getBoiler_id() == boilerId) {
                handler.post(new BoilerDataTask(this, event));
            }
        }
    }

    private void onTurnOffHolidayClick(View view) {
        showTurnOffHolidayDialog();
    }

    private void onTurnOnHeatingClick(View view) {
        // The wait starts before the dialog opens, so even a cancelled dialog holds back event
        // refreshes for five seconds.
        beginWait();
        showTurnOnHeatingDialog();
    }

    private void onTurnOnBoilerClick(View view) {
        beginWait();
        showTurnOnBoilerDialog();
    }

    private void onWaitCountExpired() {
        // Kept at zero or above.
        if (allowWaitCount > 0) {
            allowWaitCount--;
        }
        // When the last wait ends, this redraws from the model to pick up any event refreshes that
        // were skipped during the wait.
        if (allowWaitCount == 0) {
            refreshView(false);
        }
        Log.d("HeatingFragment", "refreshAllowWaitCount" + allowWaitCount);
    }

    /**
     * While a holiday is active it redraws every second so the countdown ticks. It reposts itself
     * even when no holiday is active.
     */
    Runnable holidayCheckTask = new Runnable() {
        @Override
        public void run() {
            if (gateway != null && gateway.getHoliday() != null && gateway.getHoliday().isRealEnable()) {
                refreshView(false);

                // When the end time is 0 or 1 s away, it schedules one more redraw two seconds
                // later. That redraw doesn't check isRealEnable, so it still runs after the
                // holiday has ended.
                if (gateway.getHoliday().getEnd_time() - System.currentTimeMillis() / 1000 >= 0 && gateway.getHoliday().getEnd_time() - System.currentTimeMillis() / 1000 <= 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(false);
                        }
                    }, 2000);
                }
            }
            if (handler != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * No reaction on success; the screen is already updated locally before the command is sent.
     */
    @Override
    public void onSetHolidaySuccess() {
    }


    public void showTurnOnBoilerDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
                    .setMessage(getString(R.string.heating_boiler_turn_on_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Order on OK: set the local boiler switch, force a redraw that
                            // bypasses the wait, then send the command. The wait started by the
                            // click still holds back event refreshes that could revert the view.
                            if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                                gateway.getBoilers().get(0).setSwitch_ctrl(true);
                                refreshView(true);
                                gatewayControl.setBoilerSwitch(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), true);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    public void showTurnOnHeatingDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
                    .setTitle(getString(R.string.heating_heating_turn_on_title))
                    .setMessage(getString(R.string.heating_heating_turn_on_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (gateway != null && gateway.getBoilers() != null && gateway.getBoilers().size() > 0) {
                                // Same order as the boiler dialog, but for the season control of
                                // the first boiler.
                                gateway.getBoilers().get(0).setSeason_ctrl(true);
                                refreshView(true);
                                gatewayControl.setSeasonControl(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), gateway.getBoilers().get(0).getBoiler_id(), true);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    public void showTurnOffHolidayDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
                    .setTitle(getString(R.string.heating_holiday_turn_off_title))
                    .setMessage(getString(R.string.heating_holiday_turn_off_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (gateway != null && gateway.getHoliday() != null) {
                                // Turning the holiday off is local first, then sent. This action
                                // does not start a wait.
                                gateway.getHoliday().setEnable(false);
                                refreshView(true);
                                gatewayControl.setHolidayEnabled(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), false);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    //选择当前温控器
    private void setCurrentThermostat(int index) {
        // Also asks MainControlActivity to refresh its schedule for the new index. A different
        // host activity only gets the index change.
        thermostatIndex = index;
        if (getActivity() != null && getActivity() instanceof MainControlActivity) {
            ((MainControlActivity) getActivity()).refreshSchedule(thermostatIndex);
        }
    }

    //选中温控器，并将下方列表滚动到该位置
    public void selectThermostat(int index) {
        // An index past the end of the list is ignored. Exactly one thermostat gets the chosen
        // flag, and the forced refresh runs when the loop reaches it.
        if (gateway != null && gateway.getThermostats() != null && gateway.getThermostats().size() > index) {
            for (int i = 0; i < gateway.getThermostats().size(); i++) {
                if (i == index) {
                    gateway.getThermostats().get(i).setChosen(true);
                    setCurrentThermostat(index);
                    refreshView(true);
                } else {
                    gateway.getThermostats().get(i).setChosen(false);
                }
            }
            // The sort runs after thermostatIndex is recorded, and the scroll target is that same
            // index.
            Collections.sort(gateway.getThermostats());
            thermostatAdapter.notifyDataSetChanged();
            layoutManager.smoothScrollToPosition(thermostatList, new RecyclerView.State(), index);
        }
    }

    //刷新Dial表盘
    public void refreshDial() {
        // Safe to call before the view exists; it does nothing until attached.
        if (isAdded() && heatingDial != null) {
            heatingDial.refresh();
        }
    }

    public void updateOutdoorTemp(String temp) {
        if (isAdded()) {
            try {
                if (heatingDial != null) {
                    // Text that fails to parse is only logged, and the dial keeps its previous
                    // value.
                    heatingDial.setOutdoorTemp(Float.parseFloat(temp));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateThermostatList(boolean clear) {
        if (gateway != null && thermostatList != null) {
            // The strip is shown only with two or more thermostats and in the normal layout. The
            // adapter is given the list only in that case.
            if (gateway.getThermostats() != null && gateway.getThermostats().size() > 1) {
                if (isBoilerSwitchOff() || isHolidayActive() || isHeatingOff()) {
                    thermostatList.setVisibility(View.GONE);
                } else {
                    thermostatList.setVisibility(View.VISIBLE);
                }
                Collections.sort(gateway.getThermostats());
                thermostatAdapter.setThermostats(gateway.getThermostats());
            } else {
                thermostatList.setVisibility(View.GONE);
            }
            // clear moves the selection to the first position; otherwise the current index is
            // re-selected, which also forces a redraw.
            if (clear) {
                selectThermostat(0);
            } else {
                selectThermostat(thermostatIndex);
            }
        }
    }

    public void setGateway(Gateway gateway, int tabIndex) {
        // Compares references: a different Gateway object resets the selection to position 0, and
        // the same object keeps it.
        if (this.gateway != gateway) {
            this.gateway = gateway;
            updateThermostatList(true);
        } else {
            updateThermostatList(false);
        }

    }



    @Override
    public void onSetHolidayFailed(int type, boolean show) {
        // Passes the failure to the host activity, which must be a MyAppCompatActivity or the cast
        // throws.
        if (getActivity() != null) {
            ((MyAppCompatActivity) getActivity()).errorPost(type, show);
        }
    }

    @Override
    public void onSetHolidayTimeFailed(int type, boolean show) {

    }

    public void onConnectError(int code, boolean connected) {
        if (getActivity() != null) {
            ((MyAppCompatActivity) getActivity()).errorPost(code, connected);
        }
    }

    public void onGatewayError(int code, boolean connected) {
        if (getActivity() != null) {
            ((MyAppCompatActivity) getActivity()).errorPost(code, connected);
        }
    }

    /**
     * No reaction here for this error type.
     */
    public void onP42Error(int code, boolean connected) {

    }

    /**
     * No reaction here for boiler errors.
     */
    public void onBoilerError(int code, boolean connected) {

    }

    public void onStatusCleared() {

    }

    public void onIdle() {

    }

    public void onRefreshRequested() {

    }

    /**
     * No reaction here; holiday changes reach the view through refreshView instead.
     */
    public void onHolidayChanged() {

    }

    @Override
    public void onSetHolidayTimeSuccess() {

    }
}
