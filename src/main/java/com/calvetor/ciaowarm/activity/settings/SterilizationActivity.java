/*
 * Shows and edits one boiler's sterilization settings: whether it is on, the target water
 * temperature, and a daily start and stop time. onCreate finds the boiler through the home id in
 * the intent, fills the views from that Boiler model, and wires the three picker rows and the
 * switch. Edits write the local model first and then send the same value through
 * BoilerCommandSender2, so the screen matches the model before any reply arrives. "boilerData" bus
 * events for the same boiler id are posted to the main-thread handler as SterilizationDataRunnable
 * tasks. There is no separate on/off flag: on means a temperature of 60 or more, and turning it
 * off stores 30.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

import v4.BoilerEvent;

import request.BoilerCommandSender2;

import util.DateUtil;
import utils.ScheduleTextUtil;
import y4.PopupHelper;

public class SterilizationActivity extends MyAppCompatActivity {

    TextView waterTempText, startTimeText, stopTimeText, lastTimeText, nextDayText;
    View tempItem, startTimeItem, stopTimeItem;
    /**
     * Set only together with boiler in onCreate, so it is non-null whenever boiler is; every
     * command call reads its gateway id.
     */
    private Gateway gateway;
    /**
     * The first boiler of the matched home's gateway, or null when the home, its gateway or its
     * boiler list is missing or empty. The pickers read from and write to this shared model, and
     * its id filters the bus events.
     */
    Boiler boiler;
    /**
     * Created in onCreate on the main thread, so posted runnables run on the main looper and may
     * touch views.
     */
    private Handler handler;
    /**
     * One sender is reused for every temperature and time command this screen sends.
     */
    private BoilerCommandSender2 sterilizationRequester;
    //开关
    SwitchView enableSwitch;

    /**
     * Copies the whole boiler model into the views. Does nothing when onCreate found no boiler.
     * The 60 threshold must stay in step with SterilizationDataRunnable and with the 60..75 picker range.
     */
    private void refreshViews() {
        if (boiler == null) {
            return;
        }
        // On/off comes from the temperature alone. For example, 70 shows the switch on with the
        // three rows visible, and 30 shows it off with the rows hidden.
        boolean enable;
        if (boiler.getSterilization_temp() >= 60) {
            enable = true;
        } else {
            enable = false;
        }
        enableSwitch.setOpened(enable);
        waterTempText.setText(boiler.getSterilization_temp() + "°C");
        if (enable) {
            tempItem.setVisibility(View.VISIBLE);
            startTimeItem.setVisibility(View.VISIBLE);
            stopTimeItem.setVisibility(View.VISIBLE);
        } else {
            tempItem.setVisibility(View.GONE);
            startTimeItem.setVisibility(View.GONE);
            stopTimeItem.setVisibility(View.GONE);
        }
        startTimeText.setText(ScheduleTextUtil.getTimeText(boiler.getSterilizationStartTime()));
        stopTimeText.setText(ScheduleTextUtil.getTimeText(boiler.getSterilizationStopTime()));
        // Times are minutes after midnight. With start 22:00 (1320) and stop 06:00 (360), stop <=
        // start, so the next-day marker shows; equal times show it too.
        if (boiler.getSterilizationStopTime() <= boiler.getSterilizationStartTime()) {
            nextDayText.setVisibility(View.VISIBLE);
        } else {
            nextDayText.setVisibility(View.GONE);
        }
        // A last time of 0 means sterilization has never run.
        if (boiler.getSterilizationLastTime() == 0) {
            lastTimeText.setText(getString(R.string.settings_boiler_sterilization_never));
        } else {
            // The app_language resource picks the date pattern: numeric year-first for Chinese,
            // month-name-first otherwise.
            if (getString(R.string.app_language).contains("zh")) {
                lastTimeText.setText(getString(R.string.settings_boiler_sterilization_last_time,
                        DateUtil.format(boiler.getSterilizationLastTime(), "yyyy-M-d HH:mm")));
            } else {
                lastTimeText.setText(getString(R.string.settings_boiler_sterilization_last_time,
                        DateUtil.format(boiler.getSterilizationLastTime(), "MMM d, yyyy HH:mm")));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sterilizationRequester = new BoilerCommandSender2(SterilizationActivity.this);
        // The id defaults to 0 when the extra is absent. The loop does not break, so a later home
        // with the same id would overwrite an earlier match.
        int homeId = getIntent().getIntExtra("homeId", 0);
        for (Home home : mainApplication.getUser().getHomeList()) {
            if (home.getId() == homeId) {
                if (home.getGateway() != null) {
                    // A gateway with a null or empty boiler list leaves both gateway and boiler
                    // null, and the screen then shows its layout defaults.
                    if (home.getGateway().getBoilers() != null && home.getGateway().getBoilers().size() > 0) {
                        gateway = home.getGateway();
                        boiler = home.getGateway().getBoilers().get(0);
                    }
                }
            }
        }
        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread.
        handler = new Handler();
        tempItem = findViewById(R.id.itemSterilizationTemp);
        startTimeItem = findViewById(R.id.itemSterilizationStartTime);
        stopTimeItem = findViewById(R.id.itemSterilizationStopTime);
        waterTempText = findViewById(R.id.tvWaterTemp);
        startTimeText = findViewById(R.id.tvStartTime);
        stopTimeText = findViewById(R.id.tvStopTime);
        lastTimeText = findViewById(R.id.tvLastTime);
        nextDayText = findViewById(R.id.tvNextDay);
        enableSwitch = findViewById(R.id.svSterilizationEnable);
        // Must run after every findViewById above, because refreshViews writes to all of these
        // views.
        refreshViews();
        tempItem.setOnClickListener(v -> {
            showTempPicker();
        });
        startTimeItem.setOnClickListener(v -> {
            showStartTimePicker();
        });
        stopTimeItem.setOnClickListener(v -> {
            showStopTimePicker();
        });
        // Opening the switch takes effect at once; closing it only starts a two-step confirmation.
        enableSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView switchView) {
                tempItem.setVisibility(View.VISIBLE);
                startTimeItem.setVisibility(View.VISIBLE);
                stopTimeItem.setVisibility(View.VISIBLE);
                // Enabling always resets the temperature to 70, whatever it was before. The label
                // changes even when there is no boiler, but the model and the command are skipped
                // then.
                waterTempText.setText("70°C");
                if (boiler != null) {
                    boiler.setSterilization_temp(70);
                    sterilizationRequester.setSterilizationTemp(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), 70);
                }
            }

            @Override
            public void onClosed(SwitchView switchView) {
                // Nothing is disabled here. Only the OK button of the second dialog calls
                // disableSterilization.
                showEnableNotice();
            }
        });
        observeWebSocketBusAction();
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_sterilization;
    }

    /**
     * These three hooks do nothing. The screen refreshes only from the boilerData bus observer and
     * its own edits.
     */
    public void onWebSocketConnected() {

    }

    public void onDataLoaded() {

    }

    public void onSyncFinished() {

    }

    /**
     * The three error hooks all forward unchanged to the inherited errorPost.
     */
    public void onGatewayError(int errorCode, boolean requestSuccess) {
        errorPost(errorCode, requestSuccess);
    }

    public void onBoilerError(int errorCode, boolean requestSuccess) {
        errorPost(errorCode, requestSuccess);
    }

    public void onNetworkError(int errorCode, boolean requestSuccess) {
        errorPost(errorCode, requestSuccess);
    }

    @Override
    public void initToolbar() {
        // Only the back icon and the title are set up; the back button closes the screen.
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_sterilization_function));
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
     * Builds 24 zero-padded labels "00".."23", so a wheel position equals the hour.
     */
    private List<String> buildHourList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add(i + "");
            }
        }
        return list;
    }

    /**
     * Builds six labels "00","10",…,"50", so minutes = position * 10. For example, position 3
     * gives "30".
     */
    private List<String> buildMinuteList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                list.add("00");
            } else {
                list.add(i * 10 + "");
            }
        }
        return list;
    }

    /**
     * Builds the 16 values 60..75. initTempPicker and applyTemp map wheel positions back through
     * this same list.
     */
    private List<Integer> buildTempList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 60; i <= 75; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Events for other boilers are ignored, and every event is ignored when no boiler was found.
     */
    private void onBoilerDataChanged(BoilerEvent event) {
        int boilerId = event.getDeviceId();
        if (boiler != null) {
            if (boiler.getBoiler_id() == boilerId) {
                // Posting runs the update later on the main looper, not inside the bus callback.
                handler.post(new SterilizationDataRunnable(SterilizationActivity.this, event));
            }
        }
    }

    /**
     * Encodes the pick as minutes after midnight. For example, hour position 7 and minute position
     * 3 give 7 * 60 + 30 = 450, shown as 07:30 if DateUtil.formatTime zero-pads.
     */
    private void applyStartTime(WheelPicker wpHour, WheelPicker wpMin, PopupWindow popWindow, View view) {
        int hour_i = wpHour.getCurrentItemPosition();
        int min_i = wpMin.getCurrentItemPosition();
        int min = min_i * 10;
        //显示
        startTimeText.setText(DateUtil.formatTime(hour_i, min));
        //APP设置
        int startTime = hour_i * 60 + min;
        // The model is updated before the next-day check, because that check reads the new start
        // time back through the getter.
        boiler.setSterilizationStartTime(startTime);
        if (boiler.getSterilizationStopTime() <= boiler.getSterilizationStartTime()) {
            nextDayText.setVisibility(View.VISIBLE);
        } else {
            nextDayText.setVisibility(View.GONE);
        }
        //后台设置
        sterilizationRequester.setSterilizationStartTime(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), startTime);
        // Dismissing triggers onStartPickerDismissed through the dismiss listener, which removes
        // the shade.
        popWindow.dismiss();
    }

    private void onStartPickerDismissed() {
        System.out.println("popWindow消失");
        //取消遮罩
        setShade(false);
    }

    /**
     * Inverse of applyStartTime: 450 / 60 selects hour position 7.
     */
    private void initStartHourPicker(WheelPicker wp) {
        wp.setSelectedItemPosition(boiler.getSterilizationStartTime() / 60);
    }

    /**
     * (450 % 60) / 10 selects minute position 3. A stored 455 would also select 3, because the
     * division rounds down to the 10-minute step.
     */
    private void initStartMinutePicker(WheelPicker wp) {
        wp.setSelectedItemPosition((boiler.getSterilizationStartTime() % 60) / 10);
    }

    private static void cancelStartPicker(PopupWindow popWindow, View view) {
        popWindow.dismiss();
    }

    /**
     * This guard means applyStartTime and the init methods can use boiler without checking for
     * null.
     */
    private void showStartTimePicker() {
        if (boiler == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_time, null);
        final PopupWindow popWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);
        // Turned on here and off only in onStartPickerDismissed, so every way of closing the popup
        // must go through its dismiss listener.
        setShade(true);
        WheelPicker wpHour = popupView.findViewById(R.id.wpHour);
        WheelPicker wpMin = popupView.findViewById(R.id.wpMin);
        TextView tvCancel = popupView.findViewById(R.id.tvCancel);
        TextView tvOK = popupView.findViewById(R.id.tvOK);
        List<String> hourList = buildHourList();
        List<String> minuteList = buildMinuteList();
        //小时
        if (hourList != null) {
            wpHour.setVisibility(View.VISIBLE);
            wpHour.setData(hourList);
            // Posted so the saved position is applied after setData, once the wheel is attached
            // and has run the queued work.
            wpHour.post(() -> {
                initStartHourPicker(wpHour);
            });
        } else {
            wpHour.setVisibility(View.INVISIBLE);
        }
        //分钟
        if (minuteList != null) {
            wpMin.setVisibility(View.VISIBLE);
            wpMin.setData(minuteList);
            wpMin.post(() -> {
                initStartMinutePicker(wpMin);
            });
        } else {
            wpMin.setVisibility(View.INVISIBLE);
        }
        tvCancel.setOnClickListener((View view) -> {
            cancelStartPicker(popWindow, view);
        });
        tvOK.setOnClickListener(v -> {
            applyStartTime(wpHour, wpMin, popWindow, v);
        });
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // The popup is anchored through the vShade view at the bottom of the screen. The picker
        // can already be touched here, though the dismiss listener is only attached on the next
        // line.
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(() -> {
            onStartPickerDismissed();
        });
    }

    /**
     * Selects the first value at or above the current temperature. For example, 65 selects
     * position 5. A disabled 30 selects position 0 (60), and a value above 75 matches nothing and
     * also stays at 0.
     */
    private void initTempPicker(List list, WheelPicker wp) {
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if ((int) list.get(i) >= boiler.getSterilization_temp()) {
                position = i;
                break;
            }
        }
        wp.setSelectedItemPosition(position);
    }

    private static void cancelTempPicker(PopupWindow popWindow, View view) {
        popWindow.dismiss();
    }

    /**
     * The label always shows the picked value, but the model and the command change only when the
     * value differs from the current one.
     */
    private void applyTemp(WheelPicker wp, List list, PopupWindow popWindow, View view) {
        int picked = wp.getCurrentItemPosition();
        // A position outside the list leaves both label and model unchanged, and the popup still
        // closes.
        if (picked < list.size()) {
            waterTempText.setText(list.get(picked).toString() + "°C");
            if (boiler.getSterilization_temp() != (int) list.get(picked)) {
                boiler.setSterilization_temp((Integer) list.get(picked));
                sterilizationRequester.setSterilizationTemp(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(),
                        boiler.getBoiler_id(), (Integer) list.get(picked));
            }
        }
        popWindow.dismiss();
    }

    private void onTempPickerDismissed() {
        System.out.println("popWindow消失");
        //取消遮罩
        setShade(false);
    }

    /**
     * Same null guard as the time pickers, so initTempPicker and applyTemp see a non-null boiler.
     */
    private void showTempPicker() {
        if (boiler == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_public_single_wp, null);
        final PopupWindow popWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        WheelPicker wp = popupView.findViewById(R.id.wheelPicker);
        TextView tvCancel = popupView.findViewById(R.id.tvCancel);
        TextView tvOK = popupView.findViewById(R.id.tvOK);
        List<Integer> list = buildTempList();
        wp.setVisibility(View.VISIBLE);
        wp.setData(list);
        // Posted for the same reason as in the time pickers: the selection must follow setData.
        wp.post(() -> {
            initTempPicker(list, wp);
        });
        tvCancel.setOnClickListener((View view) -> {
            cancelTempPicker(popWindow, view);
        });
        tvOK.setOnClickListener(v -> {
            applyTemp(wp, list, popWindow, v);
        });
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(() -> {
            onTempPickerDismissed();
        });
    }

    /**
     * Same encoding as the start pickers. For example, a stored 360 selects hour 6 and minute
     * position 0.
     */
    private void initStopHourPicker(WheelPicker wp) {
        wp.setSelectedItemPosition(boiler.getSterilizationStopTime() / 60);
    }

    private void initStopMinutePicker(WheelPicker wp) {
        wp.setSelectedItemPosition((boiler.getSterilizationStopTime() % 60) / 10);
    }

    private static void cancelStopPicker(PopupWindow popWindow, View view) {
        popWindow.dismiss();
    }

    /**
     * Same arithmetic as applyStartTime. The result is compared with the start time to decide
     * whether the stop time is read as the next day.
     */
    private void applyStopTime(WheelPicker wpHour, WheelPicker wpMin, PopupWindow popWindow, View view) {
        int hour_i = wpHour.getCurrentItemPosition();
        int min_i = wpMin.getCurrentItemPosition();
        int min = min_i * 10;
        //显示
        stopTimeText.setText(DateUtil.formatTime(hour_i, min));
        //APP设置
        int stopTime = hour_i * 60 + min;
        boiler.setSterilizationStopTime(stopTime);
        if (boiler.getSterilizationStopTime() <= boiler.getSterilizationStartTime()) {
            nextDayText.setVisibility(View.VISIBLE);
        } else {
            nextDayText.setVisibility(View.GONE);
        }
        //后台设置
        sterilizationRequester.setSterilizationStopTime(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), stopTime);
        popWindow.dismiss();
    }

    private void onStopPickerDismissed() {
        System.out.println("popWindow消失");
        //取消遮罩
        setShade(false);
    }

    /**
     * Same popup, lists and shade handling as showStartTimePicker, but it reads and writes the
     * stop time.
     */
    private void showStopTimePicker() {
        if (boiler == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_time, null);
        final PopupWindow popWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        WheelPicker wpHour = popupView.findViewById(R.id.wpHour);
        WheelPicker wpMin = popupView.findViewById(R.id.wpMin);
        TextView tvCancel = popupView.findViewById(R.id.tvCancel);
        TextView tvOK = popupView.findViewById(R.id.tvOK);
        List<String> hourList = buildHourList();
        List<String> minuteList = buildMinuteList();
        //小时
        if (hourList != null) {
            wpHour.setVisibility(View.VISIBLE);
            wpHour.setData(hourList);
            wpHour.post(() -> {
                initStopHourPicker(wpHour);
            });
        } else {
            wpHour.setVisibility(View.INVISIBLE);
        }
        //分钟
        if (minuteList != null) {
            wpMin.setVisibility(View.VISIBLE);
            wpMin.setData(minuteList);
            wpMin.post(() -> {
                initStopMinutePicker(wpMin);
            });
        } else {
            wpMin.setVisibility(View.INVISIBLE);
        }
        tvCancel.setOnClickListener((View view) -> {
            cancelStopPicker(popWindow, view);
        });
        tvOK.setOnClickListener(v -> {
            applyStopTime(wpHour, wpMin, popWindow, v);
        });
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(() -> {
            onStopPickerDismissed();
        });
    }

    /**
     * Observing with the activity as lifecycle owner ties delivery to this screen's lifecycle, so
     * the observer is removed when the activity is destroyed.
     */
    private void observeWebSocketBusAction() {
        LiveEventBus//接收锅炉数据更新时推送的消息
                .get("boilerData", BoilerEvent.class)
                .observe(SterilizationActivity.this, event -> {
                    onBoilerDataChanged(event);
                });
    }

    /**
     * 30 is below the 60 threshold, so refreshViews and SterilizationDataRunnable both read it as off.
     * The local model is updated before the command is sent.
     */
    private void disableSterilization() {
        // The rows are hidden even when boiler is null. Only the model write and the command
        // depend on the boiler.
        tempItem.setVisibility(View.GONE);
        startTimeItem.setVisibility(View.GONE);
        stopTimeItem.setVisibility(View.GONE);
        if (boiler != null) {
            boiler.setSterilization_temp(30);
            sterilizationRequester.setSterilizationTemp(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), 30);
        }
    }

    /**
     * First confirmation. OK only moves on to the second dialog, and Cancel sets the switch, which
     * the user has already turned off, back to on.
     */
    private void showEnableNotice() {
        new AlertDialog.Builder(SterilizationActivity.this, R.style.mAlertDialog)
                .setMessage(getString(R.string.settings_boiler_sterilization_notice_1))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDisableNotice();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enableSwitch.setOpened(true);
            }
        }).show();
    }

    /**
     * Second confirmation. Only its OK button turns sterilization off; Cancel sets the switch back
     * to on.
     */
    private void showDisableNotice() {
        new AlertDialog.Builder(SterilizationActivity.this, R.style.mAlertDialog)
                .setMessage(getString(R.string.settings_boiler_sterilization_notice_2))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores 30 and sends the command first, then sets the switch to off to
                        // match the model.
                        disableSterilization();
                        enableSwitch.setOpened(false);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enableSwitch.setOpened(true);
            }
        }).show();
    }
}
