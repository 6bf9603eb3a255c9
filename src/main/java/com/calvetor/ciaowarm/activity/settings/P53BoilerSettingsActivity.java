/*
 * Settings screen for one boiler: onCreate finds the home named by the "homeId" extra, takes the
 * first boiler of its gateway and fills in the views. Switch changes go through a confirm dialog
 * and then a BoilerController request, with refreshAllowWait counting each request in waitCounter
 * for 5 seconds. "boilerData" events from LiveEventBus for the same boiler are posted to the
 * handler as BoilerPropertyUpdateTask, which reads waitCounter before touching most controls.
 * waitCounter is created in onResume, so refreshAllowWait and those tasks rely on onResume having
 * run. Temperature picking uses a bottom popup with a wheel picker.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.helper.BoilerDebugReportHelper;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Boiler;
import com.calvetor.model.Home;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import q4.BoilerResetCallback;

import v4.BoilerEvent;

import w4.BoilerController;

import y4.KtValueHolder;
import y4.PopupHelper;

public class P53BoilerSettingsActivity extends MyAppCompatActivity implements BoilerResetCallback, BoilerController.Callback {

	/**
	 * Set in onCreate by matching the id extra; stays null when no user is loaded or no home
	 * matches, which most handlers check before acting.
	 */
	Home home;
	/**
	 * First boiler of the home's gateway; when null, boilerController is never created and the
	 * refresh methods do nothing.
	 */
	Boiler boiler;

	/**
	 * Built with this activity as its callback, so request results come back through the
	 * on...Success and on...Error methods below.
	 */
	private BoilerController boilerController;
	SwitchView boilerSwitch;
	SwitchView heatingSwitch;
	SwitchView autoCtrlSwitch;
	TextView temperatureText;
	private TextView maxTempText;
	/**
	 * Created in onCreate with no looper argument, so it uses the looper of the thread running
	 * onCreate and posted work runs there.
	 */
	private Handler handler;

	/**
	 * Number of commands sent within the last 5 seconds; while above zero,
	 * BoilerPropertyUpdateTask ignores pushed switch and temperature changes.
	 */
	AtomicInteger waitCounter;
	/**
	 * Shown while a reset request runs; onResetAlready and onResetFailed report into it.
	 */
	LoadingDialog loadingDialog;

	/**
	 * Anchor view whose window the temperature popup is shown in.
	 */
	private View shadeView;

	private View heatingSysItem;
	private View manualTempItem;
	private View runningParaItem;
	private View warrantyItem;
	private View autoTempItem;
	private Button checkSelfButton;
	private Button resetButton;

	@Override
	public int mainLayoutId() {
		return R.layout.activity_p53_boiler_settings;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// A missing extra gives 0, so no home is found unless one has id 0.
		int homeId = getIntent().getIntExtra("homeId", 0);
		if (mainApplication != null && mainApplication.getUser() != null) {
			List<Home> homes = mainApplication.getUser().getHomeList();
			// The loop does not stop at the first match; if ids repeat, the last matching home is
			// kept.
			for (Home h : homes) {
				if (h.getId() == homeId) {
					home = h;
					if (home.getGateway() != null && home.getGateway().getBoilers() != null && home.getGateway().getBoilers().size() > 0) {
						// Only the first boiler is used; handleBoilerMessage and showResetConfirm
						// also use index 0.
						boiler = home.getGateway().getBoilers().get(0);
					}
				}
			}
		}

		if (boiler != null) {
			boilerController = new BoilerController(this, boiler);
		}

		handler = new Handler();

		heatingSysItem = findViewById(R.id.itemHeatingSysSettings);
		runningParaItem = findViewById(R.id.itemRunningPara);
		manualTempItem = findViewById(R.id.itemManualTempCtrl);
		repairItem = findViewById(R.id.itemRepairBoiler);
		warrantyItem = findViewById(R.id.itemWarrantyStatus);
		autoTempItem = findViewById(R.id.itemAutoTempCtrlSwitch);
		checkSelfButton = findViewById(R.id.btnCheckSelf);
		resetButton = findViewById(R.id.btnReset);
		boilerSwitch = findViewById(R.id.svBoilerEnable);
		heatingSwitch = findViewById(R.id.svHeatingEnable);
		autoCtrlSwitch = findViewById(R.id.svAutoTempCtrl);
		temperatureText = findViewById(R.id.tvHeatingTrgTemp);
		maxTempText = findViewById(R.id.tvMaxHeatingTrgTemp);
		shadeView = findViewById(R.id.vShade);


		// The repair row is made visible only when the gateway software version is above 58;
		// otherwise it keeps the visibility set in the layout.
		if (home != null && home.getGateway() != null && home.getGateway().getSoftware_ver() > 58){
			repairItem.setVisibility(View.VISIBLE);
		}

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.settings_boiler_resetting));

		// Must come after the findViewById calls, since it sets listeners on those views.
		bindListeners();

		// Observing with the activity as lifecycle owner ties delivery of events to this screen's
		// lifecycle.
		observeWebSocketBusAction();

		// Passes 0 as the boiler id when no boiler was found.
		BoilerDebugReportHelper.INSTANCE.initItemView(findViewById(R.id.itemBoilerDebug), boiler == null ? 0 : boiler.getBoiler_id(), MainApplication.getInstance().getUser().getId());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The model is copied into the controls first; the counter is then replaced by a fresh
		// zero, so waits counted before the pause no longer block pushes.
		refreshBoilerState();
		waitCounter = new AtomicInteger(0);
	}


	@Override
	public void initToolbar() {

		myToolBar.setAllShow(true, false, false, true, false, false);
		myToolBar.setLeftIcon(R.drawable.icon_back);
		myToolBar.setMiddleText(getString(R.string.settings_boiler_settings));
		myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
			@Override
			public void onLeftClick() {
				P53BoilerSettingsActivity.this.finish();
			}

			@Override
			public void onMiddleClick() {

			}

			@Override
			public void onRightClick() {

			}
		});
	}



	// 下发指令后5秒内不根据推送刷新开关状态
	public void refreshAllowWait() {
		// Each command adds one and its own delayed runnable takes one away 5000 ms later.
		// Example: commands at 0 s and 3 s raise the count to 2, it falls to 1 at 5 s and to 0 at
		// 8 s, so pushes are ignored until 8 s.
		waitCounter.incrementAndGet();
		Log.d(TAG, "refreshAllowWaitCount" + waitCounter);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The delayed runnable reads the field when it fires, so after onResume has
				// replaced the counter it decrements the new one; the check keeps that from going
				// below zero.
				if (waitCounter.get() > 0) {
					waitCounter.decrementAndGet();
				}
				Log.d(TAG, "refreshAllowWaitCount" + waitCounter);
			}
		}, 5000);

	}


	/**
	 * Copies the model into all controls. It runs on resume and when property BOILER_PROJECT_ID
	 * arrives, and waitCounter does not hold it back.
	 */
	final void refreshBoilerState() {
		if (boiler != null) {
			boilerSwitch.setOpened(boiler.isSwitch_ctrl());
			heatingSwitch.setOpened(boiler.isSeason_ctrl());
			if (boiler.getReceiver() != null) {
				autoCtrlSwitch.setOpened(boiler.getReceiver().isAutoCtrl());
				refreshManualTempVisibility();
			}

			temperatureText.setText("" + boiler.getHeating_trg_temp());

			refreshMaxTempText();

			// For projects 53 and 42 the auto-temperature row is hidden and the manual row forced
			// visible; for others the auto row is shown and the manual row keeps what
			// refreshManualTempVisibility chose.
			if (home.getGateway().getProject_id() == 53 || home.getGateway().getProject_id() == 42){
				autoTempItem.setVisibility(View.GONE);
				manualTempItem.setVisibility(View.VISIBLE);
			} else {
				autoTempItem.setVisibility(View.VISIBLE);
			}

			LogUtils.d(boiler.getProject_id());
		}

	}

	/**
	 * Shows the boiler's maximum capped by the radiator-type limit, or the limit alone when the
	 * boiler reports 0 or less. Example: with a limit of 60, a boiler maximum of 85 shows "60", 50
	 * shows "50" and 0 shows "60".
	 */
	final void refreshMaxTempText(){
		if (boiler != null) {
			if (boiler.getMaxHeatingTrgTemp() > 0) {
				maxTempText.setText("" + Math.min(boiler.getMaxHeatingTrgTemp(), KtValueHolder.maxHeatingTrgTemp(boiler.getRadiator_type())));
			} else {
				maxTempText.setText("" + KtValueHolder.maxHeatingTrgTemp(boiler.getRadiator_type()));
			}
		}
	}


	final void refreshManualTempVisibility(){
		// 项目42、53始终显示手动温控
		if (home.getGateway().getProject_id() == 42 || home.getGateway().getProject_id() == 53) {
			manualTempItem.setVisibility(View.VISIBLE);
		} else {
			// With no boiler or receiver the row keeps its current visibility.
			if (boiler != null && boiler.getReceiver() != null) {
				// A heat-pump source, on boilers that support a heat source, always shows the
				// manual row regardless of auto control.
				if (boiler.supportHeatSource()) {
					if (boiler.getHeat_source() == Boiler.HEAT_SOURCE_PUMP) {
						manualTempItem.setVisibility(View.VISIBLE);
						return;
					}
				}
				// Otherwise the manual row is the opposite of the auto-control flag.
				if (boiler.getReceiver().isAutoCtrl()) {
					manualTempItem.setVisibility(View.GONE);
				} else {
					manualTempItem.setVisibility(View.VISIBLE);
				}
			}
		}
	}




	// 显示温度选择
	private void showTempPicker() {
		// Without a boiler, home or user no popup is shown.
		if (boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
			// 获取LayoutInflater实例
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 这里的view就是我们自定义的布局
			View view = inflater.inflate(R.layout.pop_public_single_wp, null);
			PopupWindow popWindow = new PopupWindow(view,
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Focusable lets the popup take key input, including back to dismiss it.
			popWindow.setFocusable(true);
			PopupHelper.prepare(this);
			//PopupWindow item刷新和阴影的处理
			setShade(true);


			WheelPicker wheelPicker = view.findViewById(R.id.wheelPicker);
			TextView tvCancel = view.findViewById(R.id.tvCancel);
			TextView tvOK = view.findViewById(R.id.tvOK);

			// Choices are whole degrees from 30 up to the radiator-type upper limit, inclusive.
			List<Integer> temperatures = buildRange(30, KtValueHolder.pickerUpperTemp(boiler.getRadiator_type()));
			if (temperatures != null) {
				wheelPicker.setVisibility(View.VISIBLE);
				wheelPicker.setData(temperatures);

				// The list starts at 30 in steps of 1, so the position is the target minus 30,
				// then clamped to the list. Example: 45 gives position 15, 20 gives 0, and a
				// target above the upper limit gives the last item.
				int currentIndex = boiler.getHeating_trg_temp() - 30;
				currentIndex = currentIndex < 0 ? 0 : currentIndex;
				wheelPicker.setSelectedItemPosition(currentIndex > temperatures.size() - 1 ? temperatures.size() - 1 : currentIndex);
			} else {
				// buildRange returns null only when an exception was caught.
				wheelPicker.setVisibility(View.INVISIBLE);
			}

			tvCancel.setOnClickListener(v -> dismissPopup(popWindow, v));
			// The same list and picker go to onTempPicked, so the position read there maps back
			// into this list.
			tvOK.setOnClickListener(v -> onTempPicked(temperatures, wheelPicker, popWindow, v));

			// 设置动画
			popWindow.setAnimationStyle(R.style.mPopWindowAnim);
			// 设置好参数之后再show
			popWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
			// Set after showing so every way of closing the popup, including OK and Cancel, clears
			// the shade.
			popWindow.setOnDismissListener(this::onPopupDismissed);
		}
	}

	/**
	 * Returns every integer from min to max inclusive, e.g. 30 to 33 gives [30, 31, 32, 33]; min
	 * above max gives an empty list.
	 */
	private List<Integer> buildRange(int min, int max) {
		try {
			List<Integer> range = new ArrayList<>();
			for (int i = min; i <= max; i++) {
				range.add(i);
			}
			return range;
		} catch (Exception e) {

		}
		return null;
	}

	// 确定打开锅炉
	private void confirmBoilerOn() {
		// Called from the switch's open listener, so the switch already shows on; cancel and
		// dismissing the dialog set it back to off.
		new AlertDialog.Builder(this, R.style.mAlertDialog)
				.setTitle(getString(R.string.settings_boiler_boiler_on_title))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
							// The wait is counted before sending so a push arriving while the
							// request is in flight cannot flip the switch back.
							refreshAllowWait();
							boilerController.setSwitchCtrl(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), true);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boilerSwitch.setOpened(false);
					}
				})
				.show()
				.setOnCancelListener(dialog -> boilerSwitch.setOpened(false));
	}

	// 确定关闭锅炉
	private void confirmBoilerOff() {
		// Mirror of confirmBoilerOn: sends false, and cancel or dismissing sets the switch back to
		// on.
		new AlertDialog.Builder(this, R.style.mAlertDialog)
				.setTitle(getString(R.string.settings_boiler_boiler_off_title))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
							refreshAllowWait();
							boilerController.setSwitchCtrl(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), false);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boilerSwitch.setOpened(true);
					}
				})
				.show()
				.setOnCancelListener(dialog -> boilerSwitch.setOpened(true));
	}

	// 确定开启采暖
	private void confirmHeatingOn() {
		// Same pattern for the heating switch, using setSeasonCtrl; cancel or dismissing turns it
		// back off.
		new AlertDialog.Builder(this, R.style.mAlertDialog)
				.setTitle(getString(R.string.heating_heating_turn_on_title))
				.setMessage(getString(R.string.heating_heating_turn_on_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
							refreshAllowWait();
							boilerController.setSeasonCtrl(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), true);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						heatingSwitch.setOpened(false);
					}
				})
				.show()
				.setOnCancelListener(dialog -> heatingSwitch.setOpened(false));
	}

	// 确定关闭采暖
	private void confirmHeatingOff() {
		// Mirror of confirmHeatingOn: sends false, and cancel or dismissing turns the switch back
		// on.
		new AlertDialog.Builder(this, R.style.mAlertDialog)
				.setTitle(getString(R.string.settings_boiler_heating_off_title))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (boilerController != null && boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
							refreshAllowWait();
							boilerController.setSeasonCtrl(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), false);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						heatingSwitch.setOpened(true);
					}
				})
				.show()
				.setOnCancelListener(dialog -> heatingSwitch.setOpened(true));
	}


	// 关闭自控后提醒手动设置温度
	private void ac_turn_off_notice(){
		// Shown after auto control is turned off; the positive button opens the temperature
		// picker, the negative one only closes the dialog.
		new AlertDialog.Builder(this, R.style.mAlertDialog)
				.setMessage(getString(R.string.settings_boiler_ac_turn_off_notice))
				.setPositiveButton(R.string.settings_boiler_ac_turn_off_view, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTempPicker();
					}
				})
				.setNegativeButton(R.string.settings_boiler_ac_turn_off_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}



	/**
	 * Success callbacks leave the UI as the user set it; each error callback goes through
	 * errorPost.
	 */
	public void onBoilerSuccess() {

	}

	public void onBoilerError(int status, boolean isNet) {
		errorPost(status, isNet);
	}

	public void onHeatingSuccess() {

	}

	public void onHeatingError(int status, boolean isNet) {
		errorPost(status, isNet);
	}

	public void onAutoCtrlSuccess() {

	}

	public void onAutoCtrlError(int status, boolean isNet) {
		errorPost(status, isNet);
	}

	@Override
	public void onResetAlready() {
		loadingDialog.showResult(true, getString(R.string.settings_boiler_reset_already));
	}

	@Override
	public void onResetFailed(int status, boolean isNet) {
		loadingDialog.showResult(true, getString(R.string.settings_boiler_reset_failed));
	}

	public void onSwitchSuccess() {

	}

	public void onSwitchError(int status, boolean isNet) {
		errorPost(status, isNet);
	}

	// 搜索二维码
	private void openScanPair(View view){
		// Shown only when camera permission is already granted; OK goes on to the scanning screen,
		// Cancel does nothing.
		new AlertDialog.Builder(this, R.style.mAlertDialog)
				.setTitle(getString(R.string.pair_boiler_attentions))
				.setMessage(getString(R.string.pair_boiler_attentions_detail_p53))
				.setPositiveButton(android.R.string.ok, new OpenScanPairClickListener(this))
				.setNegativeButton(android.R.string.cancel, new CameraPermissionCancelListener(this))
				.show();
	}

	private void observeWebSocketBusAction() {
		// Events under "boilerData" carry a device id and changed property ids.
		LiveEventBus.get("boilerData", BoilerEvent.class).observe(this, this::handleBoilerMessage);

	}

	private void handleBoilerMessage(BoilerEvent event){
		int boilerId = event.getDeviceId();

		// Events are kept only when their device id equals the first boiler's id.
		if (home != null && home.getGateway() != null && home.getGateway().getBoilers() != null && home.getGateway().getBoilers().size() > 0) {
			if (home.getGateway().getBoilers().get(0).getBoiler_id() == boilerId) {
				// Posting instead of running directly makes the update run on the handler's thread
				// after the current message.
				handler.post(new BoilerPropertyUpdateTask(this, event));
			}
		}
	}


	/**
	 * The list is raw, so values are cast to Integer when read.
	 */
	private void onTempPicked(List temperatures, WheelPicker wheelPicker, PopupWindow popWindow, View view){
		if (temperatures != null) {
			int currentIndex = wheelPicker.getCurrentItemPosition();
			// Guards against a picker position beyond the list.
			if (currentIndex < temperatures.size()) {
				// The text changes at once, before the controller request returns.
				temperatureText.setText("" + temperatures.get(currentIndex));
				// A request is sent only when the picked value differs from the model's target;
				// unboxing makes this a numeric comparison.
				if (boiler != null && boiler.getHeating_trg_temp() != (Integer) temperatures.get(currentIndex)) {
					boilerController.setHeatingTrgTemp(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), (Integer) temperatures.get(currentIndex));

				}
			}
		}
		// Runs whether or not a value was sent; dismissing also triggers onPopupDismissed.
		popWindow.dismiss();
	}


	private static void dismissPopup(PopupWindow popupWindow, View v){
		popupWindow.dismiss();
	}

	private void onPopupDismissed(){
		// Undoes the setShade(true) from showTempPicker.
		System.out.println("popWindow消失");
		//弹窗消失时恢复屏幕正常
		setShade(false);
	}

	private void openSelfCheck(View view){
		if (home != null) {
			Intent intent = new Intent();
			intent.setClass(P53BoilerSettingsActivity.this, CheckingActivity.class);
			// The next screens get the home id so they can find the same home.
			intent.putExtra("homeId", home.getId());
			startActivity(intent);
		}
	}


	private void onManualTempClick(View view){
		showTempPicker();
	}

	private void openRunningPara(View view){
		if (home != null) {
			Intent intent = new Intent();
			intent.setClass(P53BoilerSettingsActivity.this, BoilerParaActivity.class);
			intent.putExtra("homeId", home.getId());
			startActivity(intent);
		}
	}


	private void openHeatingSys(View view){
		if (home != null) {
			Intent intent = new Intent();
			intent.setClass(P53BoilerSettingsActivity.this, HeatingSysActivity.class);
			intent.putExtra("homeId", home.getId());
			startActivity(intent);
		}
	}

	private void openWarranty(View view){
		Intent intent = new Intent();
		intent.setClass(this, WarrantyStatusActivity.class);
		// Passes 0 when there is no boiler.
		intent.putExtra("boilerId", boiler == null ? 0 : boiler.getBoiler_id());
		startActivity(intent);
	}

	private void onRepairClick(View view){
		if (home != null && home.getGateway() != null) {
			// Without camera permission, permission is requested through permissionNotify with
			// code 1 and the pairing dialog is not shown.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissionNotify(1, Manifest.permission.CAMERA);
			} else {
				openScanPair(view);
			}
		}

	}

	private void onResetClick(View view){
		showResetConfirm();
	}

	private void bindListeners(){
				// Row and button clicks go to the open and click helpers below.
				heatingSysItem.setOnClickListener((View view) -> {
					openHeatingSys(view);
				});

				manualTempItem.setOnClickListener((View view) -> {
					onManualTempClick(view);
				});

				runningParaItem.setOnClickListener((View view) -> {
					openRunningPara(view);
				});

				warrantyItem.setOnClickListener((View view) -> {
					openWarranty(view);
				});

				repairItem.setOnClickListener((View view) -> {
					onRepairClick(view);
				});

				checkSelfButton.setOnClickListener((View view) -> {
					openSelfCheck(view);
				});


				resetButton.setOnClickListener((View view) -> {
					onResetClick(view);
				});

		// Each direction goes through its confirm dialog before any request is sent.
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

		// Unlike the boiler and heating switches, auto control sends at once without a confirm
		// dialog.
		autoCtrlSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void onOpened(SwitchView view) {
				if (boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
					if (boiler.getReceiver() != null) {
						// The local receiver flag is updated first so refreshManualTempVisibility
						// sees the new value immediately.
						boiler.getReceiver().setAutoCtrl(true);
					}
					boilerController.setAutoCtrl(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), true);
					refreshManualTempVisibility();
				}
			}

			@Override
			public void onClosed(SwitchView view) {
				// Same as opening with false, and the user is then reminded to set a manual
				// temperature.
				if (boiler != null && home != null && mainApplication != null && mainApplication.getUser() != null) {
					if (boiler.getReceiver() != null) {
						boiler.getReceiver().setAutoCtrl(false);
					}
					boilerController.setAutoCtrl(mainApplication.getUser().getId(), home.getGateway().getGateway_id(), boiler.getBoiler_id(), false);
					refreshManualTempVisibility();
					ac_turn_off_notice();
				}
			}
		});
	}

	// 显示重置确认信框
	private void showResetConfirm() {
		// Resets the gateway's first boiler; the loading dialog appears after the request is
		// issued and its outcome comes back through onResetAlready or onResetFailed.
		new AlertDialog.Builder(this, R.style.mAlertDialog)
				.setTitle(getString(R.string.settings_boiler_reset_title))
				.setMessage(getString(R.string.settings_boiler_reset_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (home != null && boilerController != null && home.getGateway().getBoilers().size() > 0) {
							boilerController.resetBoiler(P53BoilerSettingsActivity.this.mainApplication.getUser().getId(), home.getGateway().getGateway_id(), home.getGateway().getBoilers().get(0).getBoiler_id());
							loadingDialog.show();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
	}

	/**
	 * Made visible in onCreate only when the gateway software version is above 58; clicks go to
	 * onRepairClick.
	 */
	private View repairItem;
}
