/*
 * Shows and edits the advanced settings of one home's gateway and its thermostat: holiday mode,
 * sensor calibration, hysteresis thresholds, schedule work mode, AI control, kt index, building
 * insulation, topping, unbind and clear. onCreate finds the home for the "homeId" extra in the
 * user's in-memory home list, picks a thermostat, builds the DeviceApi and wires listeners.
 * refreshUi, run on every resume, fills texts from that shared model and hides rows by project id
 * and software version. Each edit opens a bottom PopupWindow over a shade, updates the text at
 * once and sends the value through DeviceApi. LiveEventBus gateway and thermostat events then
 * refresh single fields, and hysOn/hysOff carry the current thresholds between refreshUi, the
 * hysteresis popup and those events.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.loginRegister.ScanQRCodeActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Properties;
import com.calvetor.model.Thermostat;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import v4.BoilerEvent;

import w4.DeviceApi;

import y4.KtValueHolder;
import y4.PopupHelper;

/**
 * Extends MyAppCompatActivity, which supplies the mainApplication, myToolBar, TAG, setShade and
 * errorPost members used below.
 */
public class AdvanceSettingsActivity extends MyAppCompatActivity {

    private View holidayModeItem;
    private View tempCalibrationItem;
    private View hysItem;
    private View schWorkModeItem;
    private View aiCtrlItem;
    private View ktItem;
    private View biItem;
    private View topItem;
    private View calibrationExplainIcon;
    private View hysExplainIcon;
    private View schWorkModeExplainIcon;
    private View shadeView;
    private TextView holidayStatusText;
    private TextView calibrationTempText;
    private TextView onTempText;
    private TextView offTempText;
    private TextView schWorkModeText;
    private SwitchView aiCtrlSwitch;
    private TextView ktValueText;
    private TextView biText;
    private SwitchView topSwitch;
    private Button unbindButton;
    private Button clearButton;
    /**
     * Set only while the hysteresis popup is built. onWheelPicker holds the list from
     * buildOffTempOptions (-3.0 to 0.0) and its choice becomes hysOn. offWheelPicker holds
     * buildOnTempOptions (0.0 to 3.0) and its choice becomes hysOff.
     */
    private WheelPicker onWheelPicker;
    private WheelPicker offWheelPicker;
    /**
     * Formats every temperature shown here and parses picker strings back to floats, so formatting
     * and parsing must keep the same symbols.
     */
    private DecimalFormat tempFormat;

    /**
     * Built after the home lookup, so it receives the matched home, or null when no home has the
     * requested id.
     */
    DeviceApi api;
    private Home home;
    private Gateway gateway;
    /**
     * Stays null when the gateway has no thermostats, or when several exist and none has
     * SUB_INDEX_SELF. Thermostat-dependent code checks for this case.
     */
    private Thermostat thermostat;
    /**
     * Current turn-on and turn-off thresholds. refreshUi, confirmHysSelection and thermostat
     * events write them, and the wheel preselection reads them.
     */
    private float hysOn;
    private float hysOff;

