/*
 * Lets the user add or edit one hot-water schedule entry for the first boiler of the chosen home:
 * start and end time, repeat days and, on boilers where supportNewFun() is true, a water
 * temperature. onCreate copies the boiler's hot-water schedule with clone(), and initPickers fills
 * the four time wheels with the stored or default values. The Save button checks the chosen values
 * and calls saveSchedule, which writes them into that copy and hands the whole copy to
 * SchedulePresenter3. The onSaveSuccess and onSaveFailed callbacks end the loading dialog that
 * saveSchedule opened.
 */
package com.calvetor.ciaowarm.activity.schedule;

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

import q4.ScheduleCallback;

import w4.SchedulePresenter3;

import utils.ScheduleTextUtil;
import y4.PopupHelper;

/**
 * scheduleIndex is -1 when adding and the entry's list index when editing. The time, temperature
 * and repeat fields hold the editor's current choice, and saveSchedule reads them. The
 * ScheduleCallback methods at the end receive the result of the send.
 */
public class EditDHWScheduleActivity extends MyAppCompatActivity implements ScheduleCallback {
    //data
    int scheduleIndex,
            homeIndex,
            startTime,
            endTime,
            waterTemp,
            repeatDay;
    /**
     * Copy made with clone() in onCreate. Both adding and editing change this object, and it is
     * the object sent to the server, not boiler.getDhw_sch_data().
     */
    Week_sch_data weekSchData;
    Boiler boiler;
    /**
     * Filled with "00" to "23", so a wheel position is the hour itself.
     */
    List<String> hourList;
    /**
     * Six entries from "00" to "50", so position times 10 gives the minutes.
     */
    List<String> minuteList;

    //view
    View repeatItemView,
            waterTempItemView;
    /**
     * nextDayView is made visible by refreshNextDayHint when the end time is not after the start.
     * It is hidden again only when a wheel starts scrolling.
     */
    TextView repeatDayView,
            nextDayView,
            waterTempView;
    WheelPicker startHourPicker,
            startMinutePicker,
            endHourPicker,
            endMinutePicker;
    /**
     * Shown just before the schedule is sent and dismissed in both callbacks.
     */
    LoadingDialog loadingDialog;

