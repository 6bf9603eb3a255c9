/*
 * Lets the user add or edit one time slot of a boiler's tank schedule, then sends the whole weekly
 * schedule to the server. onCreate reads the home and slot index from the intent and works on a
 * clone of the boiler's tank schedule. It then fills four wheel pickers (hour and ten-minute
 * steps) and a repeat-day label from either the edited slot or defaults. Saving in the toolbar
 * turns the pickers into minutes since midnight and checks the slot against the others. If no slot
 * clashes, it writes the slot into the clone and calls the presenter, which reports back through
 * onSuccess or onError; if one clashes, it shows that slot in a dialog and sends nothing.
 */
package com.calvetor.ciaowarm.activity.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.RepeatDay;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Boiler;
import com.calvetor.model.Home;
import com.calvetor.model.Week_data;
import com.calvetor.model.Week_sch_data;

import java.util.ArrayList;
import java.util.List;

import q4.ResponseListener;

import presenters.TankSchedulePresenter;

import utils.ScheduleTextUtil;
import y4.PopupHelper;

/**
 * Implements ResponseListener so the presenter can report the result of setTankSchedule to
 * onSuccess or onError.
 */
public class EditTankScheduleActivity extends MyAppCompatActivity implements ResponseListener {
    Boiler boiler;
    int homeIndex;
    /**
     * -1 (the intent default) means a new slot is being added. Otherwise it indexes the slot in
     * the schedule's data list. When a new slot is saved, it is overwritten with the index the
     * slot was stored at.
     */
    int scheduleIndex; // 编辑的时间段
    Week_sch_data weekSchedule; // 周计划数据
    TankSchedulePresenter presenter;

    View repeatItem;
    TextView repeatDayText;// 重复日
    TextView nextDayText; // 第二天
    WheelPicker startHourPicker;
    WheelPicker startMinutePicker;
    WheelPicker endHourPicker;
    WheelPicker endMinutePicker;
    List<String> hourList;
    List<String> minuteList;

    /**
     * Repeat-day value of the slot. Saving is refused while it is 0, and slots whose value is 128
     * or more are treated as free for reuse.
     */
    int repeatDay;
    /**
     * Start and end are minutes since midnight, e.g. 20:30 is 20*60+30 = 1230.
     */
    int startTime;
    int endTime;

    LoadingDialog loadingDialog;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_edit_tank_schedule;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        homeIndex = intent.getIntExtra("homeIndex", 0);
        scheduleIndex = intent.getIntExtra("schIndex", -1);

        // Always takes the first boiler of the chosen home's gateway; homeIndex falls back to 0
        // when the intent has no extra.
        boiler = mainApplication.getUser().getHomeList().get(homeIndex).getGateway().getBoilers().get(0);
        // Edits go to the object returned by clone() rather than to the reference the boiler
        // holds, and only that object is sent on save.
        weekSchedule =  (Week_sch_data) boiler.getTank_sch_data().clone();

        presenter = new TankSchedulePresenter(this, boiler);

        repeatItem = findViewById(R.id.itemRepeat);
        repeatDayText = findViewById(R.id.tvRepeatDay);
        nextDayText = findViewById(R.id.tvNextDay);
        startHourPicker = findViewById(R.id.wpStartTimeH);
        startMinutePicker = findViewById(R.id.wpStartTimeM);
        endHourPicker = findViewById(R.id.wpEndTimeH);
        endMinutePicker = findViewById(R.id.wpEndTimeM);

        initPickers();


        repeatItem.setOnClickListener(view -> {
            showRepeatDayPopup();
        });