    /**
     * Refreshing on every resume picks up changes made to the shared model while the screen was
     * hidden, for example after returning from HolidayModeActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_advance_settings;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        holidayModeItem = findViewById(R.id.itemHolidayMode);
        tempCalibrationItem = findViewById(R.id.itemTempCalibration);
        hysItem = findViewById(R.id.itemHys);
        schWorkModeItem = findViewById(R.id.itemSchWorkMode);
        aiCtrlItem = findViewById(R.id.itemAICtrl);
        ktItem = findViewById(R.id.itemKt);
        biItem = findViewById(R.id.itemBI);
        topItem = findViewById(R.id.itemTop);
        aiCtrlSwitch = findViewById(R.id.svAICtrl);
        topSwitch = findViewById(R.id.svTop);
        ktValueText = findViewById(R.id.tvKtValue);
        biText = findViewById(R.id.tvBI);
        holidayStatusText = findViewById(R.id.tvHolidayStatus);
        unbindButton = findViewById(R.id.btUnbindDevice);
        clearButton = findViewById(R.id.btClear);
        calibrationExplainIcon = findViewById(R.id.ivCalibrationExplain);
        hysExplainIcon = findViewById(R.id.ivHysExplain);
        schWorkModeExplainIcon = findViewById(R.id.ivSchWorkModeExplain);
        calibrationTempText = findViewById(R.id.tvCalibrationTemp);
        onTempText = findViewById(R.id.tvOnTemp);
        offTempText = findViewById(R.id.tvOffTemp);
        schWorkModeText = findViewById(R.id.tvSchWorkMode);
        shadeView = findViewById(R.id.vShade);

        // 手动设置tempFormat使用 "." 作为小数点标点符号
        tempFormat = new DecimalFormat("0.0");
        // new DecimalFormatSymbols() takes the default locale, and only the separator is
        // overridden. -0.6f therefore always renders as "-0.6", and tempFormat.parse reads such
        // strings back.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        tempFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        // A missing extra gives 0. If no home matches, home, gateway and thermostat all stay null.
        // The loop does not stop at a match, so a later home with the same id would replace an
        // earlier one.
        int homeId = getIntent().getIntExtra("homeId", 0);
        for(Home home:mainApplication.getUser().getHomeList()){
            // 获取到内存中的home
            if (home.getId() == homeId){
                this.home = home;
                gateway = home.getGateway();
                // 获取温控器信息
                if (gateway != null && gateway.getThermostats() != null && gateway.getThermostats().size() > 0){
                    // 一个网关只配了一个温控器，直接使用这个温控器
                    if(gateway.getThermostats().size() == 1){
                        // A lone thermostat is used whatever its sub_index is.
                        thermostat = gateway.getThermostats().get(0);
                    }else{      // 多个温控器
                        // With several thermostats, the last one with sub_index SUB_INDEX_SELF
                        // wins. If none has it, thermostat stays null and refreshUi skips every
                        // thermostat field.
                        for (Thermostat thermostat:gateway.getThermostats()){
                            // 取sub_index为99的温控器
                            if (thermostat.getSub_index() == Thermostat.SUB_INDEX_SELF){
                                this.thermostat = thermostat;
                            }
                        }
                    }
                }
            }
        }

        // api must be created after the loop so that it receives the home that was found.
        api = new DeviceApi(this, home);

        holidayModeItem.setOnClickListener(v -> openHolidayMode(homeId, v));
        tempCalibrationItem.setOnClickListener(v -> showCalibrationPopup());
        hysItem.setOnClickListener(this::onHysClick);

        schWorkModeItem.setOnClickListener(this::onSchWorkModeClick);

        aiCtrlSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                // Below software version 54 the switch still toggles, but no request is sent and
                // the kt and BI rows keep their visibility.
                if (gateway.getSoftware_ver() >= 54){
                    api.setAiCtrl(mainApplication.getUser().getId(), gateway.getGateway_id(),true);
                    ktItem.setVisibility(View.GONE);
                    biItem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClosed(SwitchView view) {
                if (gateway.getSoftware_ver() >= 54){
                    api.setAiCtrl(mainApplication.getUser().getId(), gateway.getGateway_id(),false);
                    biItem.setVisibility(View.VISIBLE);
                    ktItem.setVisibility(View.VISIBLE);
                }
            }
        });
        // Toggling the switch changes is_topping right away. setTopping reverts it if the request
        // fails.
        topSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                setTopping(true);
            }

            @Override
            public void onClosed(SwitchView view) {
                setTopping(false);
            }
        });

        ktItem.setOnClickListener(this::onKtClick);
        biItem.setOnClickListener(this::onBiClick);

        unbindButton.setOnClickListener(this::onUnbindClick);
        unbindButton.setOnLongClickListener(this::onUnbindLongClick);
        clearButton.setOnClickListener(this::onClearClick);

        hysExplainIcon.setOnClickListener(this::onHysExplainClick);
        calibrationExplainIcon.setOnClickListener(this::showCalibrationExplain);
        schWorkModeExplainIcon.setOnClickListener(this::showSchWorkModeExplain);

        // Registered last, when every view and field is ready. The observers are bound to this
        // activity's lifecycle.
        observeWebSocketBusAction();
    }

    private void onHysExplainClick(View view) {
        showHysExplain();
    }

    /**
     * Shows the AI control row only for project 9 with software 54 or newer, sets the switch from
     * isAi_ctrl and shows kt and BI only while AI control is off. Returning false leaves the long
     * press unconsumed, so on touch release the normal click handler can still run and open the
     * unbind dialog.
     */
    private boolean onUnbindLongClick(View v) {
        if (gateway != null && gateway.getProject_id() == 9 && gateway.getSoftware_ver() >= 54){
            aiCtrlItem.setVisibility(View.VISIBLE);
            if(gateway.isAi_ctrl()){
                aiCtrlSwitch.setOpened(true);
                ktItem.setVisibility(View.GONE);
                biItem.setVisibility(View.GONE);
            }else{
                aiCtrlSwitch.setOpened(false);
                ktItem.setVisibility(View.VISIBLE);
                biItem.setVisibility(View.VISIBLE);
            }

        }
        return false;
    }

    /**
     * The topping row appears only when the user has more than one home. A null or single-entry
     * list hides it. The switch is on exactly when is_topping equals 1.
     */
    private void updateToppingSwitch() {
        List<Home> manageList = MainApplication.getInstance().getUser().getHomeList();
        if(manageList == null || manageList.size() <= 1){
            topItem.setVisibility(View.GONE);
            return;
        }

        topItem.setVisibility(View.VISIBLE);
        topSwitch.setOpened(home.getGateway().getIs_topping() == 1);
    }

    private void onClearClick(View view) {
        showClearConfirmDialog();
    }

