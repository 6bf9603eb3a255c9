/*
 * Lets the user add a new hot-water tank schedule entry or edit an existing one, picking start and
 * end times on four wheel pickers and a repeat-day bitmask in a bottom popup. onCreate reads the
 * home and entry index from the intent, works on a clone of the first boiler's tank schedule, and
 * fills the pickers from the chosen entry or from defaults. Saving rebuilds the times from the
 * picker positions and checks the clone for a clash. It then writes the entry into the clone and
 * hands the whole schedule to the presenter, whose callbacks close the loading dialog.
 */
package com.calvetor.ciaowarm.activity.domesticHotWater;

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

import com.aigestudio.wheelpicker.WheelPicker;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.RepeatDay;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.model.Boiler;
import com.calvetor.model.Home;
import com.calvetor.model.Week_data;
import com.calvetor.model.Week_sch_data;

import views.TankScheduleView;

import java.util.ArrayList;
import java.util.List;

import presenters.TankSchedulePresenter;

import androidx.core.content.ContextCompat;

import utils.PopupShadeHelper;
import utils.ScheduleTextUtil;

public class EditTankScheduleActivity extends MyAppCompatActivity implements TankScheduleView {

	/**
	 * Shown just before the presenter call on save and dismissed by both result callbacks.
	 */
	LoadingDialog waitDialog;

	/**
	 * Position of the edited entry in the schedule list, or -1 when adding; it picks the toolbar
	 * title and the add or edit branch on save.
	 */
	int scheduleIndex;
	int homeIndex;
	
	/**
	 * Times are minutes since midnight; picker positions map to them as hour*60 + minuteIndex*10.
	 */
	int startMinutes;
	int endMinutes;
	/**
	 * Bitmask of repeat days; 0 blocks saving, and list entries with a value of 128 or more are
	 * reused as free slots when adding.
	 */
	int repeatDay;
	
	Boiler boiler;
	/**
	 * Working copy of the boiler's schedule, so edits reach the boiler data only through the
	 * presenter.
	 */
	Week_sch_data tankSchedule;
	TankSchedulePresenter presenter;
		
	View repeatItemView;
	TextView repeatDayText;
	TextView nextDayText;
	WheelPicker startHourPicker;
	WheelPicker startMinutePicker;
	WheelPicker endHourPicker;
	WheelPicker endMinutePicker;
	
	List<String> hourItems;
	List<String> minuteItems;

	/**
	 * 点击重复按钮
	 */
	private void onRepeatClicked(View view)
	{
		showRepeatDayPopup();
	}
	
