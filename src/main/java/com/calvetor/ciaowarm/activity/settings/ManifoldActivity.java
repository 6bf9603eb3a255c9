/*
 * Shows the valves of one manifold and lets the user change each valve's step or its bound
 * thermostat through a wheel picker that slides up from the bottom. onCreate finds the gateway and
 * manifold in the user's cached home list using the homeId and manifoldId extras. It builds a
 * ValvesAdapter whose item callbacks open the two pickers, and a ValveController that sends each
 * confirmed choice. The list is redrawn by onValvesChanged, onDataChanged and the LiveEventBus
 * pushes observed while the activity lives, and a push removing this manifold closes the screen.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.settings.adapter.ValvesAdapter;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Manifold;
import com.calvetor.model.Properties;
import com.calvetor.model.Thermostat;
import com.calvetor.model.Valve;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

import s4.OnValveItemListener;

import v4.BoilerEvent;

import w4.ValveController;

import y4.DisplayUtils;
import y4.PopupHelper;
import y4.ValveStepUtils;

/**
 * 集分水器相关的页面
 * 三个入口：
 * 1、0~9档的阀门
 * 2、绑定热控器的下拉
 * 3、集分水器设置
 */
public class ManifoldActivity extends MyAppCompatActivity {

    /**
     * Gateway of the first home whose id matches the homeId extra; it supplies the thermostats for
     * the picker and the gateway id for every command, and stays null when no home matches.
     */
    private Gateway gateway;
    /**
     * The manifold whose id matches the manifoldId extra; it stays null when no match is found,
     * and then onCreate and onResume call finish.
     */
    private Manifold manifold;
    /**
     * Created with the resolved manifold; both pickers send their confirmed choice through it.
     */
    private ValveController controller;

