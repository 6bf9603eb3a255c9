/*
 * Checks the camera permission before opening ScanPairManifoldNewActivity with the gatewayId from
 * the intent. If the permission is already granted, it forwards at once. Otherwise it calls
 * permissionNotify and waits for onRequestPermissionsResult, which forwards on a grant and simply
 * closes this page otherwise.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;

public class CheckCameraPermissionActivity extends MyAppCompatActivity {
    /**
     * Stays 0 when the intent has no gatewayId, and is then passed on as 0.
     */
    private int gatewayId;

    @Override
    public void initToolbar() {
        // The toolbar is hidden because this page only routes.
        myToolBar.setVisibility(View.GONE);
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_check_camera_permission;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("gatewayId")) {
            gatewayId = intent.getIntExtra("gatewayId", 0);
        }
        if (ContextCompat.checkSelfPermission(CheckCameraPermissionActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 没有拥有权限，需要申请
            permissionNotify(1,
                    Manifest.permission.CAMERA);

        } else {
            openScanPairPage();

        }

    }

    /**
     * requestCode is not looked at, so any permission result is decided by its first entry alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被取消时结果数组为空
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openScanPairPage();

        } else {
            finish();
        }

    }

    private void openScanPairPage() {
        Intent intent = new Intent();
        intent.setClass(this, ScanPairManifoldNewActivity.class);
        intent.putExtra("gatewayId", gatewayId);
        startActivity(intent);
        // Finishing here removes this page from the back stack, so going back from the scan page
        // skips it.
        this.finish();
    }
}
