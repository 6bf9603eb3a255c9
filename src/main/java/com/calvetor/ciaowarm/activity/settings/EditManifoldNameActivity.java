/*
 * Renames one manifold in two steps. onCreate reads the gateway id, manifold id and old name from
 * the intent and creates a ManifoldPresenter2. Save keeps the trimmed input in submittedName and
 * sends it together with the user id and both ids. saveManifoldName then writes submittedName into
 * the matching manifold of the cached home list and closes the screen, so it has to run after a
 * Save has set that field.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.CleanableEditText;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Home;
import com.calvetor.model.Manifold;

import presenters.ManifoldPresenter2;

/**
 * 设置集分水器名称的界面
 */
public class EditManifoldNameActivity extends MyAppCompatActivity {

    // 集分水器名称编辑框
    private CleanableEditText nameEditText;
    // 集分水器所属的网关ID
    private int gatewayId;
    // 集分水器ID
    private int manifoldId;
    // 提交给服务器的名称
    private String submittedName;

    // 提交名称的presenter
    private ManifoldPresenter2 presenter;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, true);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getResources().getString(R.string.settings_manifold_name));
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
                    // Both ids default to 0 when their extras are absent. In that case Save does
                    // nothing and shows no message.
                    if (EditManifoldNameActivity.this.gatewayId != 0 && EditManifoldNameActivity.this.manifoldId != 0) {
                        // The submitted name is kept so that saveManifoldName stores the same
                        // value that was sent.
                        EditManifoldNameActivity.this.submittedName = nameEditText.getText().toString().trim();
                        presenter.updateManifoldName(
                                MainApplication.getInstance().getUser().getId(),
                                EditManifoldNameActivity.this.gatewayId,
                                EditManifoldNameActivity.this.manifoldId,
                                EditManifoldNameActivity.this.submittedName
                        );
                    }
                }else {
                    Toast.makeText(getApplicationContext(), R.string.settings_manifold_enter_name, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMiddleClick() {

            }
        });
    }

    /**
     * 命名集分水器操作错误
     * @param errorCode
     * @param showError
     */
    public void onRequestError(int errorCode, boolean showError) {
        // Passes the error code and the show flag to errorPost unchanged, and leaves submittedName
        // and the cache as they are.
        errorPost(errorCode, showError);
    }

    /**
     * 集分水器名称保存成功
     */
    public void saveManifoldName() {
        // 在当前用户的家列表中找到对应的集分水器并修改名称
        if (MainApplication.getInstance().getUser().getHomeList() != null) {
            // 遍历所有家
            homeLoop:
            for (Home home : MainApplication.getInstance().getUser().getHomeList()) {
                // Skips homes that are null, have no gateway, or belong to a different gateway
                // than the one passed in the intent.
                if (null == home || null == home.getGateway() || home.getGateway().getGateway_id() != this.gatewayId) {
                    continue;
                } else if (home.getGateway().getManifolds() == null) {
                    // 没有集分水器，不用处理
                    continue;
                }
                // 遍历这个家中的所有集分水器
                for (Manifold manifold : home.getGateway().getManifolds()) {
                    // Manifolds are matched by id only, inside the gateway already matched above.
                    if (manifold.getManifold_id() == this.manifoldId) {
                        // 使用当前用户所在家对应的集分水器和输入值
                        Log.d(EditManifoldNameActivity.TAG, "为集分水器（ID）" + manifold
                                + "命名为" + this.submittedName);
                        manifold.setName(this.submittedName);
                        // The labelled break leaves both loops at the first match, so only one
                        // cached manifold is renamed.
                        break homeLoop;
                    }
                }

            }
        }
        // The screen closes whether or not a matching cached manifold was found.
        finish();
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_edit_manifold_name;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取出集分水器ID和原名
        Intent intent = getIntent();
        // Missing extras give 0, which the Save check treats as having no target.
        this.gatewayId = intent.getIntExtra("gatewayId", 0);
        this.manifoldId = intent.getIntExtra("manifoldId", 0);
        String name = intent.getStringExtra("name");

        // 初始化presenter
        presenter = new ManifoldPresenter2(this);

        nameEditText = findViewById(R.id.etName);
        // A null or empty name leaves the field blank. Otherwise the cursor is placed after the
        // last character.
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
            nameEditText.setSelection(name.length());
        }
    }

}
