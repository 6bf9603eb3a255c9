/*
 * Shows one thermostat of one home and lets the user change its work mode, target temperature,
 * room mark, temperature-control switch and name, or unpair it. onCreate finds the home by the
 * "homeId" extra and the thermostat by its position "thermostatIndex" in that home's gateway list,
 * then wires each row and popup to a handler; onResume redraws every value through
 * refreshThermostatInfo. Each edit first writes the new value into the thermostat object and onto
 * the screen, then sends it through ThermostatController, and the public on…Error methods all pass
 * failures to errorPost. Two LiveEventBus channels keep the screen live: "thermostatData" redraws
 * single properties of this thermostat, and "removeThermostats" closes the screen when this
 * thermostat's id is listed.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.ciaowarm.widget.markChooser.MarkAdapter;
import com.calvetor.ciaowarm.widget.markChooser.ThermostatMarks;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Properties;
import com.calvetor.model.Thermostat;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

import v4.BoilerEvent;

import w4.ThermostatController;

import y4.PopupHelper;
import y4.DisplayUtils;

/**
 * The handlers below all read the shared fields home, gateway, thermostat and controller, so they
 * depend on the lookups done once in onCreate.
 */
public class ThermostatInfoActivity extends MyAppCompatActivity {

    /**
     * Whole rows of the layout, used only to show or hide a row; the TextViews further down sit
     * inside these rows and carry the values.
     */
    private View trgRoomTempItem;
    private View currentRoomTempItem;
    private View indexItem;
    private View signalStrengthItem;
    private View roomNameItem;
    private View roomMarkItem;
    private View workModeItem;
    private View batteryItem;

    private ImageView onlineStatusImage;

    private TextView thermostatIdText;
    private TextView onlineStatusText;
    private TextView signalStrengthText;
    private TextView indexText;
    private TextView currentRoomTempText;
    private TextView trgRoomTempText;
    private TextView workModeText;
    private TextView batteryText;
    private Button unpairButton;
    private TextView roomNameText;

    private ImageView markImage;

    private SwitchView tempCtrlSwitch;

    /**
     * Taken straight from the user's home list in onCreate; the setters called in this class
     * (setWork_mode, setMark, setTempCtrlEnable, setModeTargetTemp) change these objects before
     * the matching controller request is sent.
     */
    private Home home;
    private Gateway gateway;
    private com.calvetor.model.Thermostat thermostat;

    /**
     * Created only when a home with the requested id was found; the thermostat passed to it may
     * still be null.
     */
    private ThermostatController controller;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_thermostat_info;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // A missing extra falls back to 0, which for thermostatIndex means the first thermostat of
        // the gateway.
        int homeId = i.getIntExtra("homeId", 0);
        int thermostatIndex = i.getIntExtra("thermostatIndex", 0);

        // Linear search by home id; the break below stops at the first matching home even when its
        // thermostat could not be taken.
        for (Home h : mainApplication.getUser().getHomeList()) {
            if (h.getId() != homeId) {
                continue;
            }
            home = h;
            gateway = h.getGateway();
            if (h.getGateway() != null) {
                // Bounds check on the list position: with 3 thermostats, index 2 is taken, while
                // index 3 fails 3 > 3 and leaves thermostat null.
                if (h.getGateway().getThermostats() != null &&
                        h.getGateway().getThermostats().size() > thermostatIndex) {
                    thermostat = h.getGateway().getThermostats().get(thermostatIndex);
                }
            }
            break;
        }

        if (home != null) {
            controller = new ThermostatController(this, home.getGateway(), thermostat);
        }

        trgRoomTempItem = findViewById(R.id.itemTrgRoomTemp);
        currentRoomTempItem = findViewById(R.id.itemCurrentRoomTemp);
        indexItem = findViewById(R.id.itemIndex);
        signalStrengthItem = findViewById(R.id.itemSignalStrength);
        roomNameItem = findViewById(R.id.itemRoomName);
        roomMarkItem = findViewById(R.id.itemRoomMark);
        workModeItem = findViewById(R.id.itemWorkMode);
        batteryItem = findViewById(R.id.itemBattery);

