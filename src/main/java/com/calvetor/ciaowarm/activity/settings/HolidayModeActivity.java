/*
 * Lets the user switch holiday mode on or off for a home's gateway and pick its start and end
 * times. onCreate finds the home from the homeId extra, builds a HolidayPresenter for its gateway
 * and wires the switch and both time rows. Changes go out through the presenter, and its failures
 * come back through the ErrorCallback methods to errorPost. Times are picked in a bottom popup of
 * five wheels, written into a label as text and then parsed back to a timestamp, so the label text
 * is the value that gets sent. gatewayData bus events for this gateway redraw the screen through
 * GatewayDataTask.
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

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Home;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import q4.ErrorCallback;

import v4.BoilerEvent;

import presenter.HolidayPresenter;

import util.DateUtil;
import y4.PopupHelper;

public class HolidayModeActivity extends MyAppCompatActivity implements ErrorCallback {
    SwitchView holidaySwitch;
    View startTimeItem;
    View endTimeItem;
    TextView startTimeText;
    TextView endTimeText;
    Home home;

    /**
     * Day count currently loaded into the day wheel; compared on each month change so the wheel is
     * rebuilt only when the count differs.
     */
    int daysInMonth;    // 一个月的天数

    HolidayPresenter holidayPresenter;

    /**
     * Created on the main thread in onCreate; GatewayDataTask instances are posted to it.
     */
    private Handler handler;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true,false,false,true,false,false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_holiday_mode));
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
    public int mainLayoutId(){
        return R.layout.activity_holiday_mode;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        holidaySwitch = (SwitchView) findViewById(R.id.svHoliday);
        startTimeItem = findViewById(R.id.itemHolidayStartTime);
        endTimeItem = findViewById(R.id.itemHolidayEndTime);
        startTimeText = (TextView) findViewById(R.id.tvHolidayStartTime);
        endTimeText = (TextView) findViewById(R.id.tvHolidayEndTime);

        handler = new Handler();

        // A missing extra gives 0; the last home with a matching id is kept.
        int homeId = getIntent().getIntExtra("homeId",0);
        for(Home home:mainApplication.getUser().getHomeList()) {
            if(home.getId() == homeId) {
                this.home = home;
            }
        }

        holidayPresenter = new HolidayPresenter(this,home.getGateway());

        // Each flip of the switch sends the new state at once, with the user's id and the
        // gateway's id.
        holidaySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                holidayPresenter.setHolidayEnabled(mainApplication.getUser().getId(),home.getGateway().getGateway_id(),true);

            }
            @Override
            public void onClosed(SwitchView view) {
                holidayPresenter.setHolidayEnabled(mainApplication.getUser().getId(),home.getGateway().getGateway_id(),false);

            }
        });

        endTimeItem.setOnClickListener(view -> {
            showDateTimePicker(false);
        });

        startTimeItem.setOnClickListener(view -> {
            showDateTimePicker(true);
        });

        observeWebSocketBusAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the model on every resume, so values changed while the screen was hidden
        // show up.
        refreshHolidayViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends the start or end time parsed from its label with no ordering check; it is reached from
     * the OK button of the warning dialog.
     */
    private void saveHolidayTime(boolean start, DialogInterface dialog, int which) {
        if(start)
            holidayPresenter.setStartTime(mainApplication.getUser().getId(),home.getGateway().getGateway_id(),DateUtil.toTimestamp(startTimeText.getText().toString()));
        else
            holidayPresenter.setEndTime(mainApplication.getUser().getId(),home.getGateway().getGateway_id(),DateUtil.toTimestamp(endTimeText.getText().toString()));
    }

    /**
     * Cancel in the warning dialog only closes it; the label keeps the out-of-order time.
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
    }

    /**
     * Runs on every dismissal, whether by OK, Cancel or otherwise, and removes the shade raised
     * when the popup opened.
     */
    private void onPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * Position 0 of the year wheel is the current year.
     */
    private static void selectYearItem(WheelPicker wpYear) {
        wpYear.setSelectedItemPosition(0);
    }

    private static void selectMonthItem(WheelPicker wpMonth) {
        wpMonth.setSelectedItemPosition(DateUtil.getCurrentMonth());
    }

    private static void selectDayItem(WheelPicker wpDay) {
        wpDay.setSelectedItemPosition(DateUtil.getCurrentDay());
    }

    private static void selectHourItem(WheelPicker wpHour) {
        wpHour.setSelectedItemPosition(DateUtil.getHour());
    }

    /**
     * The wheel holds ten-minute steps, so the minute is rounded down: minute 37 selects position
     * 3, shown as 30.
     */
    private static void selectMinuteItem(WheelPicker wpMin) {
        wpMin.setSelectedItemPosition(DateUtil.getMinute()/10);
    }

    private static void dismissPopup(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    /**
     * Turns wheel positions back into values: the year is an offset from the current year, month
     * and day are 1-based, and minutes are tens. For example, positions 2, 0, 4, 7, 3 give the
     * current year plus 2, month 1, day 5, 07:30.
     */
    private void onPickerConfirmed(WheelPicker wpYear, WheelPicker wpMonth, WheelPicker wpDay, WheelPicker wpHour, WheelPicker wpMin, boolean start, PopupWindow popupWindow, View view) {
        int year = wpYear.getCurrentItemPosition() + DateUtil.getCurrentYear();
        int month = wpMonth.getCurrentItemPosition() + 1;
        int day = wpDay.getCurrentItemPosition() + 1;
        int hour = wpHour.getCurrentItemPosition();
        int min = wpMin.getCurrentItemPosition()*10;
        if(start) {
            // Month and day are not zero-padded while hour and minute are; this text is what
            // saveHolidayIfValid parses back.
            startTimeText.setText(year + "." + month + "." + day + " " + (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
            saveHolidayIfValid(true);
        }
        else {
            endTimeText.setText(year + "." + month + "." + day + " " + (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
            saveHolidayIfValid(false);
        }
        // The popup closes even when the time was rejected, after the warning dialog has been
        // shown.
        popupWindow.dismiss();
    }

    /**
     * 保存，如果不可保存，则返回false
     */
    private boolean saveHolidayIfValid(boolean start) {
        // Compares the two labels as timestamps; an end equal to the start also counts as invalid.
        if(DateUtil.toTimestamp(startTimeText.getText().toString()) >= DateUtil.toTimestamp(endTimeText.getText().toString())) {
            // OK in this warning still sends the time just picked, through saveHolidayTime; Cancel
            // sends nothing.
            new AlertDialog.Builder(this, R.style.mAlertDialog)
                    .setTitle(getString(R.string.settings_holiday_time_wrong_notice))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        saveHolidayTime(start,dialog,which);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        onCancelClicked(dialog, which);
                    }).show();
            return false;
        }

        // A valid pair sends only the side that was just picked; the other side is not sent again.
        if(start) {
            holidayPresenter.setStartTime(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), DateUtil.toTimestamp(startTimeText.getText().toString()));
        }
        else {
            holidayPresenter.setEndTime(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), DateUtil.toTimestamp(endTimeText.getText().toString()));
        }

        return true;
    }

    private void showDateTimePicker(boolean start) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pView = layoutInflater.inflate(R.layout.pop_datetime_2, null);

        final PopupWindow popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部popupWindow消失
        popupWindow.setFocusable(true);
        // The shade raised here is lowered in onPopupDismissed.
        PopupHelper.prepare(this);
        setShade(true);

        final WheelPicker wpYear = pView.findViewById(R.id.wpYear);
        final WheelPicker wpMonth = pView.findViewById(R.id.wpMonth);
        final WheelPicker wpDay = pView.findViewById(R.id.wpDay);
        final WheelPicker wpHour = pView.findViewById(R.id.wpHour);
        final WheelPicker wpMin = pView.findViewById(R.id.wpMin);
        TextView tvCancel = pView.findViewById(R.id.tvCancel);
        TextView tvOK = pView.findViewById(R.id.tvOK);

        List<String> dataYear = buildYearList(),
                dataMonth = buildMonthList(),
                dataDay,
                dataHour = buildHourList(),
                dataMin = buildMinuteList();

        // The day wheel starts with the number of days in today's month.
        daysInMonth = DateUtil.getDaysInMonth(new Date());
        dataDay = buildDayList(daysInMonth);

        if(dataYear != null) {
            wpYear.setVisibility(View.VISIBLE);
            wpYear.setData(dataYear);
            // Selections are posted, so they run after the current UI-thread work, once the
            // popup's setup has finished.
            wpYear.post(() -> selectYearItem(wpYear));
        }
        else {
            wpYear.setVisibility(View.INVISIBLE);
        }

        if(dataMonth != null) {
            wpMonth.setVisibility(View.VISIBLE);
            wpMonth.setData(dataMonth);
            wpMonth.post(() -> selectMonthItem(wpMonth));
        }
        else {
            wpMonth.setVisibility(View.INVISIBLE);
        }

        if(dataDay != null) {
            wpDay.setVisibility(View.VISIBLE);
            wpDay.setData(dataDay);
            wpDay.post(() -> selectDayItem(wpDay));
        }
        else {
            wpDay.setVisibility(View.INVISIBLE);
        }

        if(dataHour != null) {
            wpHour.setVisibility(View.VISIBLE);
            wpHour.setData(dataHour);
            wpHour.post(()-> selectHourItem(wpHour));
        }
        else {
            wpHour.setVisibility(View.INVISIBLE);
        }

        if(dataMin != null) {
            wpMin.setVisibility(View.VISIBLE);
            wpMin.setData(dataMin);
            wpMin.post(()-> selectMinuteItem(wpMin));
        }
        else {
            wpMin.setVisibility(View.INVISIBLE);
        }

        // Only a month change rebuilds the day wheel; the year it uses is whatever the year wheel
        // shows at that moment.
        wpMonth.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Example: year position 0 and month position 1 parse as the current year and
                // month 2 with pattern yyyy.M, and that month's day count is taken.
                int daysInMonth = DateUtil.getDaysInMonth(DateUtil.parseDate(wpYear.getCurrentItemPosition() + DateUtil.getCurrentYear()
                        + "." + (position + 1), "yyyy.M"));
                if (daysInMonth != HolidayModeActivity.this.daysInMonth) {
                    HolidayModeActivity.this.daysInMonth = daysInMonth;
                    List<String> newDataDay = HolidayModeActivity.this.buildDayList(daysInMonth);
                    wpDay.setData(newDataDay);
                }
            }
        });

        tvCancel.setOnClickListener(view -> dismissPopup(popupWindow, view));

        // start is captured so that OK writes to the row that opened the picker.
        tvOK.setOnClickListener(view -> onPickerConfirmed(wpYear, wpMonth, wpDay, wpHour, wpMin,start, popupWindow, view));

        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // Shown at the bottom of the window, with the vShade view used only as the anchor for its
        // window.
        popupWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> onPopupDismissed());
    }

    /**
     * Expects the gateway to have a holiday object; each label shows its timestamp as formatted by
     * DateUtil.
     */
    private void refreshHolidayViews(){
        holidaySwitch.setOpened(home.getGateway().getHoliday().isEnable());
        startTimeText.setText(DateUtil.formatTimestamp(home.getGateway().getHoliday().getStart_time()));
        endTimeText.setText(DateUtil.formatTimestamp(home.getGateway().getHoliday().getEnd_time()));
    }

    /**
     * 生成日期列表
     */
    private List<String> buildDayList(int day) {
        List<String> dataList = new ArrayList<>();
        for(int i = 0;i < day ;i++) {
            if(!"en".equals(getString(R.string.app_language)) && !"it".equals(getString(R.string.app_language))) {
                dataList.add((i + 1) + getString(R.string.public_day));
            }
            else {
                int temp = i % 10;
                // 11, 12 and 13 take "th"
                if(i >= 10 && i < 13) {
                    temp = 3;
                }
                // Example: index 20 gives temp 0, so 21st; index 21 gives 22nd; index 12 is forced
                // to 3, so 13th.
                if(temp == 0)
                    dataList.add((i + 1) + "st");
                else if(temp == 1) {
                    dataList.add((i + 1) + "nd");
                }
                else if(temp == 2) {
                    dataList.add((i + 1) + "rd");
                }
                else {
                    dataList.add((i + 1) + "th");
                }
            }

        }
        return dataList;
    }

    /**
     * 生成小时列表
     */
    private List<String> buildHourList() {
        List<String> dataList = new ArrayList<>();
        // 24 entries, 0 to 23 without padding, so the position is the hour.
        for(int i = 0;i < 24 ;i++) {
            dataList.add(i + "");
        }
        return dataList;
    }

    /**
     * 生成分钟列表
     */
    private List<String> buildMinuteList() {
        List<String> dataList = new ArrayList<>();
        // Six entries, 00 to 50; the position times ten is the minute.
        for(int i = 0;i < 6 ;i++) {
            dataList.add(i + "0");
        }
        return dataList;
    }

    /**
     * Twelve localized month names; the position plus one is the month number.
     */
    private List<String> buildMonthList() {
        List<String> dataList = new ArrayList<>();
        dataList.add(getString(R.string.public_jan));
        dataList.add(getString(R.string.public_feb));
        dataList.add(getString(R.string.public_mar));
        dataList.add(getString(R.string.public_apr));
        dataList.add(getString(R.string.public_may));
        dataList.add(getString(R.string.public_june));
        dataList.add(getString(R.string.public_july));
        dataList.add(getString(R.string.public_aug));
        dataList.add(getString(R.string.public_sept));
        dataList.add(getString(R.string.public_oct));
        dataList.add(getString(R.string.public_nov));
        dataList.add(getString(R.string.public_dec));
        return dataList;
    }

    private List<String> buildYearList() {
        List<String> dataList = new ArrayList<>();
        // 21 entries from the current year onward, so the position is the offset from the current
        // year.
        for(int i = DateUtil.getCurrentYear();i < DateUtil.getCurrentYear() + 21;i++) {
            dataList.add(i + "");
        }
        return dataList;
    }

    private void onGatewayDataChanged(BoilerEvent event){
        int gatewayId = event.getDeviceId();
        // Events for other gateways, or events arriving while the home or gateway is missing, are
        // dropped.
        if(null != home && null != home.getGateway() && gatewayId ==  home.getGateway().getGateway_id()){
            handler.post(new GatewayDataTask(this,event));
        }
    }

    private void observeWebSocketBusAction() {
        // The subscription is tied to this activity's lifecycle.
        LiveEventBus.get("gatewayData", BoilerEvent.class).observe(this, this::onGatewayDataChanged);
    }

    /**
     * Both failure callbacks hand the code and request flag to errorPost; the success callbacks do
     * nothing, because the labels and switch were already changed locally.
     */
    @Override
    public void onSetHolidayFailed(int code, boolean reqSucc) {
       errorPost(code,reqSucc);
    }

    @Override
    public void onSetHolidaySuccess() {

    }

    @Override
    public void onSetHolidayTimeSuccess() {

    }

    @Override
    public void onSetHolidayTimeFailed(int code, boolean reqSucc) {
        errorPost(code,reqSucc);
    }
}