    //tool
    SchedulePresenter3 scheduleSender;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_edit_dhw_schedule;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(false, true, false, true, false, true);
        myToolBar.setLeftText(getResources().getString(android.R.string.cancel));
        // Reads scheduleIndex, so it relies on onCreate having read the intent extra already. If
        // it has not, the int field is still 0 and the edit title is shown.
        if (scheduleIndex == -1) {
            myToolBar.setMiddleText(getString(R.string.sch_add_dhw_sch));
        } else {
            myToolBar.setMiddleText(getString(R.string.sch_edit_dhw_sch));
        }
        myToolBar.setRightText(getString(R.string.public_save));
        myToolBar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue_dark));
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
                //check the repeat day
                if (repeatDay == 0) {
                    Toast.makeText(EditDHWScheduleActivity.this, R.string.sch_choose_repeat_day_notice, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rebuilt from the wheel positions, not from the fields, because the user may have
                // scrolled since the last hint refresh. For example, hour position 21 and minute
                // position 3 give 21*60 + 3*10 = 1290.
                startTime = startHourPicker.getCurrentItemPosition() * 60
                        + startMinutePicker.getCurrentItemPosition() * 10;
                endTime = endHourPicker.getCurrentItemPosition() * 60
                        + endMinutePicker.getCurrentItemPosition() * 10;
                // A negative difference means the period runs past midnight, so one day (1440
                // minutes) is added. For example, 22:00 to 01:00 gives 60 - 1320 = -1260, then
                // 180, which is not over the limit and saves without asking.
                int duration = endTime - startTime;
                if (duration < 0) {
                    duration = duration + 1440;
                }
                // Periods longer than three hours need the user to confirm. Only the positive
                // button saves. The negative button has no listener, so it just closes the dialog
                // and leaves the editor open.
                if (duration > 180) {
                    //show alert dialog
                    String content;
                    // Only chooses which of two warning texts is shown. These project ids get the
                    // _old text and every other id gets the _new one.
                    int projectId = boiler.getProject_id();
                    if (projectId == 5
                            || projectId == 8
                            || projectId == 10
                            || projectId == 33
                            || projectId == 35
                            || projectId == 14
                            || projectId == 50) {
                        content = getString(R.string.sch_dhw_notification_old);
                    } else {
                        content = getString(R.string.sch_dhw_notification_new);
                    }
                    new AlertDialog.Builder(EditDHWScheduleActivity.this, R.style.mAlertDialog)
                            .setMessage(content)
                            .setPositiveButton(R.string.sch_dhw_notification_save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveSchedule();
                                }
                            })
                            .setNegativeButton(R.string.sch_dhw_notification_reset, null)
                            .show();

                    return;
                }
                // Reached only when the period is 180 minutes or less, including a duration of 0
                // when start equals end.
                saveSchedule();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init data
        Intent intent = getIntent();
        // A missing homeIndex extra falls back to the first home. A missing schIndex extra means
        // adding a new entry.
        homeIndex = intent.getIntExtra("homeIndex", 0);
        scheduleIndex = intent.getIntExtra("schIndex", -1);
        // Always uses the first boiler of the home's gateway. The boiler is later given to the
        // presenter, and its id is used when sending.
        boiler = mainApplication.getUser().getHomeList().get(homeIndex).getGateway().getBoilers().get(0);
        // All changes go into this copy, never into the boiler's schedule directly.
        weekSchData = (Week_sch_data) boiler.getDhw_sch_data().clone();

        //init tool
        scheduleSender = new SchedulePresenter3(this, boiler);

        //init view
        repeatItemView = findViewById(R.id.itemRepeat);
        waterTempItemView = findViewById(R.id.itemWaterTemp);
        repeatDayView = findViewById(R.id.tvRepeatDay);
        nextDayView = findViewById(R.id.tvNextDay);
        waterTempView = findViewById(R.id.tvWaterTemp);
        startHourPicker = findViewById(R.id.wpStartTimeH);
        startMinutePicker = findViewById(R.id.wpStartTimeM);
        endHourPicker = findViewById(R.id.wpEndTimeH);
        endMinutePicker = findViewById(R.id.wpEndTimeM);
        // Must run after the views are looked up and after boiler and scheduleIndex are set,
        // because it reads all of them.
        initPickers();
        repeatItemView.setOnClickListener(v -> showRepeatDayPopup());
        waterTempItemView.setOnClickListener(v -> showWaterTempPopup());
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_wait));
    }

    //start time pickers----------------------------------------------------------------------------
    private void initPickers() {
        // The same two label lists back the start and end wheels, so positions mean the same thing
        // on both.
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        startHourPicker.setTypeface(MainApplication.defaultTypeface);
        startMinutePicker.setTypeface(MainApplication.defaultTypeface);
        endHourPicker.setTypeface(MainApplication.defaultTypeface);
        endMinutePicker.setTypeface(MainApplication.defaultTypeface);
        // The temperature row is shown only for boilers where supportNewFun() is true. The clash
        // dialog in saveSchedule hides its temperature line under the same condition.
        if (boiler != null) {
            if (boiler.supportNewFun()) {
                waterTempItemView.setVisibility(View.VISIBLE);
            } else {
                waterTempItemView.setVisibility(View.GONE);
            }
        }
        for(int i = 0; i < 24; i++){
            // Single-digit hours are padded to two characters, so 7 becomes "07".
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add("" + i);
            }
        }
        // Gives "00", "10", "20", "30", "40", "50"; only the first needs explicit padding.
        for(int i = 0; i < 6; i++){
            if (i == 0) {
                minuteList.add("00");
            } else {
                minuteList.add("" + i * 10);
            }
        }
        startHourPicker.setData(hourList);
        startMinutePicker.setData(minuteList);
        endHourPicker.setData(hourList);
        endMinutePicker.setData(minuteList);
        // Editing reads the entry from the boiler's own schedule. It sits at the same index in the
        // clone that saveSchedule later changes.
        if (scheduleIndex != -1) {
            Week_data week_data = boiler.getDhw_sch_data().getData().get(scheduleIndex);
            //show default info
            repeatDay = week_data.getDay();
            startTime = week_data.getStart_time();
            endTime = week_data.getEnd_time();
            waterTemp = week_data.getMode();
        } else {
            // Defaults for a new entry: repeat value 127, start at 20*60 = 1200 and end at 22*60 =
            // 1320, which is 20:00 to 22:00.
            repeatDay = 127;
            startTime = 20 * 60;
            endTime = 22 * 60;
            // On boilers where supportNewFun() is true, a new entry takes the temperature of the
            // last existing entry. If there are no entries, it takes the boiler's hot-water
            // target. Other boilers always start at 42.
            if (boiler.supportNewFun()) {
                if (boiler.getDhw_sch_data() == null
                        || boiler.getDhw_sch_data().getData() == null
                        || boiler.getDhw_sch_data().getData().size() <= 0) {
                    waterTemp = boiler.getDhw_trg_temp();
                } else {
                    List<Week_data> list = boiler.getDhw_sch_data().getData();
                    waterTemp = list.get(list.size() - 1).getMode();
                }
            } else {
                waterTemp = 42;
            }
        }
        repeatDayView.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
        waterTempView.setText(waterTemp + "°C");
        // Minutes since midnight are split for the wheels. For example, 1290 gives hour 21 and
        // minute 30, and setStartMinute turns 30 into position 3.
        int startHour = startTime / 60;
        int startMinute = startTime % 60;
        // Posted rather than called directly, so the wheels are positioned from the view's message
        // queue after onCreate has run, not during it.
        startHourPicker.post(() -> setStartHour(startHour));
        startMinutePicker.post(() -> setStartMinute(startMinute));
        int endHour = endTime / 60;
        int endMinute = endTime % 60;
        endHourPicker.post(()->setEndHour(endHour));
        endMinutePicker.post(()->setEndMinute(endMinute));
        // All four wheels share one pattern. Starting to scroll hides the next-day hint, and
        // stopping re-checks it from the new positions.
        startHourPicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {
                nextDayView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int position) {

            }

            @Override
            public void onScrollEnd(int position) {
                refreshNextDayHint();
            }
        });
        startMinutePicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {
                nextDayView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int position) {

            }

            @Override
            public void onScrollEnd(int position) {
                refreshNextDayHint();
            }
        });
        endHourPicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {
                nextDayView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int position) {

            }

            @Override
            public void onScrollEnd(int position) {
                refreshNextDayHint();
            }
        });
        endMinutePicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {
                nextDayView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolling(int position) {

            }

            @Override
            public void onScrollEnd(int position) {
                refreshNextDayHint();
            }
        });

        //show or hide next day view
        endMinutePicker.post(() -> refreshNextDayHint());
    }

    //next day hint
    private void refreshNextDayHint() {
        // Writes the startTime and endTime fields too, so they follow the wheels even before Save
        // recomputes them.
        startTime = startHourPicker.getCurrentItemPosition() * 60
                + startMinutePicker.getCurrentItemPosition() * 10;
        endTime = endHourPicker.getCurrentItemPosition() * 60
                + endMinutePicker.getCurrentItemPosition() * 10;
        // Equal times also count as next day. For example, 08:00 to 08:00 shows the hint.
        if (startTime >= endTime) {
            nextDayView.setVisibility(View.VISIBLE);
        }
    }

    //repeat day popup------------------------------------------------------------------------------
    private void showRepeatDayPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_repeat_day, null);
        PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take input, so the back key and outside touches can close
        // it.
        popWindow.setFocusable(true);

        PopupHelper.prepare(this);
        // Turned on here and turned off only in onRepeatPopupDismissed, which runs however the
        // popup closes.
        setShade(true);
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        // Fires for Cancel, OK and outside dismissal alike, so the shade is always removed.
        popWindow.setOnDismissListener(() -> onRepeatPopupDismissed());

        //update popup ui
        RepeatDay repeatDayView = contentView.findViewById(R.id.repeatDay);
        // Preselects the current value, so Cancel and OK without changes keep it as it was.
        repeatDayView.setRepeatDay(repeatDay);

        //cancel
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(v -> dismissRepeatPopup(popWindow, v));
        //OK
        TextView tvOK = contentView.findViewById(R.id.tvOK);
        tvOK.setOnClickListener(v -> onRepeatDaySelected(repeatDayView, popWindow, v));
    }

    private void onRepeatPopupDismissed() {
        //更换我们常见该窗口时背景的透明度
        System.out.println("popWindow消失");
        setShade(false);
    }

    private void onRepeatDaySelected(RepeatDay repeatDayView, PopupWindow popWindow, View v) {
        // The parameter is the popup's widget, which hides the field of the same name;
        // this.repeatDayView is the label on the screen.
        repeatDay = repeatDayView.getRepeatDay();
        this.repeatDayView.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
        popWindow.dismiss();
    }

    private static void dismissRepeatPopup(PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }
    //end repeat day popup--------------------------------------------------------------------------

    //water temp popup------------------------------------------------------------------------------
    private void showWaterTempPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_public_single_wp, null);
        PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);

        PopupHelper.prepare(this);
        setShade(true);
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(() -> onWaterTempPopupDismissed());

        //update popup ui
        WheelPicker wheelPicker = contentView.findViewById(R.id.wheelPicker);
        // The same list backs the wheel and is given to the OK handler, so a wheel position maps
        // straight back to a temperature.
        List<Integer> waterTempList = buildWaterTempList();
        wheelPicker.setData(waterTempList);

        //cancel
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(v -> dismissWaterTempPopup(popWindow, v));
        //OK
        TextView tvOK = contentView.findViewById(R.id.tvOK);
        tvOK.setOnClickListener(v -> onWaterTempSelected(waterTempList, wheelPicker, popWindow, v));
    }

    private static void dismissWaterTempPopup(PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    private void onWaterTempPopupDismissed() {
        //更换我们常见该窗口时背景的透明度
        System.out.println("popWindow消失");
        setShade(false);
    }

    private void onWaterTempSelected(List waterTempList, WheelPicker wheelPicker, PopupWindow popWindow, View v) {
        // Position 0 gives 30 and position 12 gives 42. The wheel is not preselected, so OK
        // without scrolling picks whatever position the wheel shows.
        waterTemp = (Integer) waterTempList.get(wheelPicker.getCurrentItemPosition());
        waterTempView.setText(waterTemp + "°C");
        popWindow.dismiss();
    }

    private List<Integer> buildWaterTempList() {
        List<Integer> result = new ArrayList<>();
        // Inclusive range with 16 choices, 30 to 45 °C.
        for (int i = 30; i <= 45; i++) {
            result.add(i);
        }
        return result;
    }

    //end water temp popup--------------------------------------------------------------------------

    //set picker position
    private void setStartHour(int startHour) {
        startHourPicker.setSelectedItemPosition(startHour);
    }

    private void setStartMinute(int startMinute) {
        // Minutes become a wheel position by integer division. For example, 30 gives 3, and a
        // stored 35 would also land on 3, shown as "30".
        startMinutePicker.setSelectedItemPosition(startMinute / 10);
    }

    private void setEndHour(int endHour) {
        endHourPicker.setSelectedItemPosition(endHour);
    }

    /**
     * Same conversion as setStartMinute, for the end wheel.
     */
    private void setEndMinute(int endMinute) {
        endMinutePicker.setSelectedItemPosition(endMinute / 10);
    }

    //save schedule---------------------------------------------------------------------------------
    private void saveSchedule() {
        // Candidate entry built only for the clash check. scheduleIndex is passed as well, so when
        // editing the entry can be left out of the comparison with itself.
        Week_data newWeekData = new Week_data();
        newWeekData.setDay(repeatDay);
        newWeekData.setEnable(true);
        newWeekData.setStart_time(startTime);
        newWeekData.setEnd_time(endTime);
        newWeekData.setMode(waterTemp);
        int[] clashInfo = weekSchData.checkSchClash(newWeekData, scheduleIndex);
        // From the usage here: element 0 is zero when there is no clash, element 1 is shown in the
        // clash message, and element 2 is the index of the entry in conflict.
        if (clashInfo[0] == 0) {
            //save schedule
            if (scheduleIndex == -1) {
                //add new schedule, reusing an unused slot if there is one
                boolean added = false;
                // An entry whose day value is 128 or more counts as an unused slot. The first one
                // found is overwritten instead of growing the list.
                for (int i = 0; i < weekSchData.getData().size(); i++) {
                    Week_data week_data = weekSchData.getData().get(i);
                    if (week_data.getDay() >= 128) {
                        week_data.setDay(repeatDay);
                        week_data.setStart_time(startTime);
                        week_data.setEnd_time(endTime);
                        week_data.setMode(waterTemp);
                        week_data.setEnable(true);
                        added = true;
                        // Points scheduleIndex at the entry just written, so any later save from
                        // this screen edits it instead of adding again.
                        scheduleIndex = i;
                        break;
                    }
                }
                // No free slot was found, so the entry is appended and scheduleIndex becomes its
                // new last index.
                if (!added) {
                    Week_data week_data = new Week_data();
                    week_data.setDay(repeatDay);
                    week_data.setStart_time(startTime);
                    week_data.setEnd_time(endTime);
                    week_data.setMode(waterTemp);
                    week_data.setEnable(true);
                    weekSchData.getData().add(week_data);
                    scheduleIndex = weekSchData.getData().size() - 1;
                }
            } else {
                //edit old schedule
                Week_data week_data = weekSchData.getData().get(scheduleIndex);
                week_data.setDay(repeatDay);
                week_data.setStart_time(startTime);
                week_data.setEnd_time(endTime);
                week_data.setMode(waterTemp);
            }
            // Shown before the send. Only onSaveSuccess or onSaveFailed dismisses it.
            loadingDialog.show();
            // The whole schedule copy is sent, not just the changed entry, together with the user,
            // gateway and boiler ids.
            scheduleSender.setDhwSchedule(mainApplication.getUser().getId(), mainApplication.getUser().getHomeList().get(homeIndex).getGateway().getGateway_id(), boiler.getBoiler_id(), weekSchData);
        } else {
            // Nothing has been changed in weekSchData on this path. The conflicting entry is only
            // read so it can be shown.
            Week_data clashData = weekSchData.getData().get(clashInfo[2]);

            View clashView = LayoutInflater.from(this).inflate(R.layout.dialog_dhw_sch_crash, null);
            TextView tvCrashNotice = clashView.findViewById(R.id.tvCrashNotice);
            TextView tvTime = clashView.findViewById(R.id.tvTime);
            TextView tvRepeatDay = clashView.findViewById(R.id.tvRepeatDay);
            TextView tvWaterTemp = clashView.findViewById(R.id.tvWaterTemp);
            View divider = clashView.findViewById(R.id.divider);
            SwitchView switchView = clashView.findViewById(R.id.switchView);
            View clBg = clashView.findViewById(R.id.clBg);
            // Boilers where supportNewFun() is false have no per-entry temperature, so the line
            // and its divider are hidden.
            if (!boiler.supportNewFun()) {
                divider.setVisibility(View.GONE);
                tvWaterTemp.setVisibility(View.GONE);
            }
            // clashInfo[1] is given to the string resource as its format argument.
            tvCrashNotice.setText(getString(R.string.sch_edit_clash_message_1, clashInfo[1]));
            tvTime.setText(ScheduleTextUtil.getTimeText(clashData.getStart_time()) + " ~ " + ScheduleTextUtil.getTimeText(clashData.getEnd_time()));
            tvRepeatDay.setText(ScheduleTextUtil.getRepeatDayText(clashData.getDay()));
            tvWaterTemp.setText(clashData.getMode() + "°C");
            // The switch only shows the conflicting entry's state; touches are turned off.
            switchView.setTouchable(false);
            switchView.setOpened(clashData.isEnable());
            switchView.setColor(0xff93daff, 0xff93daff, 0xff1dabf5, 0xff1dabf5);
            // When the schedule as a whole is off, the grey background and switch colours are used
            // whatever the entry's own flag is. Otherwise the background follows the entry's
            // enable flag.
            if (!weekSchData.isEnable()) {
                clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw));
                switchView.setColor(0xffe3e3e3, 0xffbfbfbf, 0xffe3e3e3, 0xffbfbfbf);
            } else {
                if (clashData.isEnable()) {
                    clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw_on));
                } else {
                    clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw_off));
                }
            }

            // OK only closes the dialog. The editor stays open, so the user can change the times
            // and save again.
            new AlertDialog.Builder(this, R.style.mAlertDialog)
                    .setView(clashView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }
    //end save schedule-----------------------------------------------------------------------------

    @Override
    public void onSaveSuccess() {
        // The send succeeded, so the editor closes.
        loadingDialog.dismiss();
        finish();
    }

    @Override
    public void onSaveFailed(int code, boolean enable) {
        // The activity stays open after errorPost. weekSchData keeps the change just applied, and
        // scheduleIndex points at it, so pressing Save again resends the same entry instead of
        // adding another.
        loadingDialog.dismiss();
        errorPost(code, enable);
    }
}