        thermostatIdText = findViewById(R.id.tvThermostatId);
        onlineStatusText = findViewById(R.id.tvOnlineStatus);
        signalStrengthText = findViewById(R.id.tvSignalStrength);
        indexText = findViewById(R.id.tvIndex);
        markImage = findViewById(R.id.ivMark);
        currentRoomTempText = findViewById(R.id.tvCrtRoomTemp);
        trgRoomTempText = findViewById(R.id.tvTrgRoomTemp);
        workModeText = findViewById(R.id.tvWorkMode);
        batteryText = findViewById(R.id.tvBattery);
        unpairButton = findViewById(R.id.btUnpair);
        onlineStatusImage = findViewById(R.id.ivOnlineStatus);
        roomNameText = findViewById(R.id.tvRoomName);
        tempCtrlSwitch = findViewById(R.id.svTempCtrl);

        // Unpairing never goes out directly; it always passes through the confirmation dialog
        // first.
        unpairButton.setOnClickListener(v -> {
            confirmUnpair();
        });

        // Opens the name editor with the gateway id, thermostat id and the current name; the
        // editor does the actual renaming.
        roomNameItem.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, EditThermostatNameActivity.class);
            intent.putExtra("gatewayId", gateway.getGateway_id());
            intent.putExtra("thermostatId", thermostat.getThermostat_id());
            // The self flag (sub index SUB_INDEX_SELF) is passed along so the edit screen gets the
            // name in the form DisplayUtils prepares for that case.
            intent.putExtra("name", DisplayUtils.getEditName(thermostat.getName(), thermostat.getSub_index() == Thermostat.SUB_INDEX_SELF));
            startActivity(intent);
        });

        roomMarkItem.setOnClickListener(v -> {
            onRoomMarkClicked(v);
        });

        trgRoomTempItem.setOnClickListener(v -> {
            onTempClicked(v);
        });

        workModeItem.setOnClickListener(v -> {
            onModeClicked(v);
        });

        // Both directions follow the same order: the local model flag is set first, then the
        // request carries the user id, gateway id, thermostat id and the new state.
        tempCtrlSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView switchView) {
                thermostat.setTempCtrlEnable(true);
                controller.setTempCtrlEnable(mainApplication.getUser().getId(), gateway.getGateway_id(), thermostat.getThermostat_id(), true);
            }

            @Override
            public void onClosed(SwitchView switchView) {
                thermostat.setTempCtrlEnable(false);
                controller.setTempCtrlEnable(mainApplication.getUser().getId(), gateway.getGateway_id(), thermostat.getThermostat_id(), false);
            }
        });

        // Registered with this activity as the lifecycle owner, so events are delivered only while
        // the screen is alive.
        observeWebSocketBusAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the thermostat object on every resume, so values changed while another
        // screen was on top, such as the name editor, are picked up here.
        refreshThermostatInfo();
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        // The back icon on the left pairs with onLeftClick below, which closes the screen; the
        // middle and right clicks do nothing.
        myToolBar.setLeftIcon(R.drawable.icon_back);
        updateToolbarTitle();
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

    private void refreshThermostatInfo(){
        // With no thermostat found, nothing is filled in and the layout keeps its default texts.
        if (thermostat != null) {
            // Sub index SUB_INDEX_SELF shows the self label and hides unpair, signal strength and
            // battery. Any other sub index is shown one-based.
            if(thermostat.getSub_index() == Thermostat.SUB_INDEX_SELF){
                indexText.setText(R.string.settings_thermostat_self);
                unpairButton.setVisibility(View.GONE);
                signalStrengthItem.setVisibility(View.GONE);
                batteryItem.setVisibility(View.GONE);
            }else {
                indexText.setText("" + (thermostat.getSub_index() + 1));
            }

            // Room temperature is stored in tenths of a degree: 215 becomes 21.5. The float cast
            // before the division keeps the decimal, where integer division would give 21.
            currentRoomTempText.setText("" + (float) thermostat.getRoom_temp() / 10);
            // The target is a whole number of degrees, the same unit the temperature picker
            // offers.
            trgRoomTempText.setText("" + thermostat.getTrg_temp());

            thermostatIdText.setText("" + thermostat.getThermostat_id());

            showWorkMode(thermostat.getWork_mode());
            // Shown as online only when both the gateway and the thermostat are online. This call
            // comes after the SUB_INDEX_SELF hiding above, and its online branch re-checks it so it
            // does not show those items again.
            updateOnlineState(gateway.isOnline() && thermostat.isOnline());

            // Without RF data the signal text is left as it was.
            if (thermostat.getRf() != null) {
                signalStrengthText.setText("" + thermostat.getRf().getSignal_strength());
            }

            if(thermostat.getThermostat_id() != 0 && thermostat.getThermostat_id() != -1){
                thermostatIdText.setText("" + thermostat.getThermostat_id());
            }

            // An empty name leaves the previous text in place; otherwise DisplayUtils builds the
            // shown name from the id, the name and the self flag.
            if(!TextUtils.isEmpty(thermostat.getName())){
                roomNameText.setText(DisplayUtils.getThermostatName(thermostat.getThermostat_id(), thermostat.getName(), thermostat.getSub_index() == Thermostat.SUB_INDEX_SELF));
            }

            showMarkIcon(thermostat.getMark());

            // A battery status of 0 leaves the battery text unchanged; any other value is shown as
            // getBatteryPercent followed by "%".
            if(thermostat.getBattery_status() != 0){
                batteryText.setText(thermostat.getBatteryPercent() + "%");
            }

            tempCtrlSwitch.setOpened(thermostat.isTempCtrlEnable());
        }
    }

    /**
     * The title shows the thermostat name in front of the info string only when a mark is set;
     * with mark 0 it is just the info string.
     */
    private void updateToolbarTitle() {
        if (thermostat.getMark() != 0) {
            myToolBar.setMiddleText(DisplayUtils.getThermostatName(thermostat.getThermostat_id(),
                    thermostat.getName(), thermostat.getSub_index() == Thermostat.SUB_INDEX_SELF)
                    + getResources().getString(R.string.settings_thermostat_info));
        } else {
            myToolBar.setMiddleText(getResources().getString(R.string.settings_thermostat_info));
        }
    }

    /**
     * Only the OK button sends the unpair request; cancel closes the dialog without doing
     * anything, and on success onUnpairSuccess below shows a toast and closes the screen.
     */
    private void confirmUnpair() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_boiler_remove_device))
                .setMessage(getString(R.string.settings_thermostat_remove_sec_confirm))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        controller.unpairThermostat(MainApplication.getInstance().getUser().getId(),
                                home.getGateway().getGateway_id(), thermostat.getThermostat_id());
                    }

                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Mode codes are 0, 1 and 2, the same values the mode popup sends; any other code leaves the
     * mode text unchanged.
     */
    private void showWorkMode(int mode) {
        switch (mode) {
            case 0:
                // 离家
                workModeText.setText(R.string.heating_mode_leave);
                break;

            case 1:
                // 在家
                workModeText.setText(R.string.heating_mode_home);
                break;

            case 2:
                // 睡眠
                workModeText.setText(R.string.heating_mode_sleep);
                break;
        }
        // The target is re-read after every mode display, so a mode change also redraws the target
        // shown.
        trgRoomTempText.setText("" + thermostat.getTrg_temp());
    }

    /**
     * Offline hides every live-value item. Online shows them again, except signal and battery for
     * sub index SUB_INDEX_SELF.
     */
    private void updateOnlineState(boolean isOnline) {
        if (isOnline) {
            onlineStatusText.setText(R.string.settings_thermostat_online);
            onlineStatusImage.setImageResource(R.drawable.icon_online);
            trgRoomTempItem.setVisibility(View.VISIBLE);
            currentRoomTempItem.setVisibility(View.VISIBLE);
            workModeItem.setVisibility(View.VISIBLE);
            if(thermostat.getSub_index() != Thermostat.SUB_INDEX_SELF) {
                signalStrengthItem.setVisibility(View.VISIBLE);
                batteryItem.setVisibility(View.VISIBLE);
            }
        } else {
            onlineStatusText.setText(R.string.settings_thermostat_offline);
            onlineStatusImage.setImageResource(R.drawable.icon_offline);
            signalStrengthItem.setVisibility(View.GONE);
            trgRoomTempItem.setVisibility(View.GONE);
            currentRoomTempItem.setVisibility(View.GONE);
            workModeItem.setVisibility(View.GONE);
            batteryItem.setVisibility(View.GONE);
        }
    }

    /**
     * Whole degrees 5 to 35 inclusive, 31 entries, so position p holds 5 + p; the picker code
     * below relies on this layout, and a null result hides the picker.
     */
    private List<Integer> buildTempList() {
        List<Integer> tempList = null;

        try {
            tempList = new ArrayList<>();
            for (int i = 5; i <= 35; i++) {
                tempList.add(i);
            }
        } catch (Exception e) {
            tempList = null;
        }
        return tempList;
    }

    /**
     * The error callbacks all hand the code and its flag to errorPost; the matching success
     * callbacks do nothing because model and screen were already updated before the request went
     * out.
     */
    public void onSetMarkError(int err, boolean isList) {
        errorPost(err, isList);
    }

    public void onSetMarkSuccess() {

    }

    public void onSetTempCtrlError(int err, boolean isList) {
        errorPost(err, isList);
    }

    public void onSetTempCtrlSuccess() {

    }

    public void onSetTargetTempError(int err, boolean isList) {
        errorPost(err, isList);
    }

    public void onSetTargetTempSuccess() {

    }

    public void onSetWorkModeError(int err, boolean isList) {
        errorPost(err, isList);
    }

    public void onSetWorkModeSuccess() {

    }

    public void onUnpairError(int err, boolean isList) {
        errorPost(err, isList);
    }

    /**
     * The toast uses the application context so it still shows after finish closes this screen.
     */
    public void onUnpairSuccess() {
        Toast.makeText(getApplicationContext(), R.string.settings_thermostat_unpair_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The event carries only the device id and the changed property ids; each case re-reads the
     * value from the local thermostat object. Events for other thermostats, or with no property
     * ids, are ignored.
     */
    private void onThermostatDataChanged(BoilerEvent event){
            List<Integer> propertyIds = event.getPropertyIds();
            if(propertyIds != null && propertyIds.size() > 0){
                int thermostatId = event.getDeviceId();
                if(thermostat != null && thermostatId == thermostat.getThermostat_id()){
                    for(int propertyId:propertyIds){
                        Log.d(TAG,"收到ID:"+thermostatId+"温控器消息广播通知，属性ID："+propertyId
                                +";属性名称："+ Properties.getPropertyName(propertyId));
                        switch (propertyId){
                            case Properties.THERMOSTAT_CRT_TEMP:
                                currentRoomTempText.setText("" + (float) thermostat.getRoom_temp() / 10);
                                break;

                            case Properties.THERMOSTAT_TRG_TEMP:
                                trgRoomTempText.setText("" + thermostat.getTrg_temp());
                                break;

                            case Properties.THERMOSTAT_WORK_MODE:
                                showWorkMode(thermostat.getWork_mode());
                                break;

                            // Recomputed from both flags, as in refreshThermostatInfo, so an
                            // online thermostat behind an offline gateway still shows as offline.
                            case Properties.THERMOSTAT_ONLINE:
                                updateOnlineState(gateway.isOnline() && thermostat.isOnline());
                                break;

                            case Properties.THERMOSTAT_RF_SIGNAL_STRENGTH:
                               if (thermostat.getRf() != null) {
                                    signalStrengthText.setText("" + thermostat.getRf().getSignal_strength());
                               }
                               break;

                            case Properties.THERMOSTAT_NAME:
                                if(!TextUtils.isEmpty(thermostat.getName())){
                                    roomNameText.setText(thermostat.getName());
                                }
                                break;

                            // A mark of 0 is ignored here, so the icon already shown stays.
                            case Properties.THERMOSTAT_MARK:
                                if(thermostat.getMark() != 0){
                                    showMarkIcon(thermostat.getMark());
                                }
                                break;

                            case Properties.THERMOSTAT_BATTERY_STATUS:
                                if(thermostat.getBattery_status() != 0){
                                    batteryText.setText(thermostat.getBatteryPercent() + "%");
                                }
                                break;

                            case Properties.THERMOSTAT_TEMP_CTRL_ENABLE:
                                tempCtrlSwitch.setOpened(thermostat.isTempCtrlEnable());
                                break;
                        }
                    }
                }
            }
    }

    /**
     * Both channels use BoilerEvent; on "removeThermostats" the list from getPropertyIds holds the
     * removed thermostat ids, not property ids.
     */
    private void observeWebSocketBusAction() {
        LiveEventBus
                .get("thermostatData", BoilerEvent.class)
                .observe(this, event -> {
                    onThermostatDataChanged(event);
                });

        LiveEventBus
                .get("removeThermostats", BoilerEvent.class)
                .observe(this, event -> {
                    onThermostatRemoved(event);
                });
    }

    private void onRoomMarkClicked(View v) {
        showMarkPopup();
    }

    private void onTempClicked(View v) {
        showTempPopup();
    }

    private void onModeClicked(View v) {
        showModePopup();
    }

    /**
     * Closes the screen as soon as this thermostat's id appears among the removed ids; the
     * remaining ids are not checked.
     */
    private void onThermostatRemoved(BoilerEvent event) {
            List<Integer> thermostatIds = event.getPropertyIds();
            if (thermostatIds != null && thermostatIds.size() > 0) {
                for(int id:thermostatIds){
                    if(thermostat != null && id == thermostat.getThermostat_id()){
                        finish();
                        break;
                    }
                }
            }
    }

    /**
     * All three popups follow the same steps: inflate, full width and content height, focusable,
     * shade on, show at the bottom of vShade, and turn the shade off in the dismiss listener, so
     * any way of closing the popup removes the shade.
     */
    private void showModePopup() {
        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_mode_all, null);

        final PopupWindow popWindow = new PopupWindow(view,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);

        PopupHelper.prepare(this);
        setShade(true);

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // 设置popWindow弹出窗体的位置
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        // Set after showAtLocation; that is enough because it only runs when the window is later
        // dismissed.
        popWindow.setOnDismissListener(() -> onModePopupDismissed());

        TextView tvSleep = view.findViewById(R.id.tvSleepMode);
        TextView tvLeave = view.findViewById(R.id.tvLeaveMode);
        TextView tvHome = view.findViewById(R.id.tvHomeMode);
        TextView tvCancel = view.findViewById(R.id.tvCancel);

        tvSleep.setOnClickListener(v -> onSleepModeSelected(popWindow, v));
        tvLeave.setOnClickListener(v -> onLeaveModeSelected(popWindow, v));
        tvHome.setOnClickListener(v -> onHomeModeSelected(popWindow, v));
        tvCancel.setOnClickListener(v -> onModeCancel(popWindow, v));
    }

    private void onModePopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * Only dismisses; the shade is removed by the dismiss listener, which is why this can be
     * static.
     */
    private static void onModeCancel(PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    /**
     * Mode 1: the model and the mode text change first, then the request is sent and the popup
     * closes; the leave (0) and sleep (2) handlers below do the same with their own code.
     */
    private void onHomeModeSelected(PopupWindow popWindow, View v) {
        thermostat.setWork_mode(1);
        showWorkMode(1);
        controller.setWorkMode(
                MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(),
                thermostat.getThermostat_id(),
                1);
        popWindow.dismiss();
    }

    private void onLeaveModeSelected(PopupWindow popWindow, View v) {
        thermostat.setWork_mode(0);
        showWorkMode(0);
        controller.setWorkMode(
                MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(),
                thermostat.getThermostat_id(),
                0);
        popWindow.dismiss();
    }

    /**
     * 睡眠
     */
    private void onSleepModeSelected(PopupWindow popWindow, View v) {
        thermostat.setWork_mode(2);
        showWorkMode(2);
        controller.setWorkMode(
                MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(),
                thermostat.getThermostat_id(),
                2);
        popWindow.dismiss();
    }

    /**
     * The picker lists whole degrees from buildTempList and starts on the thermostat's current
     * target.
     */
    private void showTempPopup() {

        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_thermostat_temp, null);

        final PopupWindow popWindow = new PopupWindow(view,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);

        PopupHelper.prepare(this);
        setShade(true);

        WheelPicker wpInteger = view.findViewById(R.id.wpTempInteger);

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvOK = view.findViewById(R.id.tvOK);

        List<Integer> tempList = buildTempList();
        if (tempList != null) {
            wpInteger.setVisibility(View.VISIBLE);
            wpInteger.setData(tempList);
            // The position is the target minus the first entry, clamped to the list: target 22
            // gives 17, target 3 gives -2 and becomes 0 (5 degrees), target 40 gives 35 and
            // becomes 30 (35 degrees).
            int dif = thermostat.getTrg_temp() - tempList.get(0);
            if (dif < 0) {
                dif = 0;
            }
            if (dif > tempList.size() - 1) {
                dif = tempList.size() - 1;
            }
            wpInteger.setSelectedItemPosition(dif);
        } else {
            wpInteger.setVisibility(View.INVISIBLE);
        }

        tvCancel.setOnClickListener(v -> onTempCancel(popWindow, v));
        // The list is captured here, so the OK handler maps the picker position back through the
        // same list.
        tvOK.setOnClickListener(v -> onTempChosen(tempList, wpInteger, popWindow, v));

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // 设置popWindow弹出窗体的位置
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        popWindow.setOnDismissListener(() -> onTempPopupDismissed());
    }

    private void onTempPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private static void onTempCancel(PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    /**
     * The value is read by the picker position: position 17 yields 22. It is stored as the target
     * of the current work mode and sent together with that mode; with a null list nothing is sent
     * and the popup just closes.
     */
    private void onTempChosen(List<Integer> tempList, WheelPicker wpInteger, PopupWindow popWindow, View v) {
        if (tempList != null) {
            int integer = tempList.get(wpInteger.getCurrentItemPosition());
            trgRoomTempText.setText("" + integer);

            thermostat.setModeTargetTemp(thermostat.getWork_mode(), integer);

            controller.setTargetTemp(
                    MainApplication.getInstance().getUser().getId(), home.getGateway().getGateway_id(),
                    thermostat.getThermostat_id(),
                    thermostat.getWork_mode(), integer);
        }
        popWindow.dismiss();
    }

    /**
     * Builds the mark chooser only when a thermostat exists; each entry pairs a mark code with a
     * grey and a coloured icon.
     */
    private void showMarkPopup() {
        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_thermostat_mark, null);

        ThermostatMarks thermostatMarks = view.findViewById(R.id.thermostatMarks);
        if (thermostat != null) {
            List<MarkAdapter.MarkItem> items = new ArrayList<>();
            // The codes offered are 0, 1, 2, 4 to 11 and 13; 3 and 12 are not in the list.
            items.add(new MarkAdapter.MarkItem(0, R.drawable.icon_room_grey, R.drawable.icon_room, false));
            items.add(new MarkAdapter.MarkItem(1, R.drawable.icon_bedroom_grey, R.drawable.icon_bedroom, false));
            items.add(new MarkAdapter.MarkItem(2, R.drawable.icon_master_bedroom_grey, R.drawable.icon_master_bedroom, false));
            items.add(new MarkAdapter.MarkItem(4, R.drawable.icon_baby_room_grey, R.drawable.icon_baby_room, false));
            items.add(new MarkAdapter.MarkItem(5, R.drawable.icon_elder_room_grey, R.drawable.icon_elder_room, false));
            items.add(new MarkAdapter.MarkItem(6, R.drawable.icon_nanny_room_grey, R.drawable.icon_nanny_room, false));
            items.add(new MarkAdapter.MarkItem(7, R.drawable.icon_study_room_grey, R.drawable.icon_study_room, false));
            items.add(new MarkAdapter.MarkItem(8, R.drawable.icon_living_room_grey, R.drawable.icon_living_room, false));
            items.add(new MarkAdapter.MarkItem(9, R.drawable.icon_dining_room_grey, R.drawable.icon_dining_room, false));
            items.add(new MarkAdapter.MarkItem(10, R.drawable.icon_toilet_grey, R.drawable.icon_toilet, false));
            items.add(new MarkAdapter.MarkItem(11, R.drawable.icon_master_toilet_grey, R.drawable.icon_master_toilet, false));
            items.add(new MarkAdapter.MarkItem(13, R.drawable.icon_kitchen_grey, R.drawable.icon_kitchen, false));
            thermostatMarks.setNameItemList(items);
            thermostatMarks.setChosenMark(thermostat.getMark());
        }

        final PopupWindow popWindow = new PopupWindow(
                view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);

        PopupHelper.prepare(this);
        setShade(true);

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // 设置popWindow弹出窗体的位置
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);

        popWindow.setOnDismissListener(() -> onMarkPopupDismissed());

        thermostatMarks.setChosenMark(thermostat.getMark());

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvOK = view.findViewById(R.id.tvOK);

        tvCancel.setOnClickListener(v -> onMarkCancel(popWindow, v));

        tvOK.setOnClickListener(v -> onMarkChosen(thermostatMarks, popWindow, v));
    }

    private void onMarkPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private static void onMarkCancel(PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    /**
     * The chosen mark is shown, stored in the model and then sent, in that order, before the popup
     * closes.
     */
    private void onMarkChosen(ThermostatMarks thermostatMarks, PopupWindow popWindow, View v) {
        int mark = thermostatMarks.getChosenMark();
        showMarkIcon(mark);
        thermostat.setMark(mark);
        controller.setMark(MainApplication.getInstance().getUser().getId(),
                home.getGateway().getGateway_id(),
                thermostat.getThermostat_id(), mark);
        popWindow.dismiss();
    }

    private void showMarkIcon(int mark) {
        // The icon comes from DisplayUtils by mark code, so a mark change from any source goes
        // through this one method.
        markImage.setImageResource(DisplayUtils.getMarkIcon(mark, 0));
    }
}
