/*
 * Lets the user add a heating schedule entry or edit an existing one for a single thermostat. The
 * thermostat is picked from the signed-in user's homes by the home and thermostat indexes in the
 * launching intent. onCreate clones the thermostat's week schedule into weekSchData and loads the
 * chosen entry, or defaults, into the mode, repeatDay, startTime and endTime fields. The mode
 * popup, the repeat-day popup and the timing plate then overwrite those fields. Saving checks the
 * edited entry for a clash against weekSchData, writes it into that object and hands the whole
 * schedule to SchedulePresenter2, and the loading dialog shown then is closed by the onSaveSuccess
 * or onError callback.
 */
package com.calvetor.ciaowarm.activity.schedule;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.calvetor.ciaowarm.widget.TimingPlate;
import com.calvetor.model.Home;
import com.calvetor.model.Thermostat;
import com.calvetor.model.Week_data;
import com.calvetor.model.Week_sch_data;

import views.CopySchView;

import presenters.SchedulePresenter2;

import utils.ScheduleTextUtil;
import y4.PopupHelper;

public class EditHeatingScheduleActivity extends MyAppCompatActivity implements CopySchView {
    /**
     * -1 marks a new entry. After an add in onRightClick it is replaced with the slot that was
     * filled, so saving again after a failed upload edits that slot instead of adding another one.
     */
    int scheduleIndex;//在所有定时中的地址位置
    int homeIndex;
    int thermostatIndex;

    View modeItem, repeatItem;
    TextView modeText, repeatDayText, startTimeText, endTimeText, startTitleText, endTitleText;
    ImageView startIcon, endIcon;
    TimingPlate timingPlate;

    /**
     * Current edited values. startTime and endTime are minutes from midnight, as formatTime splits
     * them into hours by dividing by 60.
     */
    int mode;
    int repeatDay;
    int startTime;
    int endTime;

    Thermostat thermostat;
    /**
     * Object returned by clone() of the thermostat's week schedule; the clash check and all saved
     * edits go to it, and it is what the uploader sends.
     */
    Week_sch_data weekSchData;
    SchedulePresenter2 uploader;
    LoadingDialog loadingDialog;

