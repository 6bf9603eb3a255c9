/*
 * Settings screen for one boiler's domestic hot water: the main switch, preheat enable, water
 * control, and the one-shot preheat duration and target temperature. onCreate finds the boiler of
 * the home named in the intent, fills the widgets from the boiler model and wires the listeners.
 * Each user change first writes the model and then sends the value through DhwApi with the user,
 * gateway and boiler ids. Duration and temperature are picked in bottom popup wheel pickers that
 * shade the screen while open, and boiler events from the bus are filtered by boiler id and
 * applied on the UI thread by BoilerDataRunnable.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import w4.DhwApi;

import y4.PopupHelper;

public class DHWFunctionActivity extends MyAppCompatActivity {
    private View durationItem;
    private View tempItem;
    private View preheatEnableItem;
    private View waterCtrlItem;
    private View waterCtrlIcon;
    /**
     * These switches and texts, and boiler, are package-private because BoilerDataRunnable updates
     * them directly.
     */
    SwitchView preheatSwitch;
    SwitchView waterCtrlSwitch;
    SwitchView dhwSwitch;
    TextView durationText;
    TextView waterTempText;

    /**
     * First boiler of the home's gateway. It is null when no home matches or the gateway has no
     * boilers, and then updateViews and updateVisibility leave the views as laid out.
     */
    Boiler boiler;
    private Gateway gateway;

    /**
     * Created in onCreate, so it is bound to the UI thread's looper and everything posted to it
     * runs there.
     */
    private Handler handler;

    private DhwApi dhwApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dhwApi = new DhwApi(this);
        // Defaults to 0 when the extra is missing. If several homes share the id, the last one
        // with a boiler is used.
        int add = getIntent().getIntExtra("homeId", 0);
        List<Home> homeList = mainApplication.getUser().getHomeList();
        for (Home home : homeList) {
            if(home.getId() == add){
                // Only a gateway with at least one boiler is accepted, and gateway and boiler are
                // always set together.
                if(home.getGateway() != null && home.getGateway().getBoilers() != null && home.getGateway().getBoilers().size()>0) {
                    gateway =home.getGateway();
                    boiler = home.getGateway().getBoilers().get(0);
                }
            }
        }

        handler = new Handler();
        durationItem = findViewById(R.id.itemDHWPreheatImmediatelyDuration);
        tempItem = findViewById(R.id.itemDHWPreheatImmediatelyTemp);
        preheatEnableItem = findViewById(R.id.itemDHWPreheatEnable);
        waterCtrlItem = findViewById(R.id.itemDHWPreheatWaterCtrl);
        preheatSwitch = findViewById(R.id.svDHWPreheatEnable);
        waterCtrlSwitch = findViewById(R.id.svDHWPreheatWaterCtrl);
        dhwSwitch = findViewById(R.id.svDHWEnable);
        durationText = findViewById(R.id.tvDuration);
        waterTempText = findViewById(R.id.tvWaterTemp);
        waterCtrlIcon = findViewById(R.id.ivDHWPreheatWaterCtrl);

        // Runs before any switch listener is attached, so setting the switches from the model here
        // cannot trigger requests.
        updateViews();

        durationItem.setOnClickListener(this::onSelectDuration);
        tempItem.setOnClickListener(this::onSelectTemp);

        // Each switch listener writes the new flag into the boiler model before sending it, so
        // that updateVisibility right after sees the new state.
        preheatSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                if(boiler != null) {
                    boiler.setDhw_preheat_enable(true);
                    dhwApi.setPreheatEnable(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), true);
                }
                updateVisibility();
            }

            @Override
            public void onClosed(SwitchView view) {
                if(boiler != null) {
                    boiler.setDhw_preheat_enable(false);
                    dhwApi.setPreheatEnable(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), false);
                }
                updateVisibility();
            }
        });

        waterCtrlSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                // Turning water control on sends nothing yet: the dialog sends it only on OK and
                // turns the switch back off on Cancel or dismissal.
                showWaterCtrlDialog();
            }

            @Override
            public void onClosed(SwitchView view) {
                if(boiler != null) {
                    boiler.setDhw_preheat_water_ctrl(false);
                    dhwApi.setPreheatWaterCtrl(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), false);
                }
            }
        });

        dhwSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                if(boiler != null) {
                    boiler.setDhw_ctrl(true);
                    dhwApi.setDhwCtrl(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), true);
                }
                updateVisibility();
            }

            @Override
            public void onClosed(SwitchView view) {
                if(boiler != null) {
                    boiler.setDhw_ctrl(false);
                    dhwApi.setDhwCtrl(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), false);
                }
                updateVisibility();
            }
        });

        // The info icon only shows the explanation text and changes nothing.
        waterCtrlIcon.setOnClickListener(this::showWaterCtrlExplain);

        observeWebSocketBusAction();
    }

    /**
     * Fills every widget from the boiler model. The preheat-enable row set here is set again by
     * updateVisibility, which runs last and has the final say. Duration shows in seconds below 60,
     * with 0 shown as 30 s, and in whole minutes otherwise, so 90 shows as 1 min.
     */
    private void updateViews(){
        if(boiler != null){
            if (boiler.supportNewFun() && boiler.existDHWPreheat()) {
                preheatEnableItem.setVisibility(View.VISIBLE);
            } else {
                preheatEnableItem.setVisibility(View.GONE);
            }

            dhwSwitch.setOpened(boiler.isDhw_ctrl());
            preheatSwitch.setOpened(boiler.isDhw_preheat_enable());
            waterCtrlSwitch.setOpened(boiler.isDhw_preheat_water_ctrl());

            Log.d(TAG, "持续时长："+boiler.getDhw_preheat().getDuration());
            if(boiler.getDhw_preheat().getDuration()<60){
                if(boiler.getDhw_preheat().getDuration()==0){
                    durationText.setText("30"+getString(R.string.public_sec_unit));
                } else {
                    durationText.setText(boiler.getDhw_preheat().getDuration() + getString(R.string.public_sec_unit));
                }
            } else {
                durationText.setText(boiler.getDhw_preheat().getDuration()/60 + getString(R.string.public_min_unit));
            }

            waterTempText.setText(boiler.getDhw_preheat_once_trg_temp() + "°C");

            updateVisibility();
        }
    }

    /**
     * Picker choices in ascending order from 30 s to 90 min. The int is the value stored and sent
     * in seconds, and the label is what the user sees. Any exception while building the list gives
     * null, and showDurationPicker then hides the wheel.
     */
    private List<DurationItem> buildDurationItems() {
        try {
            List<DurationItem> res = new ArrayList<>();
            res.add(new DurationItem(30, "30" + getString(R.string.public_sec_unit)));
            res.add(new DurationItem(40, "40" + getString(R.string.public_sec_unit)));
            res.add(new DurationItem(50, "50" + getString(R.string.public_sec_unit)));
            res.add(new DurationItem(60, "1" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 2, "2" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 3, "3" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 4, "4" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 5, "5" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 6, "6" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 7, "7" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 8, "8" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 9, "9" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 10, "10" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 15, "15" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 20, "20" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 25, "25" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 30, "30" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 40, "40" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 50, "50" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 60, "60" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 70, "70" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 80, "80" + getString(R.string.public_min_unit)));
            res.add(new DurationItem(60 * 90, "90" + getString(R.string.public_min_unit)));
            return res;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Target temperatures from 30 to 45 °C inclusive, 16 entries, in ascending order.
     */
    private List<Integer> buildTempItems() {
        List<Integer> items = new ArrayList<>();
        for (int i = 30; i <= 45; i++) {
            items.add(i);
        }
        return items;
    }

    /**
     * All four rows are hidden unless hot-water control is on and the boiler has preheat. In that
     * case the enable row also needs supportNewFun. The water-control and duration rows need
     * preheat enabled, and the temperature row needs both preheat enabled and supportNewFun. With
     * no boiler nothing is changed.
     */
    final void updateVisibility(){
        if(boiler != null) {
            if(boiler.isDhw_ctrl()) {
                if (boiler.existDHWPreheat()) {
                    if (boiler.supportNewFun()) {
                        preheatEnableItem.setVisibility(View.VISIBLE);
                    } else {
                        preheatEnableItem.setVisibility(View.GONE);
                    }

                    if (boiler.isDhw_preheat_enable()) {
                        waterCtrlItem.setVisibility(View.VISIBLE);
                        durationItem.setVisibility(View.VISIBLE);
                        if (boiler.supportNewFun()) {
                            tempItem.setVisibility(View.VISIBLE);
                        } else {
                            tempItem.setVisibility(View.GONE);
                        }

                    } else {
                        waterCtrlItem.setVisibility(View.GONE);
                        durationItem.setVisibility(View.GONE);
                        tempItem.setVisibility(View.GONE);
                    }
                } else {
                    preheatEnableItem.setVisibility(View.GONE);
                    waterCtrlItem.setVisibility(View.GONE);
                    durationItem.setVisibility(View.GONE);
                    tempItem.setVisibility(View.GONE);
                }
            } else {
                preheatEnableItem.setVisibility(View.GONE);
                waterCtrlItem.setVisibility(View.GONE);
                durationItem.setVisibility(View.GONE);
                tempItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bus callback that ignores events for other devices. Matching events are posted to the
     * handler so that BoilerDataRunnable changes the widgets on the UI thread.
     */
    private void onBoilerData(BoilerEvent event) {
        int deviceId = event.getDeviceId();

        if(boiler != null && boiler.getBoiler_id()==deviceId){
            handler.post(new BoilerDataRunnable(this,event));
        }

    }

    /**
     * The success callbacks do nothing, because every change is written to the model and views
     * before its request is sent. The error callbacks pass errId and isExcuted on to errorPost.
     */
    public void onDurationSetOk() {


    }

    public void onDurationSetError(int errId, boolean isExcuted) {
        errorPost(errId, isExcuted);
    }

    public void onTempSetOk() {


    }

    public void onTempSetError(int errId, boolean isExcuted) {
        errorPost(errId, isExcuted);
    }

    public void onPreheatEnableOk() {


    }

    public void onPreheatEnableError(int errId, boolean isExcuted) {
        errorPost(errId, isExcuted);
    }

    public void onWaterCtrlSetOk() {

    }

    public void onWaterCtrlSetError(int errId, boolean isExcuted) {
        errorPost(errId, isExcuted);
    }

    public void onDhwCtrlSetOk() {

    }

    public void onDhwCtrlSetError(int errId, boolean isExcuted) {
        errorPost(errId, isExcuted);
    }

    /**
     * Informational only, as the OK button has no listener.
     */
    private void showWaterCtrlExplain(View v) {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setMessage(getString(R.string.settings_boiler_dhw_preheat_water_ctrl_explain))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void onSelectDuration(View v) {
        showDurationPicker();
    }

    /**
     * Runs on every dismissal, whether from Cancel, OK or otherwise, and removes the shade set
     * when the picker opened.
     */
    private void onDurationPopDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * Selects the first choice at or above the current duration. A current 150 s selects 180 s ("3
     * min", index 5), and 0 selects index 0 (30 s). A value above 5400 falls back to index 0.
     */
    private void selectCurrentDuration(List<DurationItem> items, WheelPicker picker) {
        int selectedPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).duration >= boiler.getDhw_preheat().getDuration()) {
                selectedPosition = i;
                break;
            }
        }
        picker.setSelectedItemPosition(selectedPosition);
    }

    /**
     * Picker entry whose toString returns the label, which confirmDuration writes into
     * durationText.
     */
    static class DurationItem {
        int duration;
        String label;

        DurationItem(int duration, String label) {
            this.duration = duration;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Builds a full-width popup shown at the bottom of the screen, anchored on the vShade view,
     * and turns the shade on. Cancel and OK both end in dismiss, which fires
     * onDurationPopDismissed to clear the shade.
     */
    private void showDurationPicker() {
        View pView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_public_single_wp, null);
        PopupWindow popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        WheelPicker wheelPicker = pView.findViewById(R.id.wheelPicker);
        TextView tvCancel = pView.findViewById(R.id.tvCancel);
        TextView tvOK = pView.findViewById(R.id.tvOK);
        List<DurationItem> durations = buildDurationItems();
        if (durations != null) {
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(durations);
            // Posted so the selection runs on a later UI-thread turn, after setData has handed the
            // list to the wheel.
            wheelPicker.post(() -> selectCurrentDuration(durations, wheelPicker));
        } else {
            wheelPicker.setVisibility(View.INVISIBLE);
        }
        tvCancel.setOnClickListener(v -> dismissDurationPicker(popupWindow, v));
        tvOK.setOnClickListener(v -> confirmDuration(durations, wheelPicker, popupWindow, v));
        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);

        View shadeView = DHWFunctionActivity.this.findViewById(R.id.vShade);
        popupWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this::onDurationPopDismissed);
    }

    /**
     * Selects the first temperature at or above the current target. A target of 38 gives index 8,
     * while anything below 30 or above 45 gives index 0.
     */
    private void selectCurrentTemp(List<Integer> temps, WheelPicker picker) {
        int selectedPosition = 0;
        for (int i = 0; i < temps.size(); i++) {
            if (temps.get(i) >= boiler.getDhw_preheat_once_trg_temp()) {
                selectedPosition = i;
                break;
            }
        }
        picker.setSelectedItemPosition(selectedPosition);
    }

    private static void dismissDurationPicker(PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    private static void dismissTempPicker(PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    /**
     * The position is checked against the list size before use. The label is always shown, but the
     * model is updated and a request sent only when the value differs. Choosing "2 min" while the
     * duration is already 120 just rewrites the text. A null list only dismisses the popup.
     */
    private void confirmDuration(List<DurationItem> durations, WheelPicker picker, PopupWindow popWindow, View v) {
        if (durations != null) {
            int selected = picker.getCurrentItemPosition();
            if (selected < durations.size()) {
                durationText.setText(durations.get(selected).toString());
                if(boiler.getDhw_preheat().getDuration() != durations.get(selected).duration) {
                    boiler.getDhw_preheat().setDuration(durations.get(selected).duration);
                    dhwApi.setPreheatDuration(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), durations.get(selected).duration);
                }
            }
        }
        popWindow.dismiss();
    }

    /**
     * Same flow as confirmDuration: it shows the chosen value with °C and sends it only when it
     * differs from the stored target.
     */
    private void confirmTemp(WheelPicker picker, List<Integer> temps, PopupWindow popWindow, View v) {
        int selected = picker.getCurrentItemPosition();
        if (selected < temps.size()) {
            waterTempText.setText(temps.get(selected).toString() + "°C");
            if(boiler.getDhw_preheat_once_trg_temp() != temps.get(selected)) {
                boiler.setDhw_preheat_once_trg_temp(temps.get(selected));
                dhwApi.setPreheatOnceTemp(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), temps.get(selected));
            }
        }
        popWindow.dismiss();
    }

    /**
     * Same popup as the duration picker. The temperature list is never null, so the wheel is
     * always visible.
     */
    private void showTempPicker() {
        View pView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_public_single_wp, null);
        PopupWindow popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        WheelPicker wheelPicker = pView.findViewById(R.id.wheelPicker);
        TextView tvCancel = pView.findViewById(R.id.tvCancel);
        TextView tvOK = pView.findViewById(R.id.tvOK);
        List<Integer> temps = buildTempItems();
        wheelPicker.setVisibility(View.VISIBLE);
        wheelPicker.setData(temps);
        wheelPicker.post(() -> selectCurrentTemp(temps, wheelPicker));

        tvCancel.setOnClickListener(v -> dismissTempPicker(popupWindow, v));
        tvOK.setOnClickListener(v -> confirmTemp(wheelPicker, temps, popupWindow, v));
        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);

        View shadeView = DHWFunctionActivity.this.findViewById(R.id.vShade);
        popupWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this::onTempPopDismissed);
    }

    private void onTempPopDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private void onSelectTemp(View v) {
        showTempPicker();
    }

    /**
     * OK stores and sends water control on. Cancel turns the switch back off without sending
     * anything, and the cancel listener does the same when the dialog is dismissed by back or an
     * outside touch.
     */
    private void showWaterCtrlDialog() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setMessage(getString(R.string.settings_boiler_dhw_preheat_water_ctrl_explain))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a boiler the switch stays on while nothing is stored or sent.
                        if (dhwApi != null && boiler != null) {
                            boiler.setDhw_preheat_water_ctrl(true);
                            dhwApi.setPreheatWaterCtrl(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id(), true);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waterCtrlSwitch.setOpened(false);
                    }
                })
                .show()
                .setOnCancelListener(this::onWaterCtrlDialogCancelled);
    }

    /**
     * Called when the dialog is cancelled rather than answered, so the switch is reset just as
     * with the Cancel button.
     */
    private void onWaterCtrlDialogCancelled(DialogInterface dialog) {
        waterCtrlSwitch.setOpened(false);
    }



    /**
     * Observes with this activity as lifecycle owner, so delivery follows the screen's lifecycle;
     * every event goes to onBoilerData.
     */
    private void observeWebSocketBusAction() {
        LiveEventBus.get("boilerData", BoilerEvent.class).observe(this, this::onBoilerData);
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_dhw_function;
    }

    /**
     * Only the left back icon acts, and it closes the screen; middle and right clicks do nothing.
     */
    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_dhw_function));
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
}
