/*
 * Lets a user start a gateway QR scan and then follows the bind check until a home is ready to
 * open. The scan button checks the camera permission: if it is missing, a description overlay is
 * shown in shadeView while permission is asked for; if it is granted, the scanner is started with
 * request code 0. A RESULT_OK from the scanner carries gatewayId, and checkApplyResult is sent
 * once for it. The view callbacks share gatewayId, homeId, bindSent and handler: scheduleRetry
 * re-sends the check after 5 s, onHomeChanged confirms and stores homeId, and onRequestDone opens
 * the main control screen for that home.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.settings.UserCenterActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;

import q4.ActivityView;
import q4.RegionListView;

import w4.GatewayBindPresenter;

/**
 * 绑定网关界面
 * 功能：扫码添加网关
 */

public class ScanQRCodeActivity extends MyAppCompatActivity implements RegionListView, ActivityView {

    private Button scanButton;
    private GatewayBindPresenter scanPresenter;
    /**
     * gatewayId stays 0 until a scan result arrives, and 0 means "no result". homeId is set only
     * in onHomeChanged and is what onRequestDone passes on.
     */
    int gatewayId, homeId;
    private FrameLayout shadeView;
    /**
     * Created in onCreate before any check can be scheduled. It posts runnable in scheduleRetry,
     * and onDestroy removes it from the queue.
     */
    private Handler handler;
    /**
     * Stops checkApplyResult from being sent twice for one scan result. It is set when the first
     * check goes out and cleared in onHomeChanged.
     */
    private boolean bindSent;

    /**
     * Re-sends the check for whatever gatewayId holds when it runs, so a newer scan result
     * replaces the older one. It is skipped when no user is set.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mainApplication.getUser() != null) {
                scanPresenter.checkApplyResult(mainApplication.getUser().getId(), gatewayId);
            }
        }
    };

    /**
     * Opens MainControlActivity for the home stored by onHomeChanged, then finishes so that Back
     * does not return to the scan screen.
     */
    @Override
    public void onRequestDone() {
        Intent intent = new Intent();
        intent.setClass(this, MainControlActivity.class);
        intent.putExtra("homeId", homeId);
        startActivity(intent);
        finish();
    }

    /**
     * Each call queues one more run of runnable after 5000 ms. The arguments do not change the
     * delay or the request.
     */
    public void scheduleRetry(int retryCount, boolean bindShadow) {
        // A check answered after onDestroy schedules nothing.
        if (!isDestroyed()) {
            handler.postDelayed(runnable, 5 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears any queued run so that no check goes out after this screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onHomeChanged(int homeId) {
        // Without a scan result there is no gateway to confirm, so the callback is ignored.
        if (gatewayId == 0) {
            return;
        }
        scanPresenter.confirmApplyResult(mainApplication.getUser().getId(), gatewayId);
        // homeId is kept for onRequestDone. Clearing bindSent lets a later scan start a new
        // check.
        this.homeId = homeId;
        bindSent = false;
    }

    @Override
    public void initToolbar() {
        // A user with at least one home sees a back arrow that closes this screen. A user with no
        // home list, or an empty one, sees a menu icon that opens the user center and a logout
        // action on the right.
        if (mainApplication.getUser().getHomeList() != null && mainApplication.getUser().getHomeList().size() > 0) {
            myToolBar.setAllShow(true, false, false, false, false, false);
            myToolBar.setLeftIcon(R.drawable.icon_back);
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
        } else {
            myToolBar.setAllShow(true, false, false, false, false, true);
            myToolBar.setRightText(getResources().getString(R.string.settings_logout));
            myToolBar.setLeftIcon(R.drawable.icon_menu);
            myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
                @Override
                public void onLeftClick() {
                    Intent intent = new Intent();
                    intent.setClass(ScanQRCodeActivity.this, UserCenterActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onRightClick() {
                    logoutSecConfirm();
                }

                @Override
                public void onMiddleClick() {

                }
            });
        }
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_scan_code;
    }


    @Override
    public void onRequestError(int code, boolean bindShadow) {
        // Errors are passed to errorPost, which the base activity provides.
        errorPost(code, bindShadow);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the scanner, whether it was started from the button or after
        // permission was granted. A result code of 1 closes this screen as well.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // If the extra is missing, gatewayId becomes 0, which onHomeChanged
                        // treats as no result.
                        gatewayId = data.getIntExtra("gatewayId", 0);
                        // Without this guard, a second delivery before onHomeChanged would send a
                        // duplicate check for the same gateway.
                        if (!bindSent) {
                            scanPresenter.checkApplyResult(mainApplication.getUser().getId(), gatewayId);
                            bindSent = true;
                        }
                    }
                } else if (resultCode == 1) {
                    finish();
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        shadeView = findViewById(R.id.vShade);

        scanButton = findViewById(R.id.btnScan);
        // The button label is drawn with the icon font loaded from assets, so its text renders as
        // a glyph.
        scanButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf"));

        // The activity is passed in for both constructor arguments. This presenter is the target
        // of every check and confirm call in this class.
        scanPresenter = new GatewayBindPresenter(this, this);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(ScanQRCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The overlay explains why the camera is needed while the system prompt is
                    // shown. onRequestPermissionsResult removes it again.
                    setShade(true);
                    View itemView = LayoutInflater.from(ScanQRCodeActivity.this).inflate(R.layout.layout_permission_description, shadeView, false);
                    shadeView.addView(itemView);
                    permissionNotify(1, Manifest.permission.CAMERA);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ScanQRCodeActivity.this, ScanningCodeNewActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The overlay is cleared whatever the outcome. An empty grantResults, as happens when the
        // request is cancelled, is treated the same as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        setShade(false);
        shadeView.removeAllViews();
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // After a denial the user is offered this app's details page in system settings, where
            // the camera can be enabled by hand. Cancel leaves the screen as it is.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.permission_require_manual_open))
                    .setPositiveButton(getString(R.string.settings_go_to_set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        } else {
            // With permission granted, the scanner is started with the same request code 0 used by
            // the button.
            Intent intent = new Intent();
            intent.setClass(this, ScanningCodeNewActivity.class);
            startActivityForResult(intent, 0);
        }
    }
}
