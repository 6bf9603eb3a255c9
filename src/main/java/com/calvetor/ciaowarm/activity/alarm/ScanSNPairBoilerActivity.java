/*
 * Scans a QR code with the camera and, when the decoded text is 17 characters long and a gateway
 * id was passed in, sends a request to bind that serial to that gateway for the current user.
 * onStart opens the camera and starts spotting, and the scanner library calls back
 * onScanQRCodeSuccess with the decoded text. That text goes through isValidSn first. A rejected
 * code shows a toast and restarts spotting five seconds later through the Handler made in
 * onCreate. onStop closes the camera and onDestroy releases the scanner view.
 */
package com.calvetor.ciaowarm.activity.alarm;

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

import request.BoilerBindRequest;

@Deprecated
public class ScanSNPairBoilerActivity extends MyAppCompatActivity implements QRCodeView.Delegate{
    private QRCodeView qrCodeView;
    /**
     * Stays 0 unless the launching Intent carries "gatewayId", and 0 means no bind request is ever
     * sent.
     */
    private int gatewayId;
    private Handler handler;

    private BoilerBindRequest bindRequest;

    /**
     * Queues a restart of spotting 5000 ms later on the Handler created in onCreate, so it must
     * not be called before onCreate has set handler.
     */
    private void retryScanLater(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.startSpot();
            }
        }, 5000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent.hasExtra("gatewayId")){
            gatewayId = intent.getIntExtra("gatewayId", 0);
        }
        qrCodeView = (QRCodeView) findViewById(R.id.zxingView);
        // Registering this activity as delegate routes decode results and camera errors to the
        // callbacks below.
        qrCodeView.setDelegate(this);
        bindRequest = new BoilerBindRequest(this);

        handler = new Handler();
    }

    @Override
    public void initToolbar() {
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setAllShow(true,false,false,false,false,true);
        myToolBar.setOnItemChosenListener(new MyToolBar.ToolbarItemListener() {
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
        return R.layout.activity_scan_pair_boiler;
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view's resources before the base class tears the activity down.
        qrCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // isValidSn already shows the error toast and schedules the retry, so the false branch
        // needs nothing more here.
        if(isValidSn(result)){
            Toast.makeText(ScanSNPairBoilerActivity.this, R.string.login_register_scan_success, Toast.LENGTH_SHORT).show();
            // Without a gatewayId extra a good scan only gets the success toast and no request
            // goes out.
            if(gatewayId!=0){
                bindRequest.bindBoiler(MainApplication.getInstance().getUser().getId(),gatewayId,result);
            }
        }
    }

//    确认QRcode的内容是否符合要求，如果不符合，提示重扫
    private boolean isValidSn(String sn) {
        // Only the length is checked, not the characters: a 17-character string of any content
        // passes, while 16 or 18 characters, or null, fail.
        if(sn==null || sn.length() != 17){
            Toast.makeText(ScanSNPairBoilerActivity.this, R.string.pair_boiler_invalid_sn, Toast.LENGTH_SHORT).show();
            retryScanLater();
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "open camera error");
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens in onStart and closes in onStop, so leaving and returning to the screen
        // reopens the preview and starts spotting again.
        qrCodeView.startCamera();
        qrCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // 关闭摄像头预览，并且隐藏扫描框
        Log.d(TAG,"STOP CAMERA");
        qrCodeView.stopCamera();
        handler.removeMessages(0);
        super.onStop();
    }
}