	/**
	 * 刷新用于提示end time为第二天的提示文本的可见性
	 */
	private void refreshNextDayHint()
	{
		// Also overwrites the shared time fields, e.g. hour position 23 and minute position 3 give
		// 1410.
		startMinutes = startHourPicker.getCurrentItemPosition() * 60 + startMinutePicker.getCurrentItemPosition() * 10;
		endMinutes = endHourPicker.getCurrentItemPosition() * 60 + endMinutePicker.getCurrentItemPosition() * 10;
		// Only ever shows the hint; hiding is left to each wheel listener's a callback.
		if(startMinutes >= endMinutes)
		{
			nextDayText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化时间WheelPickers
	 */
	private void initPickers()
	{
		hourItems = new ArrayList<>();
		minuteItems = new ArrayList<>();
		startHourPicker.setTypeface(MainApplication.typeface);
		startMinutePicker.setTypeface(MainApplication.typeface);
		endHourPicker.setTypeface(MainApplication.typeface);
		endMinutePicker.setTypeface(MainApplication.typeface);
		for(int i= 0; i<24; i++)
		{
			if(i < 10)
			{
				hourItems.add("0" + i);
			}
			else{
				hourItems.add("" + i);
			}
		}
		// Gives six minute items, 00 to 50, so minute position = minute / 10.
		for(int i= 0; i<6; i++)
		{
			if(i == 0)
			{
				minuteItems.add("00");
			}
			else{
				minuteItems.add(i*10 + "");
			}
		}
		startHourPicker.setData(hourItems);
		startMinutePicker.setData(minuteItems);
		endHourPicker.setData(hourItems);
		endMinutePicker.setData(minuteItems);
		// Existing entries are read from the boiler's own schedule, not the clone; both hold the
		// same entries at this point.
		if(scheduleIndex != -1)
		{
			Week_data week_data = boiler.getTank_sch_data().getData().get(scheduleIndex);
			repeatDay = week_data.getDay();
			startMinutes = week_data.getStart_time();
			endMinutes = week_data.getEnd_time();
		}
		else{
			// Defaults for a new entry: a mask with the low seven bits set and 20:00 to 22:00.
			repeatDay = 127;
			startMinutes = 20*60;
			endMinutes = 22*60;
		}
		repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
		// 先保存当前值，供下面的post使用
		final int startHour = startMinutes/60;
		// E.g. 1230 minutes gives hour 20 and minute 30, which setStartMinute maps to position 3.
		final int startMinute = startMinutes%60;
		// post queues the selection on the UI thread so it runs after setData has been applied to
		// the wheel.
		startHourPicker.post(() -> setStartHour(startHour));
		startMinutePicker.post(() -> setStartMinute(startMinute));
		final int endHour = endMinutes/60;
		final int endMinute = endMinutes%60;
		endHourPicker.post(() -> setEndHour(endHour));
		endMinutePicker.post(() -> setEndMinute(endMinute));
		// The same listener pattern is repeated for all four wheels so any wheel change refreshes
		// the next-day hint.
		startHourPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
			@Override
			public void a(int position) {
				nextDayText.setVisibility(View.INVISIBLE);
			}
			@Override
			public void c(int position) {
				refreshNextDayHint();
			}
			@Override
			public void b(int position) {
			}
		});
		startMinutePicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
			@Override
			public void a(int position) {
				nextDayText.setVisibility(View.INVISIBLE);
			}

			@Override
			public void c(int position) {
				refreshNextDayHint();
			}
			
			@Override
			public void b(int position) {
			}
		});
		endHourPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
			@Override
			public void a(int position) {
				nextDayText.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void c(int position) {
				refreshNextDayHint();
			}
			
			@Override
			public void b(int position) {
			}
		});
		endMinutePicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
			@Override
			public void a(int position) {
				nextDayText.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void c(int position) {
				refreshNextDayHint();
			}
			
			@Override
			public void b(int position) {
			}
		});
		// The pickers are only positioned once the posts run, so the hint uses the loaded times.
		nextDayText.setVisibility(startMinutes >= endMinutes ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void setStartHour(int startHour)
	{
		startHourPicker.setSelectedItemPosition(startHour);
	}
	private void setStartMinute(int startMinute)
	{
		// Minutes that are not a multiple of ten fall back to the lower step, e.g. 35 selects
		// position 3 (30).
		startMinutePicker.setSelectedItemPosition(startMinute / 10);
	}
	private void setEndHour(int endHour)
	{
		endHourPicker.setSelectedItemPosition(endHour);
	}
	private void setEndMinute(int endMinute)
	{
		endMinutePicker.setSelectedItemPosition(endMinute / 10);
	}
	/**
	 * Runs for both Cancel and OK, since each dismisses the popup, and clears the shade shown when
	 * it opened.
	 */
	private void onPopupDismissed()
	{
		System.out.println("popWindow消失");
		showShade(false);
	}

	/**
	 * Cancel path: closes without touching repeatDay, so the earlier selection stays.
	 */
	private static void dismissPopup(PopupWindow popWindow, View view)
	{
		popWindow.dismiss();
	}

	/**
	 * OK path: copies the popup's bitmask into the field that save validates and stores.
	 */
	private void onRepeatDaySelected(RepeatDay repeatDayView, PopupWindow popWindow, View view)
	{
		repeatDay = repeatDayView.getRepeatDay();
		repeatDayText.setText(ScheduleTextUtil.getRepeatDayText(repeatDay));
		popWindow.dismiss();
	}

	private void showRepeatDayPopup()
	{
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_repeat_day, null);

        // Focusable lets the popup take input and close on outside touches; full width, content
        // height.
        final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupShadeHelper.apply(this);
        showShade(true);
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
		// Anchored to the shade view and dropped to the bottom of the window.
		popWindow.showAtLocation(findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(this::onPopupDismissed);
        RepeatDay repeatDayView = contentView.findViewById(R.id.repeatDay);
        // Seeds the picker with the current mask so reopening shows the previous choice.
        repeatDayView.setRepeatDay(repeatDay);
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(view -> dismissPopup(popWindow, view));
        TextView tvOK = contentView.findViewById(R.id.tvOK);
        tvOK.setOnClickListener(view -> onRepeatDaySelected(repeatDayView, popWindow, view));
	}
	
	@Override
	public void initToolbar() {
		toolbar.setAllShow(false, true, false, true, false, true);
		toolbar.setLeftText(getResources().getString(android.R.string.cancel));
		if(scheduleIndex == -1)
		{
			toolbar.setMiddleText(getString(R.string.sch_add_tank_sch));
		}
		else{
			toolbar.setMiddleText(getString(R.string.sch_edit_tank_sch));
		}
		toolbar.setRightText(getString(R.string.public_save));
		toolbar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue_dark));
		toolbar.setOnItemChosenListener(new MyToolBar.ItemChosenListener() {
			
			@Override
			public void onRightClick() {
				// An empty mask means the entry would never run, so the user is asked to pick days
				// first.
				if(repeatDay == 0)
				{
					Toast.makeText(EditTankScheduleActivity.this, R.string.sch_choose_repeat_day_notice,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Times are read again from the pickers rather than trusted from the fields.
				startMinutes = startHourPicker.getCurrentItemPosition() * 60 + startMinutePicker.getCurrentItemPosition() * 10;
				endMinutes = endHourPicker.getCurrentItemPosition() * 60 + endMinutePicker.getCurrentItemPosition() * 10;
				Week_data week_data = new Week_data();
				week_data.setDay(repeatDay);
				week_data.setEnable(true);
				week_data.setStart_time(startMinutes);
				week_data.setEnd_time(endMinutes);
				// scheduleIndex is passed so the edited entry is not reported as clashing with
				// itself; res[0] is 0 when no clash, res[2] indexes the clashing entry.
				int[] res = tankSchedule.checkSchClash(week_data, scheduleIndex);
				if(res[0] == 0)
				{
					if(scheduleIndex == -1)
					{
						// Adding first tries to reuse a slot marked free by a day value of 128 or
						// more, and only appends if none is found.
						boolean addRes = false;
						for(int i= 0; i<tankSchedule.getData().size(); i++)
						{
							Week_data data = tankSchedule.getData().get(i);
							if(data.getDay() >= 128)
							{
								data.setDay(repeatDay);
								data.setStart_time(startMinutes);
								data.setEnd_time(endMinutes);
								data.setEnable(true);
								addRes = true;
								break;
							}
						}
						if(!addRes)
						{
							Week_data addedData = new Week_data();
							addedData.setDay(repeatDay);
							addedData.setStart_time(startMinutes);
							addedData.setEnd_time(endMinutes);
							addedData.setEnable(true);
							tankSchedule.getData().add(addedData);
						}
					}
					else{
						// Editing keeps the entry's existing enable flag; only days and times
						// change.
						Week_data data = tankSchedule.getData().get(scheduleIndex);
						data.setDay(repeatDay);
						data.setStart_time(startMinutes);
						data.setEnd_time(endMinutes);
					}
					waitDialog.show();
					presenter.setTankSchedule(mainApplication.getUser().getId(), 
							mainApplication.getUser().getHomeList().get(homeIndex).getGateway().getGateway_id(), 
							boiler.getBoiler_id(), 
							tankSchedule);
				}
				else{
					// Shows the clashing entry read-only: its times, days, mode as a temperature
					// and enable state.
					Week_data crashData = tankSchedule.getData().get(res[2]);
					LayoutInflater layoutInflater = LayoutInflater.from(EditTankScheduleActivity.this);
					View contentView = layoutInflater.inflate(R.layout.dialog_tank_sch_crash, null);
					TextView tvCrashNotice = contentView.findViewById(R.id.tvCrashNotice);
					TextView tvTime = contentView.findViewById(R.id.tvTime);
					TextView tvRepeatDay = contentView.findViewById(R.id.tvRepeatDay);
					TextView tvWaterTemp = contentView.findViewById(R.id.tvWaterTemp);
					contentView.findViewById(R.id.divider);
					SwitchView switchView = contentView.findViewById(R.id.switchView);
					View clBgView = contentView.findViewById(R.id.clBg);
					// res[1] is inserted into the clash message.
					tvCrashNotice.setText(getString(R.string.sch_edit_clash_message_1, res[1]));
					tvTime.setText(ScheduleTextUtil.formatMinutes(crashData.getStart_time())+" ~ "+ScheduleTextUtil.formatMinutes(crashData.getEnd_time()));
					tvRepeatDay.setText(ScheduleTextUtil.getRepeatDayText(crashData.getDay()));
					tvWaterTemp.setText(crashData.getMode()+"°C");
					// The switch only mirrors the clashing entry's state and cannot be toggled
					// here.
					switchView.setTouchable(false);
					switchView.setOpened(crashData.isEnable());
					switchView.setColor(0xFF93DAFF, 0xFF93DAFF, 0xFF1DABF5, 0xFF1DABF5);
					if(crashData.isEnable())
					{
						clBgView.setBackground(getResources().getDrawable(R.drawable.schedule_dhw_on));
					}
					else{
						clBgView.setBackground(getResources().getDrawable(R.drawable.schedule_dhw_off));
					}
					// The OK listener is empty, so the dialog only closes and the user stays on
					// the editor.
					new AlertDialog.Builder(EditTankScheduleActivity.this, R.style.mAlertDialog).setView(contentView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			}
			
			@Override
			public void onLeftClick() {
				finish();
			}
			
			@Override
			public void onMiddleClick() {
			}
		});
	}

	@Override
	public void onSaveResult(int errCode, boolean isSynced) {
		waitDialog.dismiss();
		// Error-code handling, including any further navigation, is left to the inherited handler.
		handleErrorCode(errCode, isSynced);
	}

	@Override
	public void onSaveFailed() {
		waitDialog.dismiss();
		// On failure the screen closes; the boiler's schedule is untouched because only the clone
		// was edited.
		finish();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_tank_schedule;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		homeIndex = intent.getIntExtra("homeIndex", 0);
		scheduleIndex = intent.getIntExtra("schIndex", -1);
		// Always uses the first boiler of the home's gateway; a missing homeIndex extra selects
		// home 0.
		boiler = mainApplication.getUser().getHomeList().get(homeIndex).getGateway().getBoilers().get(0);
		// Must come before initPickers and any save, which both read or modify this copy.
		tankSchedule = (Week_sch_data) boiler.getTank_sch_data().clone();
		presenter = new TankSchedulePresenter(this, boiler);
		
		// Views are looked up after super.onCreate, which is where the layout must already be set.
		repeatItemView = findViewById(R.id.itemRepeat);
		repeatDayText = findViewById(R.id.tvRepeatDay);
		nextDayText = (TextView) findViewById(R.id.tvNextDay);
		startHourPicker = (WheelPicker) findViewById(R.id.wpStartTimeH);
		startMinutePicker = (WheelPicker) findViewById(R.id.wpStartTimeM);
		endHourPicker = (WheelPicker) findViewById(R.id.wpEndTimeH);
		endMinutePicker = (WheelPicker) findViewById(R.id.wpEndTimeM);
		
		// Needs scheduleIndex, boiler and all picker and text views assigned above.
		initPickers();
		
		repeatItemView.setOnClickListener(view -> onRepeatClicked(view));
		
		// Created last; it is first used only when the user saves.
		waitDialog = new LoadingDialog(this);
		waitDialog.setMessage(getString(R.string.public_wait));
	}
}
