/*
 * Renames one thermostat and may then offer to store a position mark taken from the new name. Save
 * keeps the trimmed input in submittedName and sends it through ThermostatPresenter with the user
 * id, plus the gateway id and thermostat id from the intent. saveThermostatName writes that name
 * into the matching cached thermostat and asks DisplayUtils for a mark that fits it. A nonzero
 * mark opens a dialog whose OK stores and submits the mark; either dialog button, or a zero mark,
 * closes the screen.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.CleanableEditText;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Home;
import com.calvetor.model.Thermostat;

import presenters.ThermostatPresenter;

import y4.DisplayUtils;

/**
 * 设置温控器名称界面
 */
public class EditThermostatNameActivity extends MyAppCompatActivity {

    // 温控器名称编辑框
    private CleanableEditText nameEditText;
    // 温控器所属的网关ID
    private int gatewayId;
    // 温控器ID
    private int thermostatId;
    // 提交给服务器的名称
    private String submittedName;

    // 提交名称和位置的presenter
    private ThermostatPresenter presenter;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, true);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_thermostat_name));
        myToolBar.setRightText(getResources().getString(R.string.public_save));
        myToolBar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                if(!nameEditText.getText().toString().trim().equals("")) {
                    // Both ids default to 0 when their extras are absent. In that case Save sends
                    // nothing and shows no message.
                    if (EditThermostatNameActivity.this.gatewayId != 0 && EditThermostatNameActivity.this.thermostatId != 0) {
                        // The submitted name is kept so that the cached thermostat gets the same
                        // value that was sent.
                        EditThermostatNameActivity.this.submittedName = nameEditText.getText().toString().trim();
                        presenter.updateThermostatName(
                                MainApplication.getInstance().getUser().getId(),
                                EditThermostatNameActivity.this.gatewayId,
                                EditThermostatNameActivity.this.thermostatId,
                                EditThermostatNameActivity.this.submittedName
                        );
                    }
                }else {
                    Toast.makeText(getApplicationContext(), R.string.settings_thermostat_enter_room_name, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMiddleClick() {

            }
        });
    }

    public void onMarkError(int errorCode, boolean showError) {

    }

    public void onMarkSaved() {

    }

    /**
     * 命名温控器操作错误
     * @param errorCode
     * @param showError
     */
    public void onRequestError(int errorCode, boolean showError) {
        // Passes the error code and the show flag to errorPost unchanged. The cached thermostat
        // keeps its old name because saveThermostatName is not reached.
        errorPost(errorCode, showError);
    }

    /**
     * 温控器名称保存成功
     */
    public void saveThermostatName() {
        // 在当前用户的家列表中找到对应的温控器并修改名称
        if (MainApplication.getInstance().getUser().getHomeList() != null) {
            // 遍历所有家
            for (Home home : MainApplication.getInstance().getUser().getHomeList()) {
                // Skips homes that are null, have no gateway, or belong to a different gateway
                // than the one from the intent.
                if (null == home || null == home.getGateway() || home.getGateway().getGateway_id() != this.gatewayId) {
                    continue;
                } else if (home.getGateway().getThermostats() == null) {
                    // 没有温控器，不用处理
                    continue;
                }
                // 遍历这个家中的所有温控器
                for (Thermostat thermostat : home.getGateway().getThermostats()) {
                    // Thermostats are matched by id only, inside the gateway already matched
                    // above.
                    if (thermostat.getThermostat_id() == this.thermostatId) {
                        // 使用当前用户所在家对应的温控器和输入值
                        thermostat.setName(this.submittedName);
                        // The mark is looked up from the name just stored, so it reflects
                        // submittedName. A result of 0 means the name matches no position.
                        int mark = DisplayUtils.getMarkByName(thermostat.getName(), MainApplication.getInstance().getApplicationContext());
                        if (mark != 0) {
                            // The position's display name goes into the dialog message, so the
                            // user sees which position the name suggests.
                            String markName = DisplayUtils.getMarkName(mark, MainApplication.getInstance().getApplicationContext());
                            // 名称对应某个位置时，提示是否记录为位置
                            new AlertDialog.Builder(this, R.style.mAlertDialog)
                                    .setMessage(getString(R.string.settings_thermostat_mark_advice,
                                            markName))
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The cached thermostat gets the mark before the
                                                    // request is sent, and the screen closes without
                                                    // waiting for the reply.
                                                    thermostat.setMark(mark);
                                                    // 提交位置
                                                    EditThermostatNameActivity.this.presenter
                                                            .updateThermostatMark(MainApplication.getInstance().getUser().getId(),
                                                                    EditThermostatNameActivity.this.gatewayId,
                                                                    EditThermostatNameActivity.this.thermostatId,
                                                                    mark);
                                                    finish();
                                                }
                                            })
                                    .setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 不进行更新，直接返回
                                                    finish();
                                                }
                                            })
                                    .show();
                        } else {
                            // The name matches no position, so the screen closes at once without a
                            // dialog.
                            finish();
                        }
                        // Stops at the first matching thermostat, and while the dialog is open,
                        // closing is left to its buttons. When no cached thermostat matches, the
                        // method ends without calling finish, so the screen stays open.
                        return;
                    }
                }

            }
        }
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_edit_thermostat_name;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取出温控器ID和原名
        Intent intent = getIntent();
        // Missing extras give 0, which the Save check treats as having no target.
        this.gatewayId = intent.getIntExtra("gatewayId", 0);
        this.thermostatId = intent.getIntExtra("thermostatId", 0);
        String name = intent.getStringExtra("name");

        // 初始化presenter
        presenter = new ThermostatPresenter(this);

        nameEditText = findViewById(R.id.etRoomName);
        // A null or empty name leaves the field blank. Otherwise the cursor is placed after the
        // last character.
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
            nameEditText.setSelection(name.length());
        }
    }
}
