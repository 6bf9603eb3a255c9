/*
 * Shows a read-only page of one boiler's running parameters for the home whose id arrives in the
 * intent. onCreate takes the first boiler of that home's gateway, builds a one-decimal formatter,
 * binds the views, asks ScheduleItemListener to query the boiler and subscribes to the
 * "boilerData" bus. onResume redraws every field from the held Boiler. Bus events redraw only the
 * views for the property ids they list, reading from that same object. The two public update
 * methods are not called within this class and set the activation text from the boiler's
 * activation status.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Properties;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import v4.BoilerEvent;

import w4.ScheduleItemListener;

public class BoilerParaActivity extends MyAppCompatActivity {
    private TextView boilerIdText;
    private TextView heatingTargetTempText;
    private TextView heatingWaterTempText;
    private TextView heatingReturnTempText;
    private TextView dhwTargetTempText;
    private TextView dhwWaterTempText;
    private TextView dhwReturnTempText;
    private TextView waterPressureText;
    private TextView flameStatusText;
    private TextView heatingCtrlText;
    private TextView seasonCtrlText;
    private TextView heatPumpOutdoorTempText;
    private TextView energyTankTempText;
    private TextView activatedStateText;
    private View heatPumpOutdoorItem;
    private View energyTankItem;
    private View activatedStateItem;
    /**
     * Built in onCreate with pattern 0.0 and '.' as the decimal separator, so pressure text does
     * not follow the device locale's separator.
     */
    private DecimalFormat df;
    /**
     * Created in onCreate with this activity and used once there to query the boiler's info.
     */
    private ScheduleItemListener presenter;
    /**
     * Stays null when no matching home has a gateway with at least one boiler.
     */
    private Gateway gateway;
    /**
     * First boiler of the matched home's gateway. Every view update in this class reads from this
     * object and is skipped while it is null.
     */
    private Boiler boiler;

    /**
     * Writes every field from the held boiler into its view. It runs from onResume, so the page is
     * fully redrawn each time the activity comes back to the foreground.
     */
    private void refreshBoilerViews() {
        // boiler 信息是否可用
        if (boiler != null) {
            // The id is shown as its decimal text with every digit 4 replaced by the letter A.
            boilerIdText.setText((boiler.getBoiler_id() + "").replace("4", "A"));
            heatingTargetTempText.setText(boiler.getHeating_trg_temp() + "°C");
            heatingWaterTempText.setText(boiler.getHeating_water_temp() + "°C");
            heatingReturnTempText.setText(boiler.getHeating_return_water_temp() + "°C");
            dhwTargetTempText.setText(boiler.getDhw_trg_temp() + "°C");
            dhwWaterTempText.setText(boiler.getDhw_water_temp() + "°C");
            dhwReturnTempText.setText(boiler.getDhw_return_water_temp() + "°C");
            // The raw pressure value is divided by 10 and shown with one decimal, e.g. 15 becomes
            // 1.5 and 7 becomes 0.7.
            waterPressureText.setText(formatPressure(boiler.getWater_pressure_value() / 10f));
            flameStatusText.setText(getString(boiler.isFlame_status() ?
                    R.string.settings_boiler_flame_off :
                    R.string.settings_boiler_flame_on));
            seasonCtrlText.setText(getString(boiler.isSeason_ctrl() ?
                    R.string.settings_boiler_season_winter :
                    R.string.settings_boiler_season_summer));
            heatingCtrlText.setText(getString(boiler.isHeating_ctrl() ?
                    R.string.settings_boiler_heating_off :
                    R.string.settings_boiler_heating_on));

            // 判断是否支持heatSource，如果不支持隐藏两个选项
            if (boiler.supportHeatSource() && boiler.getHeat_source() == 0xAA) {
                energyTankItem.setVisibility(View.VISIBLE);
                heatPumpOutdoorItem.setVisibility(View.VISIBLE);

            } else {
                energyTankItem.setVisibility(View.GONE);
                heatPumpOutdoorItem.setVisibility(View.GONE);
            }


            // Only the activation row's visibility is decided here; its text is set by the two
            // update methods below.
            if (boiler.supportActivationFunction()) {
                activatedStateItem.setVisibility(View.VISIBLE);

            } else {
                activatedStateItem.setVisibility(View.GONE);
            }
            // These two values are written even when their rows are hidden, so the text is already
            // current if a later refresh shows the rows.
            energyTankTempText.setText(boiler.getDhw_flow_stop_freq() + "°C");
            heatPumpOutdoorTempText.setText(boiler.getDhw_flow_start_freq() + "°C");

        }
    }

    /**
     * Sets the activation text from act_status using the boiler's own fields. A status other than
     * the three handled leaves the text as it was, and a null boiler changes nothing.
     */
    public void updateActivatedState(int type, boolean isActivated) {
        if (boiler != null) {
            if (boiler.getAct_status() == 165) { // 试用期
                // 展示剩余的时间
                if (boiler.getAct_time() > 0) {
                    // The cast applies before the integer division by 24, so an act_time of 50
                    // gives 2 days, while 23 gives 0 and falls to the last-day text.
                    int days = ((int) boiler.getAct_time() / 24);
                    if (days > 0) {
                        activatedStateText.setText(getString(R.string.settings_boiler_activated_state_trail, days));
                    } else {
                        activatedStateText.setText(R.string.settings_boiler_activated_state_trail_last_day);
                    }

                } else {
                    activatedStateText.setText(R.string.settings_boiler_activated_state_trail_finished);
                }

            } else if (boiler.getAct_status() == 170) { // 已经正式激活了
                activatedStateText.setText(R.string.settings_boiler_activated_state_activated);

            } else if (boiler.getAct_status() == 85) { // 未激活
                //根据试用期剩余时间显示
                if (boiler != null && boiler.getTrailDays() > 0) {
                    activatedStateText.setText(getString(R.string.settings_boiler_activated_state_unactivated_trail, boiler.getTrailDays()));
                } else {
                    if (boiler != null && boiler.getTrailDays() == 0) {
                        activatedStateText.setText(R.string.settings_boiler_activated_state_unactivate_last_day);
                    } else {
                        activatedStateText.setText(R.string.settings_boiler_activated_state_unactivated);
                    }
                }

            }
        }
    }

    /**
     * Works like updateActivatedState, except in the trial state with type 1, where the remaining
     * days come from endTime in epoch milliseconds instead of act_time.
     */
    public void updateActivatedStateWithTime(int type, long startTime, long endTime) {
        if (boiler != null) {
            if (boiler.getAct_status() == 165) { // 试用期
                if (type == 1) {
                    if (endTime >= System.currentTimeMillis()) {
                        // Whole days left, truncated: with 36 hours to go this gives 1, and with
                        // 10 hours it gives 0, which shows the last-day text. An endTime already
                        // past shows trial finished instead.
                        int days = (int) ((endTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
                        if (days > 0) {
                            activatedStateText.setText(getString(R.string.settings_boiler_activated_state_trail, days));
                        } else {
                            activatedStateText.setText(R.string.settings_boiler_activated_state_trail_last_day);
                        }

                    } else {
                        activatedStateText.setText(R.string.settings_boiler_activated_state_trail_finished);
                    }
                } else {
                    // 展示剩余的时间
                    if (boiler.getAct_time() > 0) {
                        int days = ((int) boiler.getAct_time() / 24);
                        if (days > 0) {
                            activatedStateText.setText(getString(R.string.settings_boiler_activated_state_trail, days));
                        } else {
                            activatedStateText.setText(R.string.settings_boiler_activated_state_trail_last_day);
                        }

                    } else {
                        activatedStateText.setText(R.string.settings_boiler_activated_state_trail_finished);
                    }
                }

            } else if (boiler.getAct_status() == 170) { // 已经正式激活了
                activatedStateText.setText(R.string.settings_boiler_activated_state_activated);

            } else if (boiler.getAct_status() == 85) { // 未激活
                //根据试用期剩余时间显示
                if (boiler != null && boiler.getTrailDays() > 0) {
                    activatedStateText.setText(getString(R.string.settings_boiler_activated_state_unactivated_trail, boiler.getTrailDays()));
                } else {
                    if (boiler != null && boiler.getTrailDays() == 0) {
                        activatedStateText.setText(R.string.settings_boiler_activated_state_unactivate_last_day);
                    } else {
                        activatedStateText.setText(R.string.settings_boiler_activated_state_unactivated);
                    }
                }

            }
        }
    }

    /**
     * Depends on df, which onCreate builds before onResume can first call this.
     */
    private String formatPressure(float f) {
        return df.format(f);
    }

    /**
     * Handles a bus event that lists changed property ids; a null or empty list does nothing. Each
     * id in the switch re-reads just its own field from the held boiler into one view, and ids
     * outside the switch are only logged.
     */
    private void onBoilerDataReceived(BoilerEvent boilerEvent) {
        List<Integer> propertyIds = boilerEvent.getPropertyIds();
        if (propertyIds != null && propertyIds.size() > 0) {
            for (Integer propertyId : propertyIds) {
                Log.d(TAG, "收到boiler消息广播通知，属性ID：" + propertyId + ";属性名称：" + Properties.getPropertyName(propertyId));
                switch (propertyId) {
                    case 16388:
                        if (boiler != null) {
                            boilerIdText.setText((boiler.getBoiler_id() + "").replace("4", "A"));
                        }
                        break;
                    case 16402:
                        if (boiler != null) {
                            flameStatusText.setText(getString(boiler.isFlame_status() ?
                                    R.string.settings_boiler_flame_off :
                                    R.string.settings_boiler_flame_on));
                        }
                        break;
                    case 16391:
                        if (boiler != null) {
                            seasonCtrlText.setText(getString(boiler.isSeason_ctrl() ?
                                    R.string.settings_boiler_season_winter :
                                    R.string.settings_boiler_season_summer));
                        }

                        break;
                    case 16392:
                        if (boiler != null) {
                            heatingCtrlText.setText(getString(boiler.isHeating_ctrl() ?
                                    R.string.settings_boiler_heating_off :
                                    R.string.settings_boiler_heating_on));
                        }
                        break;
                    case 16421:
                        if (boiler != null) {
                            heatingTargetTempText.setText(boiler.getHeating_trg_temp() + "°C");
                        }
                        break;
                    case 16422:
                        if (boiler != null) {
                            heatingWaterTempText.setText(boiler.getHeating_water_temp() + "°C");
                        }
                        break;
                    case 16423:
                        if (boiler != null) {
                            heatingReturnTempText.setText(boiler.getHeating_return_water_temp() + "°C");
                        }
                        break;
                    case 16424:
                        if (boiler != null) {
                            dhwTargetTempText.setText(boiler.getDhw_trg_temp() + "°C");
                        }
                        break;
                    case 16425:
                        if (boiler != null) {
                            dhwWaterTempText.setText(boiler.getDhw_water_temp() + "°C");
                        }
                        break;
                    case 16426:
                        if (boiler != null) {
                            dhwReturnTempText.setText(boiler.getDhw_return_water_temp() + "°C");
                        }
                        break;
                    case 16436:
                        if (boiler != null) {
                            heatPumpOutdoorTempText.setText(boiler.getDhw_flow_start_freq() + "°C");
                        }
                        break;
                    case 16437:
                        if (boiler != null) {
                            energyTankTempText.setText(boiler.getDhw_flow_stop_freq() + "°C");
                        }
                        break;
                    case 16428:
                        if (boiler != null) {
                            waterPressureText.setText(formatPressure(boiler.getWater_pressure_value() / 10f));
                        }
                        break;

                }
            }
        }
    }

    private void observeWebSocketBusAction() {
        // Observed with this activity as lifecycle owner, so the subscription is tied to the
        // activity's lifecycle rather than removed by hand.
        LiveEventBus.get("boilerData", BoilerEvent.class).observe(this, this::onBoilerDataReceived);
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_boiler_para;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing homeId defaults to 0 and then matches only a home whose id is 0.
        int homeId = getIntent().getIntExtra("homeId", 0);
        List<Home> homeList = mainApplication.getUser().getHomeList();
        // Scans every home and passes over one with no gateway or no boilers; if several homes
        // match, the last one wins.
        for (Home home : homeList) {
            if (home.getId() == homeId) {
                if (home.getGateway() != null && home.getGateway().getBoilers() != null && home.getGateway().getBoilers().size() > 0) {
                    gateway = home.getGateway();
                    // Only the first boiler of the gateway is used, even when the gateway has
                    // several.
                    boiler = home.getGateway().getBoilers().get(0);
                }
            }
        }
        presenter = new ScheduleItemListener(this);
        df = new DecimalFormat("0.0");
        // Fixing '.' as the separator keeps pressure text like 1.5 instead of a locale's comma
        // form.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);

        // Views are bound before the query is sent and the bus is observed, so later callbacks
        // find them set.
        boilerIdText = findViewById(R.id.tvBoilerId);
        heatingTargetTempText = findViewById(R.id.tvTargetHeatingTemp);
        heatingWaterTempText = findViewById(R.id.tvCurrentHeatingTemp);
        heatingReturnTempText = findViewById(R.id.tvReturnHeatingTemp);
        dhwTargetTempText = findViewById(R.id.tvTrgDHWTemp);
        dhwWaterTempText = findViewById(R.id.tvCurrentDHWTemp);
        dhwReturnTempText = findViewById(R.id.tvReturnDHWTemp);
        waterPressureText = findViewById(R.id.tvWaterPressure);
        flameStatusText = findViewById(R.id.tvFlameStatus);
        heatingCtrlText = findViewById(R.id.tvHeatingCtrl);
        seasonCtrlText = findViewById(R.id.tvSeasonCtrl);
        heatPumpOutdoorTempText = findViewById(R.id.tvHeatPumpOutdoorTemp);
        energyTankTempText = findViewById(R.id.tvEnergyTankTemp);
        heatPumpOutdoorItem = findViewById(R.id.itemHeatPumpOutdoorTemp);
        energyTankItem = findViewById(R.id.itemEnergyTankTemp);
        activatedStateItem = findViewById(R.id.itemActivatedState);
        activatedStateText = findViewById(R.id.tvActivatedState);


        // Queries with the current user's id, taken from the MainApplication singleton, and the
        // gateway and boiler chosen by the loop above.
        presenter.queryBoilerInfo(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), boiler.getBoiler_id());
        observeWebSocketBusAction();
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true
                , false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_running_para));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                // The back icon only closes this page; the middle and right handlers do nothing.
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the held boiler each time the page becomes visible, including the first
        // time, right after onCreate.
        refreshBoilerViews();
    }

}
