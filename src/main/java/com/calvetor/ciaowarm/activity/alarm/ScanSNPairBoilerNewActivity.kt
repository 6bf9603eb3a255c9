/*
 * Scans a boiler serial-number barcode and asks the server to pair that boiler with a gateway.
 * onCreate reads the gateway and project ids from the intent and builds an HMS RemoteView limited
 * to CODE128 codes within a box around the scan_area view. It adds the RemoteView to the container
 * and passes every lifecycle call on to it. A scan result is checked as a 17-character serial
 * number. If the gateway id is non-zero, BoilerBindingClient.bindBoiler is called with the current
 * user's id. showPairTip and postError are public so other code can show the pairing dialog or
 * report an error code.
 */
package com.calvetor.ciaowarm.activity.alarm

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanBase
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import w4.BoilerBindingClient

class ScanSNPairBoilerNewActivity : MyAppCompatActivity() {
    private var scanContainer: FrameLayout? = null
    private var remoteView: RemoteView? = null
    private var backButton: ImageView? = null
    private var flashButton: ImageView? = null
    /**
     * Zero means no gateway id was supplied, and a scan then binds nothing.
     */
    private var gatewayId = 0
    private var projectId = 0
    private var boilerBindingClient: BoilerBindingClient? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private val flashIcons = intArrayOf(R.drawable.flashlight_on , R.drawable.flashlight_off)
    override fun mainLayoutId(): Int {
        return R.layout.activity_scan_pair_boiler_2
    }

    override fun initToolbar() {
        myToolBar.visibility = android.view.View.GONE
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanContainer = findViewById(R.id.rim)
        val scanArea = findViewById<View>(R.id.scan_area)
        flashButton = findViewById(R.id.flush_btn)
        backButton = findViewById(R.id.ivBack)
        boilerBindingClient = BoilerBindingClient(this)
        val intent = getIntent()
        // projectId is read only when gatewayId is present, so an intent that carries only
        // projectId leaves both ids at 0.
        if (intent.hasExtra("gatewayId") == true) {
            gatewayId = intent.getIntExtra("gatewayId", 0)
            projectId = intent.getIntExtra("projectId", 0)
        }
        // The box centre sits at verticalBias times the full screen height, and the box is the
        // view's layout-param size plus 50 pixels. For example, with a 1080×2000 screen, a 600×600
        // area and bias 0.4, the rect is left 215, right 865, top 475, bottom 1125.
        val params = scanArea.getLayoutParams() as ConstraintLayout.LayoutParams
        val top = params.verticalBias
        screenWidth = getResources().getDisplayMetrics().widthPixels
        screenHeight = getResources().getDisplayMetrics().heightPixels
        val sideLength = scanArea.layoutParams.width + 50
        val sideHeight = scanArea.layoutParams.height + 50
        val rect = Rect()
        rect.left = screenWidth / 2 - sideLength / 2
        rect.right = screenWidth / 2 + sideLength / 2
        rect.top = (screenHeight * top - (sideHeight / 2)).toInt()
        rect.bottom = (screenHeight * top + (sideHeight / 2)).toInt()
        // With continuous scanning off, the view delivers a result and stops rather than scanning
        // over and over.
        remoteView = RemoteView.Builder().setContext(this)
            .setBoundingBox(rect)
            .setFormat(HmsScanBase.CODE128_SCAN_TYPE)
            .setContinuouslyScan(false)
            .build()
        // The flash button is only ever made visible here. A false callback leaves it as it is.
        remoteView?.setOnLightVisibleCallback { visible -> onLightVisible(visible) }
        remoteView?.setOnResultCallback { result -> onScanResult(result) }
        // The RemoteView needs its onCreate before it is attached; the lifecycle overrides below
        // forward the remaining callbacks in the same order.
        remoteView?.onCreate(savedInstanceState)
        val params1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        scanContainer?.addView(remoteView, params1)
        setupFlashButton()
        setupBackButton()
    }

    /**
     * 是否有闪光灯
     */
    private fun onLightVisible(isVisible: Boolean) {
        if (isVisible == true) {
            flashButton?.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * 识别成功
     */
    private fun onScanResult(result: Array<HmsScan>?) {
        // Null or empty results are ignored, as is a result whose first entry is null or has an
        // empty value. Only the first entry is checked here, but handleScanResults then walks
        // every entry.
        if (result != null) {
            if (result.size > 0 && result.get(0) != null) {
                if (!TextUtils.isEmpty(result.get(0).getOriginalValue()) == true) {
                    handleScanResults(result)
                }
            }
        }
    }

    /**
     * Only the length is checked, so any 17-character value passes. Every rejected value shows a
     * toast.
     */
    private fun isValidSn(sn: String?): Boolean {
        if (sn == null || sn.length != 17) {
            Toast.makeText(this, R.string.pair_boiler_invalid_sn, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    protected override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }

    protected override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    protected override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    protected override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    protected override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    /**
     * Passes the arguments straight to errorPost, inherited from MyAppCompatActivity.
     */
    fun postError(code: Int, flag: Boolean) {
        errorPost(code, flag)
    }

    fun showPairTip() {
        var name = getString(R.string.public_project_name_ciaowarm_smart)
        // Project 53 gets its own product name in the message; every other project gets the
        // default name.
        if (projectId == 53) {
            name = getString(R.string.public_project_name_xiaorong)
        }
        val builder = AlertDialog.Builder(this, R.style.mAlertDialog)
        builder.setMessage(getString(R.string.pair_boiler_tip, name))
            .setPositiveButton(
                android.R.string.ok
            ) { dialog, which -> onPairTipConfirmed(dialog, which) }
        builder.show()
    }

    /**
     * 配对提示弹窗确认
     */
    private fun onPairTipConfirmed(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun setupBackButton() {
        backButton?.setOnClickListener { onBackClick(it) }
    }

    /**
     * 返回按钮点击
     */
    private fun onBackClick(view: View) {
        finish()
    }

    private fun setupFlashButton() {
        flashButton?.setOnClickListener { onFlashClick(it) }
    }

    /**
     * 闪光灯按钮点击
     */
    private fun onFlashClick(view: View) {
        // If the light is on, switching turns it off and shows icon index 1 (flashlight_off).
        // Otherwise the light is turned on and icon index 0 is shown.
        if (remoteView?.getLightStatus() == true) {
            remoteView?.switchLight()
            flashButton?.setImageResource(flashIcons[1])
        } else {
            remoteView?.switchLight()
            flashButton?.setImageResource(flashIcons[0])
        }
    }

    /**
     * Each valid entry shows a success toast and, when a gateway id was supplied, sends its own
     * bind request, so several valid codes in one result send several requests.
     */
    private fun handleScanResults(results: Array<HmsScan>) {
        for (scanResult: HmsScan? in results) {
            if (isValidSn(scanResult!!.getOriginalValue()) == true) {
                Toast.makeText(
                    this, R.string.login_register_scan_success, Toast.LENGTH_SHORT
                ).show()
                if (gatewayId != 0) {
                    boilerBindingClient!!.bindBoiler(
                        MainApplication.getInstance().getUser().getId(), gatewayId, scanResult.getOriginalValue()
                    )
                }
            }
        }
    }
}