    /**
     * Project 42 hides holiday, calibration, hysteresis and schedule rows. The clear button is
     * shown only while the gateway is online, and nothing here hides it again.
     */
    private void hideItemsForProject42() {
        if(gateway != null &&  gateway.getProject_id() == 42){
            holidayModeItem.setVisibility(View.GONE);
            tempCalibrationItem.setVisibility(View.GONE);
            hysItem.setVisibility(View.GONE);
            schWorkModeItem.setVisibility(View.GONE);

            if(gateway.isOnline()){
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideItemsForProject53() {
        if(gateway != null &&  gateway.getProject_id() == 53){
            holidayModeItem.setVisibility(View.GONE);
            schWorkModeItem.setVisibility(View.GONE);
        }
    }

    /**
     * With a null gateway nothing changes, and the rows keep the visibility the layout gives them.
     */
    private void hideAdvancedItems() {
        // Every branch hides the AI control, kt and BI rows. They therefore appear only after the
        // long press on unbind. Each refreshUi, including every resume, and each GATEWAY_AI_CTRL
        // gateway event hides them again.
        if (gateway != null){
            if(gateway.getProject_id() == 9){
                if(gateway.getSoftware_ver() < 54){
                    aiCtrlItem.setVisibility(View.GONE);
                    ktItem.setVisibility(View.GONE);
                    biItem.setVisibility(View.GONE);
                }else{
                    aiCtrlItem.setVisibility(View.GONE);
                    ktItem.setVisibility(View.GONE);
                    biItem.setVisibility(View.GONE);
                }
            }else{
                aiCtrlItem.setVisibility(View.GONE);
                ktItem.setVisibility(View.GONE);
                biItem.setVisibility(View.GONE);
            }
        }
    }

    private void showSchWorkModeExplain(View view) {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setMessage(getString(R.string.settings_advance_sch_work_mode_explain))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showHysExplain() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setMessage(getString(R.string.settings_advance_hys_explain))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Projects 42 and 53 get their own product name and every other project gets the default one.
     * The message string takes the name in three places.
     */
    private void showCalibrationExplain(View view) {
        String projectName = getString(R.string.public_project_name_ciaowarm_smart);
        if(gateway != null && gateway.getProject_id() == 42){
            projectName = getString(R.string.public_project_name_starlink);
        }else if(gateway != null && gateway.getProject_id() == 53){
            projectName = getString(R.string.public_project_name_xiaorong);
        }

        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setMessage(getString(R.string.settings_advance_calibration_explain, projectName, projectName, projectName))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Order matters: texts are filled first, then the visibility passes run, and the topping row
     * is settled last. No code here makes the calibration, hysteresis or schedule rows visible
     * again once they are hidden.
     */
    private void refreshUi() {
        // Project 42, or any software older than version 50, hides calibration, hysteresis and
        // schedule rows.
        if(gateway != null && (gateway.getProject_id() == 42|| gateway.getSoftware_ver() < 50)){
            tempCalibrationItem.setVisibility(View.GONE);
            hysItem.setVisibility(View.GONE);
            schWorkModeItem.setVisibility(View.GONE);
        }

        if (gateway != null && gateway.getHoliday() != null){
            holidayStatusText.setText(getString(home.getGateway().getHoliday().isEnable() ? R.string.public_turn_on : R.string.public_turn_off));
        }
        if (gateway != null && thermostat != null){
            calibrationTempText.setText(formatTemp(thermostat.getSensor_calibrate()));
            // Both thresholds at zero count as never set, so defaults are shown instead. The
            // defaults depend on the first boiler's radiator type and on project and software. For
            // example, RADIATOR_TYPE_FLOOR on project 61 gives -0.4 / 0.0, while any other
            // radiator type on project 9 gives -0.6 / 0.6.
            if (thermostat.getHys_on() == 0 && thermostat.getHys_off() == 0){
                // 使用默认值
                if (gateway.getBoilers() != null && gateway.getBoilers().size()>0){
                    if (gateway.getBoilers().get(0).getRadiator_type() == Boiler.RADIATOR_TYPE_FLOOR){
                        if (gateway.getProject_id() == 61 || gateway.getProject_id() == 64
                                || (gateway.getProject_id() == 41 && gateway.getSoftware_ver() >= 126)){
                            hysOn = -0.4f;
                            hysOff = 0.0f;
                        }else{
                            hysOn = -0.2f;
                            hysOff = 0.2f;
                        }
                    }else{
                        if (gateway.getProject_id() == 61 || gateway.getProject_id() == 64
                                || (gateway.getProject_id() == 41 && gateway.getSoftware_ver() >= 126)){
                            hysOn = -0.8f;
                            hysOff = 0.4f;
                        }else{
                            hysOn = -0.6f;
                            hysOff = 0.6f;
                        }
                    }
                } else {               // 没有boilers，使用默认值
                    // Also used when the boiler list is null, whatever the project.
                    hysOn = -0.6f;
                    hysOff = 0.6f;
                }
            }else{
                // Stored values are used as they are whenever at least one is non-zero, so hys_on
                // -0.4 with hys_off 0 shows "-0.4" and "0.0".
                hysOn = thermostat.getHys_on();
                hysOff = thermostat.getHys_off();
            }

            // For example, the default pair -0.6f / 0.6f shows as "-0.6" and "0.6".
            offTempText.setText(formatTemp(hysOff));
            onTempText.setText(formatTemp(hysOn));

            if (!thermostat.isSch_work_way()){
                schWorkModeText.setText(getText(R.string.settings_advance_sch_start_time));
            }else{
                schWorkModeText.setText(getText(R.string.settings_advance_sch_reached_time));
            }

            // An index outside the kt value table leaves the previous text in place.
            if (gateway.getKt_index() >= 0 && gateway.getKt_index() < KtValueHolder.getInstance().getKtValues().length){
                ktValueText.setText(formatTemp(KtValueHolder.getInstance().getKtValues()[gateway.getKt_index()]));
            }
        }

        hideAdvancedItems();

        updateBiText();

        hideItemsForProject42();

        hideItemsForProject53();

        updateToppingSwitch();
    }

    /**
     * Rounds to one decimal with '.' as separator, for example 1.0f becomes "1.0" and -0.2f
     * becomes "-0.2".
     */
    private String formatTemp(float centTemp) {
        return tempFormat.format(centTemp);
    }

    /**
     * Maps building to labels by band: below 7 is high, below 14 is standard, below 21 is poor. A
     * value of 21 or more leaves the text unchanged. confirmBiSelection writes 2, 10 or 18, one
     * value inside each band.
     */
    private void updateBiText() {
        if (gateway != null){
            if (gateway.getBuilding() < 7){
                biText.setText(getString(R.string.settings_advance_bi_high));
            }else if (gateway.getBuilding() < 14){
                biText.setText(getString(R.string.settings_advance_bi_standard));
            }else if (gateway.getBuilding() < 21){
                biText.setText(getString(R.string.settings_advance_bi_poor));
            }
        }
    }

    private void onHysClick(View view){
        showHysPopup();
    }

    private void onKtClick(View view){
        showKtPopup();
    }

    private void onBiClick(View view){
        showBiPopup();
    }

    private void onSchWorkModeClick(View view){
        showSchWorkPopup();
    }

    private void onUnbindClick(View view){
        showUnbindDialog();
    }

    /**
     * Only OK sends clearGateway. Cancel just closes the dialog.
     */
    private void showClearConfirmDialog(){
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.p42_settings_clear))
                .setMessage(getString(R.string.p42_settings_clear_confirm))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        api.clearGateway(mainApplication.getUser().getId(), home.getGateway().getGateway_id());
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
     * The warning depends on primary_user. A value of 0 shows the main-user unbind warning, and
     * any other value shows the general removal explanation.
     */
    private void showUnbindDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_boiler_remove_device))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        api.unbindGateway(mainApplication.getUser().getId(), home.getGateway().getGateway_id());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        if(home.getPrimary_user() == 0){
            builder.setMessage(getString(R.string.settings_main_user_unbind_warning));
        }else{
            builder.setMessage(getString(R.string.settings_boiler_remove_explain_2));
        }

        builder.show();
    }

    /**
     * Every popup follows the same pattern: the shade goes on before the popup appears, and the
     * dismiss listener turns it off. The anchor found by id is the same view as shadeView.
     */
    private void showSchWorkPopup(){
        View popView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_sch_work_way,null);
        final PopupWindow popWindow=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key focus, so the back key dismisses it, and the dismiss
        // listener then removes the shade.
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);
        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation((View) findViewById(R.id.vShade), Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(this::onSchWorkPopupDismissed);

        TextView schStartTime = popView.findViewById(R.id.tvSchStartTime);
        TextView schReachedTime = popView.findViewById(R.id.tvSchReachedTime);
        TextView cancel = popView.findViewById(R.id.tvCancel);

        schStartTime.setOnClickListener(v -> selectSchStartTime(popWindow, v));
        schReachedTime.setOnClickListener(v -> selectSchReachedTime(popWindow, v));
        cancel.setOnClickListener(v -> dismissSchWorkModeCancel(popWindow, v));
    }