        // Created once and reused: shown just before the save request and dismissed in both
        // presenter callbacks.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_wait));
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(false, true, false, true, false, true);
        myToolBar.setLeftText(getResources().getString(android.R.string.cancel));
        // The title depends on scheduleIndex, so it must already be read from the intent when the
        // toolbar is set up.
        if (scheduleIndex == -1) {
            myToolBar.setMiddleText(getString(R.string.sch_add_tank_sch));
        } else {
            myToolBar.setMiddleText(getString(R.string.sch_edit_tank_sch));
        }
        myToolBar.setRightText(getString(R.string.public_save));
        myToolBar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue_dark));

        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                // Cancel only closes the screen; the boiler's schedule reference was never
                // modified.
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {
                if (repeatDay == 0) {
                    Toast.makeText(EditTankScheduleActivity.this, R.string.sch_choose_repeat_day_notice, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Picker positions map straight to time: hour position is the hour, minute
                // position times 10 is the minute. For example, positions 7 and 3 give 7*60+3*10 =
                // 450.
                startTime = startHourPicker.getCurrentItemPosition()*60 + startMinutePicker.getCurrentItemPosition()*10;
                endTime = endHourPicker.getCurrentItemPosition()*60 + endMinutePicker.getCurrentItemPosition()*10;

                Week_data newData = new Week_data();
                newData.setDay(repeatDay);
                newData.setEnable(true);
                newData.setStart_time(startTime);
                newData.setEnd_time(endTime);

                // The current slot index is passed along so that, when editing, the slot is not
                // compared with itself. Element 0 is non-zero on a clash, element 1 is formatted
                // into the clash message, and element 2 is the index of the clashing slot.
                int[] clashIndexes = weekSchedule.checkSchClash(newData, scheduleIndex);
                if (clashIndexes[0] == 0) {
                    if (scheduleIndex == -1) {
                        // reuse an unused slot (day >= 128), otherwise append a new one
                        boolean filled = false;
                        for (int i = 0; i < weekSchedule.getData().size(); i++) {
                            Week_data aSchedule = weekSchedule.getData().get(i);
                            if (aSchedule.getDay() >= 128) {
                                aSchedule.setDay(repeatDay);
                                aSchedule.setStart_time(startTime);
                                aSchedule.setEnd_time(endTime);
                                aSchedule.setEnable(true);
                                filled = true;
                                scheduleIndex = i;
                                break;
                            }
                        }
                        // No free slot was found. For example, with three used entries the new one
                        // is appended and scheduleIndex becomes 3.
                        if (!filled) {
                            Week_data wd = new Week_data();
                            wd.setDay(repeatDay);
                            wd.setStart_time(startTime);
                            wd.setEnd_time(endTime);
                            wd.setEnable(true);
                            weekSchedule.getData().add(wd);
                            scheduleIndex = weekSchedule.getData().size() - 1;
                        }
                    } else {
                        // When editing, the day and times are replaced and the slot keeps its
                        // existing enabled state.
                        Week_data schedule = weekSchedule.getData().get(scheduleIndex);
                        schedule.setDay(repeatDay);
                        schedule.setStart_time(startTime);
                        schedule.setEnd_time(endTime);
                    }
                    loadingDialog.show();
                    // The whole weekly schedule is sent, not just the one slot. The dialog stays
                    // up until the presenter calls onSuccess or onError.
                    presenter.setTankSchedule(mainApplication.getUser().getId(),
                            mainApplication.getUser().getHomeList().get(homeIndex).getGateway().getGateway_id(),
                            boiler.getBoiler_id(), weekSchedule);
                } else {
                    // The dialog shows the slot found at the index in element 2 as a read-only
                    // card, in the same form as a schedule item.
                    Week_data clashSchedule = weekSchedule.getData().get(clashIndexes[2]);
                    View view = LayoutInflater.from(EditTankScheduleActivity.this).inflate(R.layout.dialog_tank_sch_crash, null);
                    TextView tvCrashNotice = view.findViewById(R.id.tvCrashNotice);
                    TextView tvTime = view.findViewById(R.id.tvTime);
                    TextView tvRepeatDay = view.findViewById(R.id.tvRepeatDay);
                    TextView tvWaterTemp = view.findViewById(R.id.tvWaterTemp);
                    View divider = view.findViewById(R.id.divider);
                    SwitchView switchView = view.findViewById(R.id.switchView);
                    View clBg = view.findViewById(R.id.clBg);

                    tvCrashNotice.setText(getString(R.string.sch_edit_clash_message_1, clashIndexes[1]));
                    tvTime.setText(ScheduleTextUtil.getTimeText(clashSchedule.getStart_time())
                            + " ~ " + ScheduleTextUtil.getTimeText(clashSchedule.getEnd_time()));
                    tvRepeatDay.setText(ScheduleTextUtil.getRepeatDayText(clashSchedule.getDay()));
                    tvWaterTemp.setText(clashSchedule.getMode() + "°C");

                    // The switch only shows the clashing slot's enabled state and cannot be
                    // toggled here.
                    switchView.setTouchable(false);
                    switchView.setOpened(clashSchedule.isEnable());
                    switchView.setColor(0xFF93DAFF, 0xFF93DAFF, 0xFF1DABF5, 0xFF1DABF5);

                    // If the whole schedule is disabled, a neutral background is used and the grey
                    // switch colours replace the ones set just above. Otherwise the background
                    // follows the clashing slot's own enabled flag.
                    if (!weekSchedule.isEnable()) {
                        clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw));
                        switchView.setColor(0xFFE3E3E3, 0xFFBFBFBF, 0xFFE3E3E3, 0xFFBFBFBF);
                    } else {
                        if (clashSchedule.isEnable()) {
                            clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw_on));
                        } else {
                            clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw_off));
                        }
                    }

                    // The OK button only closes the dialog. Nothing is saved, so the user can
                    // change the times and press save again.
                    new AlertDialog.Builder(EditTankScheduleActivity.this, R.style.mAlertDialog)
                            .setView(view)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void initPickers() {
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        startHourPicker.setTypeface(MainApplication.defaultTypeface);
        startMinutePicker.setTypeface(MainApplication.defaultTypeface);
        endHourPicker.setTypeface(MainApplication.defaultTypeface);
        endMinutePicker.setTypeface(MainApplication.defaultTypeface);
        // The hour list is "00".."23", so a position equals the hour.
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                hourList.add("0" + i);
            else
                hourList.add(i + "");
        }
        // The minute list is "00","10",…,"50", so a position equals the minute divided by 10.
        for (int i = 0; i < 6; i++) {
            if (i == 0)
                minuteList.add("00");
            else
                minuteList.add(i * 10 + "");
        }
        startHourPicker.setData(hourList);
        startMinutePicker.setData(minuteList);
        endHourPicker.setData(hourList);
        endMinutePicker.setData(minuteList);

        // Edit mode reads the slot from the boiler's own schedule at the same index as in the
        // clone. Add mode defaults to repeat value 127 and 20:00–22:00.
        if (scheduleIndex != -1) {
            Week_data editSchedule = boiler.getTank_sch_data().getData().get(scheduleIndex);
            repeatDay = editSchedule.getDay();
            startTime = editSchedule.getStart_time();
            endTime = editSchedule.getEnd_time();
        } else {
            repeatDay = 127;
            startTime = 20*60;
            endTime = 22*60;
        }

        repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));

        // The stored minutes are split back into hour and minute, e.g. 1230 gives 20 and 30.
        int startH = startTime/60;
        int startM = startTime%60;
        // Selections are applied through post, so each runs as a queued task on the UI thread
        // rather than right away during onCreate.
        startHourPicker.post(() -> setStartHour(startH));
        startMinutePicker.post(() -> setStartMinute(startM));

        int endH = endTime/60;
        int endM = endTime%60;
        endHourPicker.post(() -> setEndHour(endH));
        endMinutePicker.post(() -> setEndMinute(endM));

        startHourPicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int hourPos) {
                // Starting to scroll any wheel hides the next-day hint. It only comes back if
                // updateTimeFromPickers finds the end not after the start once the scroll ends.
                nextDayText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int i) {

            }

            @Override
            public void onScrollEnd(int i) {
                updateTimeFromPickers();
            }

        });

        startMinutePicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {
                nextDayText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int i) {

            }

            @Override
            public void onScrollEnd(int position) {
                updateTimeFromPickers();
            }
        });

        endHourPicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {
                nextDayText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int i) {

            }

            @Override
            public void onScrollEnd(int position) {
                updateTimeFromPickers();
            }
        });

        endMinutePicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {
                nextDayText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int i) {

            }

            @Override
            public void onScrollEnd(int position) {
                updateTimeFromPickers();
            }
        });

        // Queued after the four selection posts so the first calculation reads the restored
        // positions and sets the next-day hint for the initial times.
        endMinutePicker.post(() -> updateTimeFromPickers());
    }

    /**
     * Recomputes both times from the wheel positions, in the same way as the save handler.
     */
    private void updateTimeFromPickers() {
        startTime = startHourPicker.getCurrentItemPosition() * 60
                + startMinutePicker.getCurrentItemPosition() * 10;
        endTime = endHourPicker.getCurrentItemPosition() * 60
                + endMinutePicker.getCurrentItemPosition() * 10;

        // An end at or before the start is taken as the next day, e.g. 22:00 (1320) to 06:00
        // (360). This method only ever shows the hint; hiding is left to onScrollStart.
        if (startTime >= endTime) {
            nextDayText.setVisibility(View.VISIBLE);
        }
    }

    private void setStartHour(int startH) {
        startHourPicker.setSelectedItemPosition(startH);
    }

    private void setStartMinute(int startM) {
        // Divides down to a ten-minute position; a minute value that is not a multiple of 10 is
        // rounded down, e.g. 35 selects position 3, "30".
        startMinutePicker.setSelectedItemPosition(startM / 10);
    }

    private void setEndHour(int endH) {
        endHourPicker.setSelectedItemPosition(endH);
    }

    private void setEndMinute(int endM) {
        endMinutePicker.setSelectedItemPosition(endM / 10);
    }

    /**
     * 重复日设置弹窗
     */
    private void showRepeatDayPopup () {
        // Each call builds a new popup, preset to the current repeatDay so reopening shows the
        // last value applied.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = mLayoutInflater.inflate(R.layout.pop_repeat_day, null);
        PopupWindow popWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true); //  让 popWindow 获取焦点
        PopupHelper.prepare(EditTankScheduleActivity.this);
        // The shade is turned on here and turned off only by the dismiss listener, so every way of
        // closing the popup has to go through dismiss.
        setShade(true);

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // The popup is anchored to the shade view and slides in at the bottom of the screen.
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        popWindow.setOnDismissListener(() -> onPopupDismissed());

        // pop view components;
        RepeatDay pRepeatDay = popUpView.findViewById(R.id.repeatDay);
        pRepeatDay.setRepeatDay(repeatDay);

        TextView tvCancel = popUpView.findViewById(R.id.tvCancel);
        TextView tvOK = popUpView.findViewById(R.id.tvOK);

        // Cancel closes without touching repeatDay. OK copies the picker's value first and then
        // closes, and both paths clear the shade through onPopupDismissed.
        tvCancel.setOnClickListener((btnView) -> dismissPopup(popWindow, btnView));
        tvOK.setOnClickListener((btnView) -> applyRepeatDay(pRepeatDay, popWindow, btnView));
    }

    private void onPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private static void dismissPopup(PopupWindow popWindow, View btnView) {
        popWindow.dismiss();
    }

    private void applyRepeatDay(RepeatDay repeatDay, PopupWindow popWindow, View v){
        // The popup's value is stored unchecked; a value of 0 is caught only at save time.
        this.repeatDay = repeatDay.getRepeatDay();
        repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(this.repeatDay));
        popWindow.dismiss();
    }

    @Override
    public void onError(int errorCode, boolean isTCP) {
        // The dialog is dismissed before the error is handled, and the screen stays open so the
        // user can retry.
        loadingDialog.dismiss();
        errorPost(errorCode, isTCP);
    }


    @Override
    public void onSuccess() {
        // After a successful save the screen closes.
        loadingDialog.dismiss();
        finish();
    }
}
