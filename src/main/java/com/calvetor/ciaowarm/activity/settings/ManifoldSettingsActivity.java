/*
 * Settings screen for one manifold, found from the homeId and manifoldId extras in the cached home
 * list. It shows the manifold id, its name and an auto-control switch. Toggling the switch sends
 * setAutoCtrl with the new state, the unpair button asks for confirmation before sending
 * unpairManifold, and the name row opens EditManifoldNameActivity. onResume rereads the model each
 * time the screen comes back. Bus pushes update the switch and the name in place, and a removal
 * push for this manifold closes the screen.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.ciaowarm.widget.SwitchView;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Manifold;
import com.calvetor.model.Properties;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import v4.BoilerEvent;

import w4.ManifoldController;

public class ManifoldSettingsActivity  extends MyAppCompatActivity {


    /**
     * Gateway of the first home whose id matches the homeId extra.
     */
    private Gateway gateway;
    /**
     * Manifold matched by the manifoldId extra; it stays null when no manifold of the gateway has
     * that id.
     */
    private Manifold manifold;
    private ManifoldController controller;

    private TextView idText;
    private TextView nameText;
    private SwitchView autoCtrlSwitch;
    private Button unpairButton;
    private View nameItem;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true,
                false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_manifold_more_settings));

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
        return R.layout.activity_manifold_settings;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int homeId = intent.getIntExtra("homeId", 0);
        int manifoldId = intent.getIntExtra("manifoldId", 0);
        List<Home> homes = mainApplication.getUser().getHomeList();
        for (Home home : homes){
            if (home.getId() == homeId){
                gateway = home.getGateway();
                for (Manifold manifold1 : gateway.getManifolds()){
                    if (manifold1.getManifold_id() == manifoldId){
                        manifold = manifold1;
                    }
                }
                // Only the first home with the requested id is searched.
                break;
            }
        }
        // The controller receives the gateway's first manifold, while each command below passes
        // this screen's manifold id explicitly.
        controller = new ManifoldController(this, gateway, gateway.getManifolds().get(0));
        idText = findViewById(R.id.tvManifoldId);
        nameText = findViewById(R.id.tvManifoldName);
        autoCtrlSwitch = findViewById(R.id.svAutoCtrlValves);
        unpairButton = findViewById(R.id.btUnpair);
        nameItem = findViewById(R.id.itemManifoldName);

        // Each state change sends setAutoCtrl with the user id, the gateway id, the manifold id
        // and the new on or off value.
        autoCtrlSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onClosed(SwitchView switchView) {
                controller.setAutoCtrl(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), manifold.getManifold_id(),false);
            }

            @Override
            public void onOpened(SwitchView switchView) {
                controller.setAutoCtrl(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), manifold.getManifold_id(),true);
            }
        });

        unpairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnpairDialog();
            }
        });

        // Passes the gateway id, the manifold id and the current name to the edit screen.
        nameItem.setOnClickListener(v -> {
            Intent mintent = new Intent();
            mintent.setClass(this, EditManifoldNameActivity.class);
            mintent.putExtra("gatewayId", gateway.getGateway_id());
            mintent.putExtra("manifoldId", manifold.getManifold_id());
            mintent.putExtra("name", manifold.getName());
            startActivity(mintent);
        });

        observeWebSocketBusAction();
    }

    /**
     * Public entry point that closes this screen.
     */
    public void closeScreen() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made to the model while another screen was on top are
        // shown when the user comes back.
        refreshManifoldInfo();
    }

    private void refreshManifoldInfo(){
        if (null != gateway && null != gateway.getManifolds() && gateway.getManifolds().size() > 0){
            // String concatenation renders the id in decimal, for example 12 becomes "12". The
            // name is written only when it is non-empty, so an empty name keeps the text already
            // shown.
            idText.setText("" + manifold.getManifold_id());
            if (!TextUtils.isEmpty(manifold.getName())) {
                nameText.setText(manifold.getName());
            }
            autoCtrlSwitch.setOpened(manifold.isAutoCtrlValves());
        }
    }

    /**
     * Sets the switch from the model flag instead of the last toggle, so it matches the stored
     * state.
     */
    public void onAutoCtrlUpdated() {
        autoCtrlSwitch.setOpened(manifold.isAutoCtrlValves());
    }

    /**
     * Both failure callbacks forward to the same base error handler.
     */
    public void onRequestFailed(int errorId, boolean success) {
        errorPost(errorId, success);
    }

    public void onCommandFailed(int errorId, boolean success) {
        errorPost(errorId, success);
    }

    /**
     * Only the data and removal channels are observed, with this activity as lifecycle owner.
     */
    private void observeWebSocketBusAction() {
        LiveEventBus.get(
                "manifoldData", BoilerEvent.class).observe(this,
                response -> onManifoldDataEvent(response));
        LiveEventBus.get(
                "removeManifold", BoilerEvent.class).observe(this,
                response -> onRemoveManifoldEvent(response));
    }

    /**
     * Only the OK button sends unpairManifold; Cancel has an empty listener. The screen stays open
     * after sending and closes when a removeManifold push lists this manifold's id.
     */
    private void showUnpairDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle(getString(R.string.settings_manifold_unpair_valve))
                .setMessage(getString(R.string.settings_manifold_unpair_valve_confirm))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.unpairManifold(MainApplication.getInstance().getUser().getId(), gateway.getGateway_id(), manifold.getManifold_id());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    // 集分水器数据已获取
    private void onManifoldDataEvent(
            BoilerEvent response){
        // Handles only events with property ids whose device id equals the displayed manifold's
        // id. Values are read from the matching instance in the gateway list. Only the
        // auto-control and name properties change the views, and an empty name is skipped.
        List<Integer> propertyIds = response.getPropertyIds();
        if (null != propertyIds && propertyIds.size() > 0) {// 指定属性数据类返回
            int manifoldId = response.getDeviceId();
            // Only pushes for the manifold this screen shows.
            if (null != gateway && null != gateway.getManifolds() && null != manifold && manifoldId == manifold.getManifold_id()){
                for (Manifold manifold1 : gateway.getManifolds()){
                    if (manifold1.getManifold_id() == manifoldId){
                        for (Integer propertyId : propertyIds) {
                            Log.d(TAG, "收到ID:" + manifoldId + "a集分水器消息广播通知，属性ID：" + propertyId + ";属性名称：" + Properties.getPropertyName(propertyId));
                            switch (propertyId) {
                                case Properties.MANIFOLD_AUTO_CTRL_VALVES:// 自动控制阀门
                                    autoCtrlSwitch.setOpened(manifold1.isAutoCtrlValves());
                                    break;
                                case Properties.MANIFOLD_NAME:// 名称
                                    if (!TextUtils.isEmpty(manifold1.getName())) {
                                        nameText.setText(manifold1.getName());
                                    }
                                    break;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    // 集分水器被移除
    private void onRemoveManifoldEvent(
            BoilerEvent response){
        // Here the property id list carries removed manifold ids. Unboxing compares each one by
        // value with the current id, and a match closes the screen.
        List<Integer> propertyIds = response.getPropertyIds();
        if (null != propertyIds && propertyIds.size() > 0) {// 指定属性数据类返回
            if (null != manifold){
                for (Integer propertyId : propertyIds) {
                    if (propertyId == manifold.getManifold_id()){
                        // 移除了当前的manifold，关闭页面
                        finish();
                        return;
                    }
                }
            }
        }
    }

}