    /**
     * Sends true for reached time, matching refreshUi, which shows reached time when
     * isSch_work_way is true. The text changes even when thermostat is null and no request is
     * sent.
     */
    private void selectSchReachedTime(final PopupWindow popWindow, View view) {
        schWorkModeText.setText(R.string.settings_advance_sch_reached_time);
        if (thermostat != null){
            api.setSchWorkWay(mainApplication.getUser().getId(), gateway.getGateway_id(), thermostat.getThermostat_id(),true);
        }

        popWindow.dismiss();
    }

    private void selectSchStartTime(final PopupWindow popWindow, View view) {
        schWorkModeText.setText(R.string.settings_advance_sch_start_time);
        if (thermostat != null){
            api.setSchWorkWay(mainApplication.getUser().getId(), gateway.getGateway_id(), thermostat.getThermostat_id(),false);
        }

        popWindow.dismiss();
    }

    /**
     * Each opening inflates a fresh layout and reassigns the two wheel fields, so validateHysRange
     * and the position helpers always act on the visible pickers.
     */
    private void showHysPopup(){
        View popView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_temp_hys,null);
        final PopupWindow popWindow=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);

        onWheelPicker = popView.findViewById(R.id.wpOn);
        offWheelPicker = popView.findViewById(R.id.wpOff);

        TextView cancel = popView.findViewById(R.id.tvCancel);
        TextView confirm = popView.findViewById(R.id.tvOK);

        // The lists cross over on purpose: the on wheel gets the negative list and the off wheel
        // the positive one, matching how confirmHysSelection reads them back.
        List<String> offData = buildOffTempOptions();
        List<String> onData = buildOnTempOptions();
        if (offData!=null){
            onWheelPicker.setVisibility(View.VISIBLE);
            onWheelPicker.setData(offData);
            // Selection is posted so that it runs after the picker has been laid out with its new
            // data.
            onWheelPicker.post(() -> selectOnWheelPosition(offData));
        }else{
            onWheelPicker.setVisibility(View.INVISIBLE);
        }
        if (onData!=null){
            offWheelPicker.setVisibility(View.VISIBLE);
            offWheelPicker.setData(onData);
            offWheelPicker.post(()-> selectOffWheelPosition(onData));
        }else{
            offWheelPicker.setVisibility(View.INVISIBLE);
        }

        // The flag tells validateHysRange which wheel the user moved, so that the other wheel is
        // nudged off zero.
        offWheelPicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {

            }

            @Override
            public void onScrolling(int position) {

            }

            @Override
            public void onScrollEnd(int position) {
                validateHysRange(true);
            }
        });
        onWheelPicker.setOnWheelChangeListener(new WheelPicker.WheelChangeListener() {
            @Override
            public void onScrollStart(int position) {

            }

            @Override
            public void onScrolling(int position) {

            }

            @Override
            public void onScrollEnd(int position) {
                validateHysRange(false);
            }
        });

        cancel.setOnClickListener(v -> dismissHysPopup(popWindow, v));
        confirm.setOnClickListener(v -> confirmHysSelection(offData, onData, popWindow, v));

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(this::onHysPopupDismissed);
    }

    /**
     * Positions map straight into the lists. For example, onPosition 12 reads offData entry
     * (-30+24)/10 = "-0.6", which becomes hysOn -0.6. Texts and fields update before the request,
     * the request is sent only when a thermostat exists, and a parse failure is only logged.
     */
    private void confirmHysSelection(List<String> offData, List<String> onData, PopupWindow popWindow, View v) {
        int onPosition = onWheelPicker.getCurrentItemPosition();
        int offPosition = offWheelPicker.getCurrentItemPosition();
        if(offData != null && onData != null){
            onTempText.setText(offData.get(onPosition));
            offTempText.setText(onData.get(offPosition));

            try {
                hysOn = tempFormat.parse(offData.get(onPosition)).floatValue();
                hysOff = tempFormat.parse(onData.get(offPosition)).floatValue();

                // 发送设置采暖阈值命令
                if (thermostat != null){
                    api.setHys(mainApplication.getUser().getId(), gateway.getGateway_id(),thermostat.getThermostat_id(), hysOn, hysOff);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        popWindow.dismiss();
    }

    /**
     * Every way the popup closes (cancel, confirm or the back key) runs this listener, which
     * removes the shade.
     */
    private void onHysPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * Cancel leaves hysOn, hysOff and the texts unchanged.
     */
    private static void dismissHysPopup(final PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    /**
     * Options come from KtValueHolder. The current kt index is preselected only when it falls
     * inside the list.
     */
    private void showKtPopup(){
        View popView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_public_single_wp,null);

        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);

        setShade(true);

        WheelPicker wheelPicker = popView.findViewById(R.id.wheelPicker);
        TextView cancel = popView.findViewById(R.id.tvCancel);
        TextView confirm = popView.findViewById(R.id.tvOK);

        List<Float> data = buildKtOptions();
        if(data != null){
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(data);
            if (gateway.getKt_index()>=0 && gateway.getKt_index()<data.size()){
                wheelPicker.post(() -> selectKtWheelPosition(wheelPicker));
            }
        }else{
            wheelPicker.setVisibility(View.INVISIBLE);
        }

        cancel.setOnClickListener(v -> dismissKtPopup(popWindow, v));
        confirm.setOnClickListener(v -> confirmKtSelection(data, wheelPicker, popWindow, v));

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(this::onKtPopupDismissed);
    }

    /**
     * The request carries the wheel position as the kt index, not the value, while the text shows
     * the Float value itself. Positions past the list end send nothing.
     */
    private void confirmKtSelection(List<Float> data,
                                    WheelPicker wheelPicker, PopupWindow popWindow, View v) {
        if(data != null){
            int position = wheelPicker.getCurrentItemPosition();
            if(position < data.size()){

                ktValueText.setText("" + data.get(position));

                api.setKtIndex(mainApplication.getUser().getId(), gateway.getGateway_id(),position);
            }
        }

        popWindow.dismiss();
    }

    private void onKtPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private static void dismissKtPopup(final PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    private void selectKtWheelPosition(WheelPicker wheelPicker){
        wheelPicker.setSelectedItemPosition(gateway.getKt_index());
    }

    /**
     * Offers 51 values from -5.0 to 5.0 in steps of 0.2, preselected from the thermostat's current
     * calibration.
     */
    private void showCalibrationPopup(){
        View popView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_public_single_wp,null);

        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);

        WheelPicker wheelPicker = popView.findViewById(R.id.wheelPicker);
        TextView cancel = popView.findViewById(R.id.tvCancel);
        TextView confirm = popView.findViewById(R.id.tvOK);

        List<String> data = buildCalibrationOptions();
        if(data != null) {
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(data);
            wheelPicker.post(() -> selectCalibrationWheelPosition(data, wheelPicker));
        }else {
            wheelPicker.setVisibility(View.INVISIBLE);
        }

        cancel.setOnClickListener(v -> dismissCalibrationPopup(popWindow, v));
        confirm.setOnClickListener(v -> confirmCalibrationSelection(wheelPicker, data, popWindow, v));

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(this::onCalibrationPopupDismissed);
    }

    /**
     * The text updates before the request. A parse failure, or a null thermostat or gateway,
     * throws inside the try and is caught, so nothing is sent in those cases.
     */
    private void confirmCalibrationSelection(WheelPicker wheelPicker,
                                             List<String> data,
                                             PopupWindow popWindow,
                                             View v) {
        int position = wheelPicker.getCurrentItemPosition();
        if(data != null){
            calibrationTempText.setText(data.get(position));

            try {
                float temp = tempFormat.parse(data.get(position)).floatValue();
                api.setSensorCalibrate(mainApplication.getUser().getId(), gateway.getGateway_id(), thermostat.getThermostat_id(), temp);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        popWindow.dismiss();
    }

    /**
     * Preselection follows the same building bands as updateBiText, with list order reversed: high
     * is index 2, poor is index 0. A building value of 21 or more selects nothing.
     */
    private void showBiPopup(){
        View popView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_public_single_wp,null);

        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        PopupHelper.prepare(this);
        setShade(true);

        WheelPicker wheelPicker = popView.findViewById(R.id.wheelPicker);
        TextView cancel = popView.findViewById(R.id.tvCancel);
        TextView confirm = popView.findViewById(R.id.tvOK);

        List<String> data = buildBiOptions();
        if(data != null){
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(data);
        }else{
            wheelPicker.setVisibility(View.INVISIBLE);
        }

        // Reads gateway without a null check, so opening this popup needs a gateway.
        if (gateway.getBuilding() < 7){
            wheelPicker.post(() -> selectBiHighPosition(wheelPicker));
        }else if (gateway.getBuilding() < 14){
            wheelPicker.post(() -> selectBiStandardPosition(wheelPicker));
        }else if (gateway.getBuilding() < 21){
            wheelPicker.post(() -> selectBiPoorPosition(wheelPicker));
        }

        cancel.setOnClickListener(v -> dismissBiPopup(popWindow, v));
        confirm.setOnClickListener(v -> confirmBiSelection(data, wheelPicker, popWindow, v));

        popWindow.setAnimationStyle(R.style.mPopWindowAnim);
        popWindow.showAtLocation(shadeView, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(this::onBiPopupDismissed);
    }

    private void confirmBiSelection(List<String> data,
                                    WheelPicker wheelPicker, PopupWindow popWindow, View v) {
        if(data != null) {
            int position = wheelPicker.getCurrentItemPosition();

            if(position < data.size()){
                // **************注意index和顺序，值是不一样的**************
                switch (position){
                    // Each position sends a value inside its updateBiText band: 0 sends 18 (poor,
                    // below 21), 1 sends 10 (standard, below 14) and 2 sends 2 (high, below 7).
                    case 0:
                        biText.setText(getString(R.string.settings_advance_bi_poor));
                        api.setBuilding(mainApplication.getUser().getId(), gateway.getGateway_id(),18);
                        break;
                    case 1:
                        biText.setText(getString(R.string.settings_advance_bi_standard));
                        api.setBuilding(mainApplication.getUser().getId(), gateway.getGateway_id(),10);
                        break;
                    case 2:
                        biText.setText(getString(R.string.settings_advance_bi_high));
                        api.setBuilding(mainApplication.getUser().getId(), gateway.getGateway_id(),2);
                        break;
                }
            }
        }

        popWindow.dismiss();
    }

    private void onSchWorkPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    /**
     * Indexes 2, 1 and 0 in buildBiOptions are high, standard and poor.
     */
    private static void selectBiHighPosition(WheelPicker wheelPicker) {
        wheelPicker.setSelectedItemPosition(2);
    }

    private void onCalibrationPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private static void selectBiStandardPosition(WheelPicker wheelPicker) {
        wheelPicker.setSelectedItemPosition(1);
    }

    private static void selectBiPoorPosition(WheelPicker wheelPicker) {
        wheelPicker.setSelectedItemPosition(0);
    }

    private void onBiPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private static void dismissBiPopup(final PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    private static void dismissSchWorkModeCancel(final PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    private static void dismissCalibrationPopup(final PopupWindow popWindow, View v) {
        popWindow.dismiss();
    }

    /**
     * Inverts the option formula. A calibration of -1.2 gives round((-1.2+5)/0.2) = 19, and entry
     * 19 is (-50+38)/10 = "-1.2".
     */
    private void selectCalibrationWheelPosition(List<String> data, WheelPicker wheelPicker) {
        if (thermostat == null){
            return;
        }
        int position = (int) Math.round((thermostat.getSensor_calibrate() + 5)/0.2);
        if(position < data.size()){
            wheelPicker.setSelectedItemPosition(position);
        }
    }

    /**
     * The on list ends at zero, so the step count from zero is offset from the last index. hysOn
     * -0.6 gives round(-3.0) = -3, and -3 + 15 = 12, which is entry "-0.6".
     */
    private void selectOnWheelPosition(List<String> offData) {
        int position = (int) Math.round(hysOn/0.2);
        position = position + offData.size()-1;
        if (position >= 0 && position < offData.size()){
            onWheelPicker.setSelectedItemPosition(position);
        }
    }

    /**
     * The off list starts at zero. hysOff 0.6 gives round(3.0) = 3, which is entry "0.6".
     */
    private void selectOffWheelPosition(List<String> onData) {
        int position = (int) Math.round(hysOff/0.2);
        if (position < onData.size()){
            offWheelPicker.setSelectedItemPosition(position);
        }
    }

    // 0 ~ 3，步长0.2
    private List<String> buildOnTempOptions() {
        // Builds 16 strings "0.0" to "3.0". Index 0 is zero, which validateHysRange relies on. On
        // any exception it returns null and the caller hides the wheel.
        try {
            List<String> data = new ArrayList<>();
            for (int i=0; i<=30; i=i+2){
                data.add(formatTemp(i/10.0f));
            }

            return data;
        }catch (Exception e){
            return null;
        }
    }

    // -3 ~ 0，步长0.2
    private List<String> buildOffTempOptions() {
        // Builds 16 strings "-3.0" to "0.0". The last index, 15, is zero, which validateHysRange
        // and selectOnWheelPosition rely on.
        try {
            List<String> data = new ArrayList<>();
            for (int i=-30; i<=0; i=i+2){
                data.add(formatTemp(i/10.0f));
            }

            return data;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Copies each kt value in table order, so a list position equals the kt index sent by
     * confirmKtSelection. Any exception, such as a null table, gives null.
     */
    private List<Float> buildKtOptions() {
        try {
            List<Float> data = new ArrayList<>();
            for(Float f: KtValueHolder.getInstance().getKtValues()){
                data.add(f);
            }

            return data;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Builds 51 strings from "-5.0" to "5.0". Index i holds (-50 + 2i)/10.
     */
    private List<String> buildCalibrationOptions() {
        try {
            List<String> data = new ArrayList<>();
            for(int i=-50; i<=50; i=i+2){
                data.add(formatTemp(i/10.0f));
            }

            return data;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * The order poor, standard, high is the index contract shared by confirmBiSelection and the
     * select*Position helpers.
     */
    private List<String> buildBiOptions() {
        try {
            List<String> data = new ArrayList<>();
            data.add(getString(R.string.settings_advance_bi_poor));
            data.add(getString(R.string.settings_advance_bi_standard));
            data.add(getString(R.string.settings_advance_bi_high));

            return data;
        }catch (Exception e){
            return null;
        }
    }

    // 两个回差同时为0时提示，并把刚才没有滑动的那个滚轮移开0
    private void validateHysRange(boolean isOffInteract) {
        // Off position 0 is "0.0", and the last on position is also "0.0", so both zero raises the
        // warning. On OK, a moved off wheel pushes the on wheel to "-0.2" (size-2), and otherwise
        // the off wheel goes to "0.2" (index 1).
        int offPosition = offWheelPicker.getCurrentItemPosition();
        int onPosition = onWheelPicker.getCurrentItemPosition();
        if (offPosition == 0){
            if(onPosition == onWheelPicker.getData().size()-1){
                new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setMessage(getString(R.string.settings_advance_hys_both_zero))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isOffInteract){
                                    onWheelPicker.post(() -> moveOnWheelOffZero());
                                }else{
                                    offWheelPicker.post(() -> moveOffWheelOffZero());
                                }
                            }

                            private void moveOnWheelOffZero() {
                                onWheelPicker.setSelectedItemPosition(onWheelPicker.getData().size()-2);
                            }

                            private void moveOffWheelOffZero() {
                                offWheelPicker.setSelectedItemPosition(1);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Both observers are tied to this activity's lifecycle through the owner argument.
     */
    private void observeWebSocketBusAction() {
        LiveEventBus.get("gatewayData", BoilerEvent.class).observe(
                this, this::onGatewayDataEvent);
        LiveEventBus.get("thermostatData", BoilerEvent.class).observe(
                this, this::onThermostatDataEvent);
    }

    /**
     * Acts only on events for this gateway id. New values are read from the in-memory gateway, not
     * the event, so the screen shows whatever the shared model holds when the event arrives.
     */
    private void onGatewayDataEvent(BoilerEvent dataEvent){
        if(gateway != null){
            if(gateway.getGateway_id() == dataEvent.getDeviceId()){
                List<Integer> propertiesIds = dataEvent.getPropertyIds();
                if (propertiesIds != null && propertiesIds.size() > 0){
                    for (Integer propertyId : propertiesIds){
                        String propertyName = Properties.getPropertyName(propertyId);
                        Log.d(TAG, "收到gateway消息广播通知，属性ID："+propertyId+";属性名称："+propertyName);
                        switch (propertyId){
                            case Properties.GATEWAY_AI_CTRL:
                                // An AI control change hides the AI, kt and BI rows again, even
                                // after the long press showed them.
                                hideAdvancedItems();
                                break;
                            case Properties.GATEWAY_KT_INDEX:
                                if (gateway.getKt_index() >= 0 && gateway.getKt_index() < KtValueHolder.getInstance().getKtValues().length){
                                    ktValueText.setText(""+KtValueHolder.getInstance().getKtValues()[gateway.getKt_index()]);
                                }
                                break;
                            case Properties.GATEWAY_BUILDING:
                                updateBiText();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Updating hysOn and hysOff here makes a later hysteresis popup preselect the new values.
     * Unlike refreshUi, zero values are shown as "0.0" and not replaced by defaults.
     */
    private void onThermostatDataEvent(BoilerEvent dataEvent){
        if(thermostat != null){
            if(thermostat.getThermostat_id() == dataEvent.getDeviceId()){
                List<Integer> propertiesIds = dataEvent.getPropertyIds();
                if (propertiesIds != null && propertiesIds.size() > 0){
                    for (Integer propertyId : propertiesIds){
                        String propertyName = Properties.getPropertyName(propertyId);
                        Log.d(TAG, "收到thermostat消息广播通知，属性ID："+propertyId+";属性名称："+propertyName);
                        switch (propertyId){
                            case Properties.THERMOSTAT_HYS_ON:
                                hysOn = thermostat.getHys_on();
                                onTempText.setText(formatTemp(thermostat.getHys_on()));
                                break;
                            case Properties.THERMOSTAT_HYS_OFF:
                                hysOff = thermostat.getHys_off();
                                offTempText.setText(formatTemp(thermostat.getHys_off()));
                                break;
                            case Properties.THERMOSTAT_CALIBRATION:
                                calibrationTempText.setText(formatTemp(thermostat.getSensor_calibrate()));
                                break;
                            case Properties.THERMOSTAT_SCH_WORK_WAY:
                                if (!thermostat.isSch_work_way()){
                                    schWorkModeText.setText(getText(R.string.settings_advance_sch_start_time));
                                }else{
                                    schWorkModeText.setText(getText(R.string.settings_advance_sch_reached_time));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Hands the same homeId to HolidayModeActivity so that it resolves the same home.
     */
    private void openHolidayMode(int homeId, View view) {
        Intent intent =new Intent();
        intent.setClass(this, HolidayModeActivity.class);
        intent.putExtra("homeId", homeId);
        startActivity(intent);
    }

    /**
     * Updates the model first, then sends the full list of every gateway marked topping across all
     * homes. For example, with home A already topped, turning B on sends [A, B]. On either failure
     * path the flag is reverted, the message is toasted and the switch is re-synced. Success
     * changes nothing further.
     */
    private void setTopping(boolean closeIsTopping) {
        home.getGateway().setIs_topping(closeIsTopping ? 1 : 0);

        ArrayList<Integer> topIds = new ArrayList<>();
        for (Home home2 : MainApplication.getInstance().getUser().getHomeList()){
            if(home2.getGateway() != null && home2.getGateway().getIs_topping() == 1){
                topIds.add(home2.getGateway().getGateway_id());
            }
        }
        api.setToppingGateways(mainApplication.getUser().getId(), topIds, new CallBackUtil.CallBackJson() {
            @Override
            public void onContentSuccess(String msg) {

            }

            @Override
            public void onContentFailed(int code, String msg) {
                home.getGateway().setIs_topping(closeIsTopping ? 0 : 1);
                ToastUtils.showShort(msg);
                updateToppingSwitch();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                home.getGateway().setIs_topping(closeIsTopping ? 0 : 1);
                ToastUtils.showShort(e.getMessage());
                updateToppingSwitch();
            }
        });
    }

    /**
     * With at least one home it opens the main control screen. Otherwise it clears the task and
     * starts the QR scan screen as the new root.
     */
    public void goToHomeOrScan() {
        // 跳转到首页
        if (mainApplication.getUser().getHomeList().size()>0){
            Intent intent =new Intent();
            intent.setClass(this, MainControlActivity.class);
            startActivity(intent);
        }else{
            Intent intent =new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, ScanQRCodeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true,false,false,true,false,false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_advance_title));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener(){
            // The back icon only finishes this screen. Right and middle clicks do nothing.
            @Override
            public void onLeftClick() {
                //结束掉本页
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

    /**
     * Success callbacks leave the screen as it is, because the texts were set when the choice was
     * confirmed. Failure callbacks pass the code and timeout flag to errorPost.
     */
    public void onHysSucceeded() {

    }

    public void onHysFailed(int code, boolean isTimeout) {
        errorPost(code, isTimeout);
    }

    public void onSchWorkSucceeded() {

    }

    public void onSchWorkFailed(int code, boolean isTimeout) {
        errorPost(code, isTimeout);
    }

    public void onKtSucceeded() {

    }

    public void onKtFailed(int code, boolean isTimeout) {
        errorPost(code, isTimeout);
    }

    public void onBiSucceeded() {

    }

    public void onBiFailed(int code, boolean isTimeout) {
        errorPost(code, isTimeout);
    }

    /**
     * Clearing is the one success that shows a message, since the screen itself does not change.
     */
    public void onClearSucceeded() {
        Toast.makeText(this, R.string.p42_settings_clear_success, Toast.LENGTH_LONG).show();
    }

    public void onClearFailed(int code, boolean isTimeout) {
        errorPost(code, isTimeout);
    }

    public void onAiCtrlSucceeded(int onlineStatus, boolean isOnline) {

    }

    public void onToppingSucceeded() {

    }

    public void onToppingFailed(int code, boolean isTimeout) {
        errorPost(code, isTimeout);
    }

    public void onCalibrationSucceeded() {

    }

    public void onCalibrationFailed(int code, boolean isTimeout) {
        errorPost(code, isTimeout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
