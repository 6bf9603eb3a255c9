/*
 * Shows the thermostats of one home's gateway as a sorted list and keeps that list current.
 * onCreate finds the home whose id matches the "homeId" extra, sorts the gateway's thermostat list
 * and builds the adapter from it. Tapping a row opens ThermostatInfoActivity with the row position
 * and the home id. Two event-bus channels, "thermostatData" and "removeThermostats", redraw the
 * list. onResume sorts the same gateway list again and redraws it.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.settings.adapter.ThermostatsAdapter;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Properties;
import com.calvetor.model.Thermostat;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.Collections;
import java.util.List;

import listener.ItemClickListener;

import v4.BoilerEvent;

public class ThermostatsActivity extends MyAppCompatActivity {
    private RecyclerView thermostatList;
    private ThermostatsAdapter thermostatAdapter;
    private View addLayout;

    /**
     * Set in onCreate from the user's home list. Both stay null when no home matches homeId, and
     * then no adapter is created.
     */
    private Home home;
    private Gateway gateway;
    private int homeId;

    /**
     * 更新温控器信息
     */
    private void onThermostatDataReceived(BoilerEvent mqttMessage) {
        // An event that carries no property ids causes no redraw.
        final List<Integer> propertyIdList = mqttMessage.getPropertyIds();

        if (propertyIdList == null || propertyIdList.size() <= 0) {
            return;
        }

        int thermostatId = mqttMessage.getDeviceId();
        // Events for thermostats that are not in this gateway's list are ignored, so another
        // home's traffic does not redraw this list.
        if (gateway == null || gateway.getThermostats() == null) {
            return;
        }
        boolean isContainThermostat = false;
        for (Thermostat thermostat:gateway.getThermostats()) {
            if (thermostat.getThermostat_id() == thermostatId) {
                isContainThermostat = true;
                break;
            }
        }
        if (!isContainThermostat) {
            return;
        }
        // The redraw runs once for each matching id. For example, an event that carries both the
        // current-temperature id and the mark id redraws the list twice.
        for (int propertyId : propertyIdList) {
            Log.d(TAG, "收到ID:" + thermostatId + "温控器消息广播通知，属性ID：" + propertyId + ";属性名称：" + Properties.getPropertyName(propertyId));
            //只有这两个属性变化时刷新列表
            if (propertyId == Properties.THERMOSTAT_CRT_TEMP
                    || propertyId == Properties.THERMOSTAT_MARK) {
                thermostatAdapter.notifyDataSetChanged();
            }
        }
    }

    //删除成功
    private void onThermostatRemoved(BoilerEvent mqttMessage) {
        // The adapter is null when onCreate found no gateway or no thermostat list. In that case
        // there is nothing to redraw.
        if (thermostatAdapter == null) {
            return;
        }
        thermostatAdapter.notifyDataSetChanged();
    }

    private void observeWebSocketBusAction() {
        // The activity is passed as lifecycle owner, so the subscriptions are tied to this
        // screen's lifecycle.
        LiveEventBus.get("thermostatData", BoilerEvent.class).observe(this, mqttMessage -> {
            onThermostatDataReceived(mqttMessage);
        });
        LiveEventBus.get("removeThermostats", BoilerEvent.class).observe(this, mqttMessage -> {
            onThermostatRemoved(mqttMessage);
        });
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_thermostat_settings));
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
    public int mainLayoutId() {
        return R.layout.activity_thermostats;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // homeId falls back to 0 when the extra is missing. The loop does not break, so if several
        // homes share the id, the last one wins.
        homeId = getIntent().getIntExtra("homeId", 0);
        for (Home home:mainApplication.getUser().getHomeList()) {
            if (home.getId() == homeId) {
                this.home = home;
                this.gateway = home.getGateway();
            }
        }

        thermostatList = (RecyclerView) findViewById(R.id.rvThermostats);
        addLayout = findViewById(R.id.llAdd);
        if (gateway != null && gateway.getThermostats() != null) {
            // Sorts by the Thermostat natural order before the adapter is built. The row positions
            // therefore follow the sorted order.
            Collections.sort(gateway.getThermostats());
            thermostatAdapter = new ThermostatsAdapter(gateway.getThermostats());
            thermostatAdapter.setOnRecyclerViewListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent();
                    intent.setClass(ThermostatsActivity.this, ThermostatInfoActivity.class);
                    // The position is the index in the sorted list at the time of the tap.
                    intent.putExtra("thermostatIndex", position);
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });
            thermostatList.setAdapter(thermostatAdapter);
        }

        //添加动作
        addLayout.setOnClickListener((v)->{
            // The view is inflated without a parent because the dialog supplies its own container.
            View popupView = LayoutInflater.from(ThermostatsActivity.this).inflate(R.layout.dialog_add_thermostat, null);

            new AlertDialog
                    .Builder(ThermostatsActivity.this, R.style.mAlertDialog)
                    .setView(popupView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        });
        //订阅消息通知
        observeWebSocketBusAction();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sorts again on return so the order matches the list's current values, then redraws all
        // rows.
        if (gateway != null && gateway.getThermostats() != null) {
            Collections.sort(gateway.getThermostats());
        }
        if (thermostatAdapter != null) {
            thermostatAdapter.notifyDataSetChanged();
        }
    }

}