    @Override
    public void initToolbar() {
        // The left toolbar item acts as Cancel and the right one as Save.
        myToolBar.setAllShow(false, true, false, true, false, true);
        myToolBar.setLeftText(getResources().getString(android.R.string.cancel));
        // -1 means adding; any other index means editing.
        if (scheduleIndex == -1)
            myToolBar.setMiddleText(getString(R.string.sch_add_heating_sch));
        else
            myToolBar.setMiddleText(getString(R.string.sch_edit_heating_sch));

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
                // A repeatDay of 0 has no day selected, so the save is refused before any clash
                // check or upload.
                if (repeatDay == 0) {
                    Toast.makeText(EditHeatingScheduleActivity.this, R.string.sch_choose_repeat_day_notice, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The candidate entry is built only for checkSchClash and is passed together with
                // scheduleIndex, which is -1 when adding.
                Week_data week_data = new Week_data();
                week_data.setDay(repeatDay);
                week_data.setEnable(true);
                week_data.setStart_time(startTime);
                week_data.setEnd_time(endTime);
                week_data.setMode(mode);
                int[] checkData = weekSchData.checkSchClash(week_data, scheduleIndex);
                // A first element of 0 means no clash. Otherwise the else branch formats element 1
                // into the clash message and uses element 2 as the index of the clashing entry in
                // weekSchData.
                if (checkData[0] == 0) {
                    if (scheduleIndex == -1) {
                        // Reuse the first free slot (day >= 128), otherwise append a new entry
                        boolean reused = false;
                        // Example: with entries whose days are 31, 200 and 96, the entry at index
                        // 1 is overwritten because 200 >= 128, and scheduleIndex becomes 1. With
                        // no such entry, a new one is appended and scheduleIndex becomes the last
                        // index.
                        for (int i = 0; i < weekSchData.getData().size(); i++) {
                            Week_data w = weekSchData.getData().get(i);
                            if (w.getDay() >= 128) {
                                w.setDay(repeatDay);
                                w.setStart_time(startTime);
                                w.setEnd_time(endTime);
                                w.setMode(mode);
                                w.setEnable(true);
                                reused = true;
                                scheduleIndex = i;
                                break;
                            }
                        }
                        if (!reused) {
                            Week_data week_data1 = new Week_data();
                            week_data1.setDay(repeatDay);
                            week_data1.setStart_time(startTime);
                            week_data1.setEnd_time(endTime);
                            week_data1.setMode(mode);
                            week_data1.setEnable(true);
                            weekSchData.getData().add(week_data1);
                            scheduleIndex = weekSchData.getData().size() - 1;
                        }
                    } else {
                        // Editing writes the new day, times and mode into the existing entry at
                        // scheduleIndex in place.
                        Week_data w = weekSchData.getData().get(scheduleIndex);
                        w.setDay(repeatDay);
                        w.setStart_time(startTime);
                        w.setEnd_time(endTime);
                        w.setMode(mode);
                    }
                    // The dialog stays up until onSaveSuccess or onError dismisses it.
                    loadingDialog.show();
                    // The whole week schedule is sent, not only the edited entry. It goes with the
                    // user id, the gateway id of the home at homeIndex and the thermostat id.
                    uploader.setWeekSchedule(weekSchData, mainApplication.getUser().getId(), mainApplication.getUser().getHomeList().get(homeIndex).getGateway().getGateway_id(), thermostat.getThermostat_id());
                } else {
                    // The clash dialog shows the existing entry that clashes, read from
                    // weekSchData at checkData[2], with its time range, repeat days, mode and
                    // enable state.
                    Week_data w = weekSchData.getData().get(checkData[2]);
                    LayoutInflater inflater = LayoutInflater.from(EditHeatingScheduleActivity.this);
                    View view = inflater.inflate(R.layout.dialog_heating_sch_crash, null);
                    TextView tvCrashNotice = view.findViewById(R.id.tvCrashNotice);
                    TextView tvTime = view.findViewById(R.id.tvTime);
                    TextView tvMode = view.findViewById(R.id.tvMode);
                    TextView tvRepeatDay = view.findViewById(R.id.tvRepeatDay);
                    SwitchView switchView = view.findViewById(R.id.switchView);
                    View clBg = view.findViewById(R.id.clBg);
                    tvCrashNotice.setText(getString(R.string.sch_edit_clash_message_1, checkData[1]));
                    tvTime.setText(ScheduleTextUtil.getTimeText(w.getStart_time()) + " ~ " + ScheduleTextUtil.getTimeText(w.getEnd_time()));
                    tvRepeatDay.setText(ScheduleTextUtil.getRepeatDayText(w.getDay()));
                    // The switch only displays the clashing entry's enable state; touch is turned
                    // off so it cannot be toggled from the dialog.
                    switchView.setTouchable(false);
                    switchView.setOpened(w.isEnable());
                    // Mode 0 is shown as leave and modes 1 and 2 both as sleep. Any other mode
                    // leaves the mode text and background as inflated.
                    switch (w.getMode()) {
                        case 0:
                            tvMode.setText(getString(R.string.heating_mode_leave));
                            switchView.setColor(0xFFD0F27D, 0xFFD0F27D, 0xFF89B61C, 0xFF89B61C);
                            // When the whole week schedule is disabled, the neutral background and
                            // the second setColor call replace the mode colours, whatever the
                            // entry's own enable flag is.
                            if (weekSchData.isEnable()) {
                                if (w.isEnable()) {
                                    clBg.setBackground(getResources().getDrawable(R.drawable.schedule_leave_on));
                                } else {
                                    clBg.setBackground(getResources().getDrawable(R.drawable.schedule_leave_off));
                                }
                            } else {
                                clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw));
                                switchView.setColor(0xFFE3E3E3, 0xFFBFBFBF, 0xFFE3E3E3, 0xFFBFBFBF);
                            }
                            break;
                        case 1:
                        case 2:
                            tvMode.setText(getString(R.string.heating_mode_sleep));
                            switchView.setColor(0xFF93DAFF, 0xFF93DAFF, 0xFF1DABF5, 0xFF1DABF5);
                            if (weekSchData.isEnable()) {
                                if (w.isEnable()) {
                                    clBg.setBackground(getResources().getDrawable(R.drawable.schedule_sleep_on));
                                } else {
                                    clBg.setBackground(getResources().getDrawable(R.drawable.schedule_sleep_off));
                                }
                            } else {
                                clBg.setBackground(getResources().getDrawable(R.drawable.schedule_dhw));
                                switchView.setColor(0xFFE3E3E3, 0xFFBFBFBF, 0xFFE3E3E3, 0xFFBFBFBF);
                            }
                            break;
                    }
                    // The OK button only closes the dialog and nothing is saved, so the user has
                    // to change the times or days and save again.
                    new AlertDialog.Builder(EditHeatingScheduleActivity.this, R.style.mAlertDialog)
                            .setView(view)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_edit_heating_schedule;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extras select the data. homeIndex and thermostatIndex default to 0, and a
        // missing schIndex gives -1, the add case.
        Intent intent = getIntent();
        homeIndex = intent.getIntExtra("homeIndex", 0);
        scheduleIndex = intent.getIntExtra("schIndex", -1);
        thermostatIndex = intent.getIntExtra("thermostatIndex", 0);
        thermostat = MainApplication.getInstance().getUser().getHomeList().get(homeIndex).getGateway().getThermostats().get(thermostatIndex);
        // Edits go to the object returned by clone(), while loadSchedule still reads the starting
        // values from the thermostat's own schedule at scheduleIndex.
        weekSchData = (Week_sch_data) thermostat.getSch_data().getWeek().clone();
        // This activity is the uploader's callback target: onSaveSuccess and onError
        // below.
        uploader = new SchedulePresenter2(this, thermostat);

        modeItem = findViewById(R.id.itemMode);
        repeatItem = findViewById(R.id.itemRepeat);
        modeText = findViewById(R.id.tvMode);
        repeatDayText = findViewById(R.id.tvRepeatDay);
        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);
        startTitleText = findViewById(R.id.tvStartTitle);
        endTitleText = findViewById(R.id.tvEndTitle);
        startIcon = findViewById(R.id.ivStartIcon);
        endIcon = findViewById(R.id.ivEndIcon);
        timingPlate = findViewById(R.id.timingPlate);

        // loadSchedule must run after the views are found, since it writes into the text views and
        // the timing plate.
        loadSchedule();

        modeItem.setOnClickListener(v -> showModePopup());
        repeatItem.setOnClickListener(v -> showRepeatPopup());
        // Dragging the plate updates the time fields and their labels through setStartTime and
        // setEndTime.
        timingPlate.setOnStartTimeChangeListener(time -> setStartTime(time));
        timingPlate.setOnEndTimeChangeListener(time -> setEndTime(time));

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_wait));
    }

    /**
     * Shows a bottom popup to pick sleep or leave mode. The shade is turned on here and turned off
     * by the dismiss listener, which runs on every dismissal, whether a mode was picked or the
     * popup was cancelled.
     */
    private void showModePopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View modePopView = layoutInflater.inflate(R.layout.pop_mode, null);
        final PopupWindow popupWindow = new PopupWindow(modePopView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // The popup is placed at the bottom of the window holding the vShade view, with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> onModePopupDismiss());

        TextView tvSleepMode = modePopView.findViewById(R.id.tvSleepMode);
        TextView tvLeaveMode = modePopView.findViewById(R.id.tvLeaveMode);
        TextView tvCancel = modePopView.findViewById(R.id.tvCancel);

        tvSleepMode.setOnClickListener(v->onSleepModeClick(popupWindow, v));

        tvLeaveMode.setOnClickListener(v->onLeaveModeClick(popupWindow, v));

        tvCancel.setOnClickListener(v->onModeCancelClick(popupWindow, v));
    }

    /**
     * Follows the same popup pattern as showModePopup, for the repeat days. The RepeatDay widget
     * is seeded with the current repeatDay, and only the OK button copies its value back, so
     * Cancel keeps the old days.
     */
    private void showRepeatPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View modePopView = layoutInflater.inflate(R.layout.pop_repeat_day, null);
        final PopupWindow popupWindow = new PopupWindow(modePopView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popupWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> onRepeatPopupDismiss());

        RepeatDay repeatDayPlate = modePopView.findViewById(R.id.repeatDay);
        repeatDayPlate.setRepeatDay(repeatDay);
        TextView tvCancel = modePopView.findViewById(R.id.tvCancel);
        TextView tvOk = modePopView.findViewById(R.id.tvOK);

        tvCancel.setOnClickListener(v->onRepeatCancelClick(popupWindow, v));

        tvOk.setOnClickListener(v->onRepeatConfirmClick(repeatDayPlate, popupWindow, v));
    }

    /**
     * Mode 2 selects the sleep labels and icons for going to bed and getting up. Every other value
     * is shown as leave and puts the plate in mode 0.
     */
    private void updateMode(int mode) {
        if (mode == 2) {//睡眠模式的时候
            modeText.setText(getString(R.string.heating_mode_sleep));
            startIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_goto_bed));
            endIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_getup));
            startTitleText.setText(getString(R.string.heating_mode_goto_bed));
            endTitleText.setText(getString(R.string.heating_mode_getup));
            timingPlate.setMode(2);
        } else {
            modeText.setText(getString(R.string.heating_mode_leave));
            startIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_go_out));
            endIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_home));
            startTitleText.setText(getString(R.string.heating_mode_leave));
            endTitleText.setText(getString(R.string.heating_mode_back_home));
            timingPlate.setMode(0);
        }
    }

    /**
     * Turns minutes from midnight into a zero-padded HH:MM string; for example, 1320 gives 22:00
     * and 65 gives 01:05. Hours are not wrapped at 24.
     */
    private String formatTime(int value) {
        int hour = value / 60;
        int minute = value % 60;
        String hourString;
        String minuteString;
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = hour + "";
        }
        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = minute + "";
        }
        return hourString + ":" + minuteString;
    }

    /**
     * For an existing entry, any mode other than 2 is loaded as 0, so together with the popup
     * handlers the mode field only ever holds 0 or 2.
     */
    private void loadSchedule() {
        if (scheduleIndex != -1) {
            Week_data week_data = thermostat.getSch_data().getWeek().getData().get(scheduleIndex);
            if (week_data.getMode() == 2) {
                mode = 2;
                updateMode(2);
            } else {
                mode = 0;
                updateMode(0);
            }
            repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(week_data.getDay()));
            repeatDay = week_data.getDay();
            startTimeText.setText(formatTime(week_data.getStart_time()));
            startTime = week_data.getStart_time();
            endTimeText.setText(formatTime(week_data.getEnd_time()));
            endTime = week_data.getEnd_time();
            timingPlate.setTime(week_data.getStart_time(), week_data.getEnd_time());

        } else {
            // New entries default to sleep mode from 1320 minutes (22:00) to 420 minutes (07:00),
            // so the end time is earlier in the day than the start. A repeatDay of 127 has its low
            // seven bits set.
            mode = 2;
            repeatDay = 127;
            startTime = 1320;
            endTime = 420;

            updateMode(2);
            repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
            startTimeText.setText(formatTime(startTime));
            endTimeText.setText(formatTime(endTime));

            timingPlate.setTime(startTime, endTime);
        }
    }

    /**
     * Only the field and the label change here; the plate that calls this already shows the new
     * time.
     */
    private void setStartTime(int startTime) {
        this.startTime = startTime;
        startTimeText.setText(formatTime(startTime));
    }

    private void setEndTime(int endTime) {
        this.endTime = endTime;
        endTimeText.setText(formatTime(endTime));
    }

    private void onModePopupDismiss() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * The chosen mode is stored before the popup is dismissed, and the dismiss listener then
     * removes the shade.
     */
    private void onSleepModeClick(PopupWindow popupWindow, View v) {
        mode = 2;
        updateMode(2);
        popupWindow.dismiss();
    }

    private void onLeaveModeClick(PopupWindow popupWindow, View v) {
        mode = 0;
        updateMode(0);
        popupWindow.dismiss();
    }

    private static void onModeCancelClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * Copies the widget's selection into repeatDay. A selection of 0 is accepted here and refused
     * only when saving.
     */
    private void onRepeatConfirmClick(RepeatDay repeatDayPlate, PopupWindow popupWindow, View v) {
        repeatDay = repeatDayPlate.getRepeatDay();
        repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
        popupWindow.dismiss();
    }

    private static void onRepeatCancelClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private void onRepeatPopupDismiss() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * On an upload failure, the loading dialog is closed and the activity stays open with its
     * edits, so the user can save again. The code and flag are handed to errorPost unchanged.
     */
    @Override
    public void onError(int i, boolean b) {
        loadingDialog.dismiss();
        errorPost(i, b);
    }

    /**
     * A successful upload closes the loading dialog and then the activity.
     */
    @Override
    public void onSaveSuccess() {
        loadingDialog.dismiss();
        finish();
    }
}