    /**
     * Anchor view passed to showAtLocation for both popups.
     */
    private View shadeView;
    private RecyclerView recyclerView;
    private View moreSettingsItem;
    /**
     * Assigned only when the matching manifold is found, so it stays null otherwise.
     */
    private ValvesAdapter valvesAdapter;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true,
                false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        // The title embeds the manifold name from DisplayUtils, and falls back to formatting the
        // same string with an empty name.
        if (null != manifold){
            myToolBar.setMiddleText(getResources().getString(R.string.settings_manifold_info, DisplayUtils.getManifoldName(manifold)));
        }else {
            myToolBar.setMiddleText(getResources().getString(R.string.settings_manifold_info, ""));
        }

        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onMiddleClick() {

            }
        });
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_manifold;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras default to 0, which then matches only a home or manifold whose id is 0.
        int homeId = intent.getIntExtra("homeId", 0);
        int manifoldId = intent.getIntExtra("manifoldId", 0);
        List<Home> homes = mainApplication.getUser().getHomeList();
        // The search stops at the first home with the requested id (the break below), even when
        // that home has no manifold with the requested id.
        for (Home home : homes){
            if (home.getId() == homeId){
                gateway = home.getGateway();
                // A null or empty manifold list leaves manifold and valvesAdapter null.
                if (null != gateway.getManifolds() && gateway.getManifolds().size() > 0){
                    for (Manifold manifold1 : gateway.getManifolds()){
                        if (manifold1.getManifold_id() == manifoldId){
                            manifold = manifold1;
                            valvesAdapter = new ValvesAdapter(manifold1.getValves(), gateway.getThermostats(), manifold1);
                            valvesAdapter.setOnRecyclerViewListener(new OnValveItemListener() {
                                @Override
                                public void onValveStepClick(int position) {
                                    // The position is checked against the current valve list size,
                                    // so clicks on a stale row past the end are ignored.
                                    if (null != manifold1.getValves() && manifold1.getValves().size() > position){
                                        showValveStepPicker(manifold1.getValves().get(position));
                                    }
                                }
                                @Override
                                public void onItemClick(int position) {
                                    showThermostatPicker(position);
                                }
                            });
                        }
                    }
                }
                break;
            }
        }
        // finish() does not return, so the setup below still runs after it is called.
        if ( null == manifold){
            finish();
        }
        controller = new ValveController(this, manifold);
        recyclerView = findViewById(R.id.rvValves);
        moreSettingsItem = findViewById(R.id.itemMoreSettings);
        shadeView = findViewById(R.id.vShade);
        // The adapter is attached only when the manifold lookup produced one.
        if ( null != valvesAdapter){
            recyclerView.setAdapter(valvesAdapter);
        }
        // The settings screen receives the same two ids and resolves the manifold itself.
        moreSettingsItem.setOnClickListener(v -> {
            openManifoldSettings(homeId, manifoldId, v);
        });

        observeWebSocketBusAction();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever either lookup failed, even if onCreate did not return early.
        if ( null == gateway || null == manifold){
            finish();
            return;
        }
    }



    public void onAckReceived(int deviceId, boolean success) {

    }

    /**
     * Rebinds every row from the shared valve objects. No changed position is tracked.
     */
    public void onValvesChanged() {
        valvesAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards to the base class error handling unchanged.
     */
    public void onRequestFailed(int errorId, boolean success) {
        errorPost(errorId, success);
    }

    public void onDataChanged() {
        valvesAdapter.notifyDataSetChanged();
    }


    /**
     * Inflates the shared single-wheel layout, turns the shade on, fills the wheel with the step
     * labels and preselects the valve's current target step. ValveStepUtils.getStepLevel converts
     * trg_step and max_step into that position. OK goes to applyValveStep, and every dismissal
     * turns the shade off through onValvePopupDismissed.
     */
    private void showValveStepPicker(Valve valve){
            LayoutInflater inflater =  (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.pop_public_single_wp, null);
            // 创建PopupWindow实例
            final PopupWindow popWin = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 使其聚焦
            popWin.setFocusable(true);
            PopupHelper.prepare(this);
            setShade(true);
            WheelPicker wheelPicker = popupView.findViewById(R.id.wheelPicker);

            TextView tvCancel = (TextView) popupView.findViewById(R.id.tvCancel);
            TextView tvOK = (TextView) popupView.findViewById(R.id.tvOK);
            List<String> periods = buildValveStepLabels();
            // buildValveStepLabels always returns a list, so the wheel is always made visible from
            // this caller.
            if (null != periods){
                wheelPicker.setVisibility(View.VISIBLE);
                wheelPicker.setData(periods);
                wheelPicker.setSelectedItemPosition(ValveStepUtils.getStepLevel(valve.getTrg_step(), valve.getMax_step()));
            } else {
                wheelPicker.setVisibility(View.INVISIBLE);
            }

            tvCancel.setOnClickListener(v -> onValvePickerCancel(popWin, v));

            tvOK.setOnClickListener(v -> applyValveStep(wheelPicker, valve, popWin, v));
            // 设置动画
            popWin.setAnimationStyle(R.style.mPopWindowAnim);
            // 从底部弹出
            popWin.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
            // 消失时取消遮罩
            popWin.setOnDismissListener(() -> onValvePopupDismissed());
    }

    private static void onValvePickerCancel(PopupWindow popWin, View v) {
        popWin.dismiss();
    }

    /**
     * Converts the wheel position back into a step and sends it with the user, gateway, manifold
     * and valve ids. For a project id other than 57, ValveStepUtils.stepFromPosition maps
     * positions 0 to 9 against max_step. For project 57 the wheel holds two entries: position 0
     * sends 10, and position 1 sends the valve's max_step, for example 100 when max_step is 100.
     * The popup is dismissed without waiting for the request, and the list is refreshed later by a
     * callback or a push.
     */
    private void applyValveStep(WheelPicker wheelPicker, Valve valve, PopupWindow popWin, View v) {
        int index = wheelPicker.getCurrentItemPosition();
        int level;
        if (manifold.getProject_id() != 57) {
            level = ValveStepUtils.stepFromPosition(index, valve.getMax_step());
        } else {
            level = (index == 0) ? 10 : valve.getMax_step();
        }
        controller.setValveStep(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), manifold.getManifold_id(), valve.getValve_id(), level);
        popWin.dismiss();
    }

    /**
     * Fills the wheel with an "unbound" entry followed by the gateway's thermostats and preselects
     * the entry whose thermostat id equals the valve's thId. When thId is 0 or less, or no entry
     * matches, no selection is set. Because the loop does not break, the last matching entry wins.
     */
    private void showThermostatPicker(int position){
        LayoutInflater inflater =  (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_public_single_wp, null);
        // 创建PopupWindow实例
        final PopupWindow popWin = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 使其聚焦
        popWin.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        WheelPicker wheelPicker = popupView.findViewById(R.id.wheelPicker);

        TextView tvCancel = (TextView) popupView.findViewById(R.id.tvCancel);
        TextView tvOK = (TextView) popupView.findViewById(R.id.tvOK);
        List<ThermostatOption> periods = buildThermostatOptions();
        if (null != periods){
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(periods);

            int index = 0;
            if (manifold.getValves().get(position).getThId() > 0) {
                for (int ii = 0; ii < periods.size(); ii++) {
                    if (manifold.getValves().get(position).getThId() == periods.get(ii).getThermostatId()) {
                        index = ii;
                        wheelPicker.setSelectedItemPosition(index);
                    }
                }
            }
        } else {
            wheelPicker.setVisibility(View.INVISIBLE);
        }

        tvCancel.setOnClickListener(v -> onThermostatPickerCancel(popWin, v));

        // The same options list is captured for the OK handler, so the confirmed wheel position
        // indexes exactly the entries that were shown.
        tvOK.setOnClickListener(v -> onThermostatPickerConfirm(periods, wheelPicker, position, popWin, v));
        // 设置动画
        popWin.setAnimationStyle(R.style.mPopWindowAnim);
        // 从底部弹出
        popWin.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
        // 消失时取消遮罩
        popWin.setOnDismissListener(() -> onThermostatPopupDismissed());

    }

    private static void onThermostatPickerCancel(PopupWindow popWin, View v) {
        popWin.dismiss();
    }

    /**
     * Reads the option at the wheel position and sends its thermostat id for the valve at the
     * adapter position. Position 0 is the unbound placeholder, so confirming it sends -1. Example:
     * with thermostats A (id 5) and B (id 8) the list is [unbound, A, B], and picking position 2
     * sends 8.
     */
    private void onThermostatPickerConfirm(List<ThermostatOption> periods, WheelPicker wheelPicker, int position,
                                           PopupWindow popWin, View v) {
        int index = wheelPicker.getCurrentItemPosition();
        ThermostatOption option = periods.get(index);
        int thermostatId = option.getThermostatId();
        controller.setValveThermostat(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), manifold.getManifold_id(), manifold.getValves().get(position).getValve_id(), thermostatId);
        popWin.dismiss();
    }

    /**
     * Runs on every dismissal, including after OK or Cancel, so the shade is always turned off
     * when the popup closes.
     */
    private void onValvePopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private void onThermostatPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * Registers four bus channels, each carrying a BoilerEvent, with this activity as lifecycle
     * owner, so their handlers follow the activity's lifecycle.
     */
    private void observeWebSocketBusAction() {
        LiveEventBus.get(
                "manifoldData", BoilerEvent.class).observe(this,
                response -> onManifoldDataEvent(response));
        LiveEventBus.get(
                "thermostatData", BoilerEvent.class).observe(this,
                response -> onThermostatDataEvent(response));
        LiveEventBus.get(
                "removeManifold", BoilerEvent.class).observe(this,
                response -> onRemoveManifoldEvent(response));
        LiveEventBus.get(
                "removeThermostats", BoilerEvent.class).observe(this,
                response -> onRemoveThermostatsEvent(response));
    }

    /**
     * The placeholder is built with a null name, subIndex 0 and id -1, the exact combination that
     * ThermostatOption.toString shows as unbound.
     */
    private List<ThermostatOption> buildThermostatOptions() {
        List<ThermostatOption> options = new ArrayList<>();
        options.add(new ThermostatOption(null, 0, -1));
        for (Thermostat thermostat : gateway.getThermostats()) {
            // The sub index is kept so that toString can pass the value-99 case to DisplayUtils.
            options.add(new ThermostatOption(thermostat.getName(), thermostat.getSub_index(), thermostat.getThermostat_id()));
        }
        return options;
    }

    /**
     * Label order defines the wheel positions that applyValveStep decodes: ten labels lv_0 to lv_9
     * for positions 0 to 9, or off then on when the project id is 57.
     */
    private List<String> buildValveStepLabels() {
        List<String> values = new ArrayList<>();
        if (manifold.getProject_id() != 57) {
            values.add(getString(R.string.settings_manifold_valve_lv_0));
            values.add(getString(R.string.settings_manifold_valve_lv_1));
            values.add(getString(R.string.settings_manifold_valve_lv_2));
            values.add(getString(R.string.settings_manifold_valve_lv_3));
            values.add(getString(R.string.settings_manifold_valve_lv_4));
            values.add(getString(R.string.settings_manifold_valve_lv_5));
            values.add(getString(R.string.settings_manifold_valve_lv_6));
            values.add(getString(R.string.settings_manifold_valve_lv_7));
            values.add(getString(R.string.settings_manifold_valve_lv_8));
            values.add(getString(R.string.settings_manifold_valve_lv_9));
        } else {
            values.add(getString(R.string.public_turn_off));
            values.add(getString(R.string.public_turn_on));
        }
        return values;
    }


    // 集分水器数据已获取
    private void onManifoldDataEvent(BoilerEvent response){
        // Only events that list property ids are handled. The device id is matched against every
        // manifold of the gateway, not only the displayed one. Each listed valve-related property
        // triggers its own full refresh, so two such ids refresh twice. Handling returns after the
        // first matching manifold.
        List<Integer> propertyIds = response.getPropertyIds();
        if (null != propertyIds && propertyIds.size() > 0) {// 指定属性数据类返回
            int manifoldId = response.getDeviceId();
            if (null != gateway && null != gateway.getManifolds()){
                for (Manifold manifold1 : gateway.getManifolds()){
                    if (manifold1.getManifold_id() == manifoldId){
                        for (Integer propertyId : propertyIds) {
                            Log.d(TAG, "收到ID:" + manifoldId + "c集分水器消息广播通知，属性ID：" + propertyId + ";属性名称：" + Properties.getPropertyName(propertyId));
                            switch (propertyId) {
                                case Properties.MANIFOLD_AUTO_CTRL_VALVES:
                                case Properties.MANIFOLD_VALVE_TRG_STEP:
                                case Properties.MANIFOLD_VALVE_CRT_STEP:
                                case Properties.MANIFOLD_VALVE_BOUND_THERMOSTAT_ID:
                                    valvesAdapter.notifyDataSetChanged();
                                    break;
                            }
                        }
                        return;
                    }
                }
            }
        }

    }

    // 温控器数据已获取
    private void onThermostatDataEvent(BoilerEvent response){
        // The device id is compared with each valve's bound thId. The loop does not stop at a
        // match, so a thermostat bound to two valves refreshes the list once per valve for each
        // online or temperature-control property listed.
        List<Integer> propertyIds = response.getPropertyIds();
        if (null != propertyIds && propertyIds.size() > 0) {// 指定属性数据类返回
            int thermostatId = response.getDeviceId();
            if (null != manifold && null != manifold.getValves()){
                for (Valve valve : manifold.getValves()){
                    if (valve.getThId() == thermostatId){
                        for (Integer propertyId : propertyIds) {
                            Log.d(TAG, "收到ID:" + thermostatId + "温控器消息广播通知，属性ID：" + propertyId + ";属性名称：" + Properties.getPropertyName(propertyId));
                            switch (propertyId) {
                                case Properties.THERMOSTAT_ONLINE:
                                case Properties.THERMOSTAT_TEMP_CTRL_ENABLE:
                                    valvesAdapter.notifyDataSetChanged();
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    // 集分水器被移除
    private void onRemoveManifoldEvent(
            BoilerEvent response){
        // For this channel the property id list carries removed manifold ids, and the screen
        // closes when the current manifold's id is among them.
        List<Integer> propertyIds = response.getPropertyIds();
        if (null != propertyIds && propertyIds.size() > 0) {// 指定属性数据类返回
            if (null != manifold){
                for (Integer propertyId : propertyIds) {
                    // The Integer is unboxed for the comparison with the int id, so this compares
                    // values rather than references.
                    if (propertyId == manifold.getManifold_id()){
                        // 移除了当前的manifold，关闭页面
                        finish();
                        return;
                    }
                }
            }
        }
    }

    // 移除热控器数据已获取
    private void onRemoveThermostatsEvent(
            BoilerEvent response){
        // The list carries removed thermostat ids. The first one bound to any valve triggers a
        // single refresh, and then the handler returns.
        List<Integer> propertyIds = response.getPropertyIds();
        if (null != propertyIds && propertyIds.size() > 0) {// 指定属性数据类返回
            if (null != manifold && null != manifold.getValves()){
                for (Integer propertyId : propertyIds) {
                    for (Valve valve : manifold.getValves()){
                        // The Integer is unboxed here as well, so values are compared.
                        if (propertyId == valve.getThId()){
                            // 移除了热控器，只刷新列表
                            valvesAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts ManifoldSettingsActivity with the homeId and manifoldId extras it reads.
     */
    private void openManifoldSettings(final int homeId, final int manifoldId, View view){
        Intent intent = new Intent();
        intent.setClass(this, ManifoldSettingsActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("manifoldId", manifoldId);
        startActivity(intent);
    }

    /**
     * Wheel entry for the thermostat picker that keeps the id sent on confirm next to the data
     * needed to build its display name.
     */
    private static class ThermostatOption {
        private String name;
        private int subIndex;
        private int thermostatId;

        public ThermostatOption(String name, int subIndex, int thermostatId) {
            this.name = name;
            this.subIndex = subIndex;
            this.thermostatId = thermostatId;
        }

        public int getThermostatId() {
            return thermostatId;
        }

        @Override
        public String toString() {
            // All three placeholder values must hold together, which the entry added first by
            // buildThermostatOptions satisfies.
            if (null == name && thermostatId == -1 && subIndex == 0) {
                return MainApplication.getInstance().getString(R.string.settings_manifold_unbound);// 表示未绑定
            }
            // A sub index of 99 is passed to DisplayUtils as a boolean flag, and every other value
            // passes false.
            return DisplayUtils.getThermostatName(thermostatId, name, subIndex == 99);
        }
    }
}
