/*
 * Scans a gateway QR code with the camera and tries to bind the gateway to the current user.
 * isValidScanResult rejects a null result, app-download codes and device ids already on one of the
 * user's homes; a valid code goes to bindGateway together with the user id and country code. A
 * successful bind opens device-info entry and returns result 1. Failure code 500021 offers to
 * apply to the gateway's current owner, and a successful apply returns RESULT_OK with gatewayId. A
 * rejected scan restarts spotting after 5 s. The camera runs from onStart to onStop.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Home;

import org.json.JSONException;
import org.json.JSONObject;

import q4.BindResultCallback;
import q4.ApplyResultCallback;

import w4.GatewayApplyPresenter;

import y4.CountryCodeProvider;

/**
 * 扫描二维码界面
 * 功能：扫描添加网关
 * */

@Deprecated
public class ScanningCodeActivity extends MyAppCompatActivity implements QRCodeView.Delegate,
        ApplyResultCallback,
        BindResultCallback{

    /**
     * Started in onStart, stopped in onStop and released in onDestroy.
     */
    private QRCodeView qrCodeView;
    private GatewayApplyPresenter presenter;
    /**
     * Holds the last accepted code, which is sent to bindGateway and logged on success.
     */
    private String scannedCode;

    /**
     * Posts the delayed restart of spotting after a rejected scan.
     */
    private Handler handler;

    /**
     * Returns true only for a non-null code that contains neither download address and matches no
     * gateway device id in the user's home list. If the home list is null, the duplicate check is
     * skipped. Matching a bound gateway also finishes the screen, because the code compares the
     * whole scanned string with the device id.
     */
    private boolean isValidScanResult(String scanResult){
        if (scanResult != null){
            if (scanResult.contains("www.pgyer.com/demoapp") || scanResult.contains("www.vendor.example/demoapp/download/app")){
                Toast.makeText(this, R.string.login_register_do_not_scan_download_url,Toast.LENGTH_LONG).show();
                return false;
            }else{
                if (mainApplication.getUser().getHomeList() != null){
                    for(Home home: mainApplication.getUser().getHomeList()){
                        if (home.getGateway().getDevice_id().equals(scanResult)){
                            Toast.makeText(ScanningCodeActivity.this, R.string.login_register_bound_self, Toast.LENGTH_SHORT).show();
                            finish();
                            return false;
                        }
                    }
                }
                return true;
            }
        }else {
            Toast.makeText(ScanningCodeActivity.this, R.string.login_register_wrong_id, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onBindSuccess(int homeIndex) {
        // Result 1 is set before finishing so that the screen that started this one can close too.
        Log.d("ScanningCodeActivity","绑定成功，ID"+scannedCode);
        Intent intent = new Intent();
        intent.setClass(ScanningCodeActivity.this,EnterDeviceInfoActivity.class);
        intent.putExtra("homeIndex",homeIndex);
        startActivity(intent);
        setResult(1);
        finish();
    }

    @Override
    public void onBindError(int code, boolean showShadow) {
        errorPost(code,showShadow);
    }

    @Override
    public void onApplySuccess(int gatewayId) {
        // The calling screen reads the gatewayId extra from this RESULT_OK to start its own check.
        Toast.makeText(this, getString(R.string.login_register_apply_success), Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra("gatewayId",gatewayId);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void initToolbar() {
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setAllShow(true,false,false,false,false,true);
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
        return R.layout.activity_scanning;
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        qrCodeView = findViewById(R.id.zxingView);
        qrCodeView.setDelegate(this);

        // Permission is asked once here with request code 1. The camera is still started in
        // onStart either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
        }

        presenter = new GatewayApplyPresenter(this,this);

        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();


    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("ScanningCodeActivity","open camera error");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {

        // An accepted code goes straight to bindGateway and spotting is not restarted. Any
        // rejection schedules startSpot 5000 ms later.
        if (isValidScanResult(result)){
            Toast.makeText(ScanningCodeActivity.this, R.string.login_register_scan_success, Toast.LENGTH_SHORT).show();
            scannedCode = result;
            presenter.bindGateway(mainApplication.getUser().getId(),scannedCode, CountryCodeProvider.getCountryCode());
        }else{
            Log.w("ScanningCodeActivity","5秒后重新扫描");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.w("ScanningCodeActivity","\u5471\u5471");
                    qrCodeView.startSpot();
                }
            },5 * 1000);
        }
    }

    @Override
    protected void onStart() {
        // Starting the camera here and stopping it in onStop ties it to visibility, so it resumes
        // after the screen comes back.
        super.onStart();
        qrCodeView.startCamera();
        qrCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        Log.d("ScanningCodeActivity","STOP CAMERA");
        qrCodeView.stopCamera();
        handler.removeMessages(0);
        super.onStop();
    }

    @Override
    public void onBindFailed(int code, String body, boolean shade) {
        Log.d("ScanningCodeActivity","绑定失败");
        if (code == 500021){
            try {
                JSONObject jsonObject = new JSONObject(body);
                final int userId = jsonObject.getInt("user_id");
                final int gatewayId = jsonObject.getInt("gateway_id");
                String nickname = "";
                // A missing nickname is caught and leaves it empty. A non-empty one is wrapped in
                // double quotes for the message, so abc becomes "abc".
                try {
                    if (!jsonObject.getString("nickname").equals("")){
                        nickname = "\""+jsonObject.getString("nickname")+"\"";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new AlertDialog.Builder(ScanningCodeActivity.this,R.style.mAlertDialog).
                        setTitle(getString(R.string.login_register_bound)).
                        setMessage(getString(R.string.login_register_bound_message,nickname)).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK asks to apply for this gateway to its current owner, sending
                                // the current user's id, the gateway id and the owner's user_id
                                // from the body. Cancel does nothing.
                                presenter.applyGateway(mainApplication.getUser().getId(),gatewayId,userId);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();


            } catch (JSONException e) {
                // If user_id or gateway_id is missing, or the body is not JSON, no dialog is
                // shown.
                e.printStackTrace();
            }
        }else{
            errorPost(code,shade);
        }
    }
}
