/*
 * Scans QR codes with the camera and pairs each accepted device id with a gateway for the current
 * user through ManifoldPairApi. The camera starts in onStart and stops in onStop.
 * onScanQRCodeSuccess parses the scanned text with parseDeviceId. An accepted id is sent for
 * pairing when a gateway id was supplied. A rejected code shows a message and, through the
 * handler, resumes spotting after five seconds.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;

import api.ManifoldPairApi;

@Deprecated
public class ScanToPairManifoldActivity extends MyAppCompatActivity implements QRCodeView.Delegate {
    private QRCodeView qrCodeView;
    private ManifoldPairApi pairApi;
    private Handler handler;
    private int gatewayId;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_scan_pair_manifold;
    }

    @Override
    public void initToolbar() {
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setAllShow(true, false, false, false, false, true);
        // Only the left action does anything, and it closes this screen; the middle and right
        // callbacks are empty.
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                ScanToPairManifoldActivity.this.finish();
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without this extra, gatewayId keeps its default of 0, which onScanQRCodeSuccess treats
        // as having no gateway.
        if (intent.hasExtra("gatewayId")) {
            gatewayId = intent.getIntExtra("gatewayId", 0);
        }
        qrCodeView = findViewById(R.id.zxingView);
        qrCodeView.setDelegate(this);
        pairApi = new ManifoldPairApi(this);
        // A Handler created here in onCreate runs its posted tasks on the main thread, where the
        // scanner view is touched.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        String gmId = parseDeviceId(result);
        if (gmId != null) {
            Toast.makeText(this, R.string.login_register_scan_success, Toast.LENGTH_SHORT).show();
            // With gatewayId 0 pairing is skipped, so an accepted scan shows only the success
            // toast.
            if (gatewayId != 0)
                pairApi.pairManifold(MainApplication.getInstance().getUser().getId(), gatewayId, gmId);
        }else{
            Toast.makeText(this, R.string.settings_manifold_invalid_id, Toast.LENGTH_SHORT).show();

            // Spotting resumes only after a delay rather than at once, so a code still in view is
            // not read again straight away.
            restartScanDelayed();
        }
    }

    // Returns the first 37 characters after "device_id=" if they contain "M", otherwise null.
    private String parseDeviceId(String codeStr) {
        if (codeStr.contains("device_id")) {
            String[] strArr = codeStr.split("device_id=");
            if (strArr.length == 2) {
                if (strArr[1].contains("M") && strArr[1].length() >= 37) {
                    // Fewer than 37 characters after the marker gives null. For example,
                    // "device_id=" followed by 40 characters keeps the first 37.
                    return strArr[1].substring(0, 37);
                }
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        qrCodeView.startCamera();
        qrCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        Log.d(TAG,"STOP CAMERA");
        qrCodeView.stopCamera();
        // Pending handler messages with code 0 are dropped here at the same point the camera is
        // stopped.
        handler.removeMessages(0);
        super.onStop();
    }

    private void restartScanDelayed(){
        // Waits 5000 ms and then calls startSpot to look for a code again; the camera is not
        // stopped here during the wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.startSpot();
            }
        },5000);
    }
}
