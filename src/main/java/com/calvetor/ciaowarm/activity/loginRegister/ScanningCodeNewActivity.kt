/*
 * Scans a gateway QR code, either live from the camera through an HMS RemoteView or from a gallery
 * image, and turns the decoded text into a bind request. Both paths meet in handleScanResults,
 * which checks each value with isValidScanResult and hands accepted ones to
 * GatewayApplyPresenter.bindGateway. The presenter answers through the ApplyResultCallback and
 * BindResultCallback methods. A successful bind opens EnterDeviceInfoActivity, an already-bound
 * gateway offers to apply to its owner, and a granted application returns the gateway id to the
 * caller. The lifecycle overrides forward every activity lifecycle call to the RemoteView.
 */
package com.calvetor.ciaowarm.activity.loginRegister

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity

import org.json.JSONException
import org.json.JSONObject

import q4.ApplyResultCallback
import q4.BindResultCallback

import w4.GatewayApplyPresenter

import y4.CountryCodeProvider
import util.ErrorMessages

class ScanningCodeNewActivity : MyAppCompatActivity(), ApplyResultCallback, BindResultCallback {
    private var backButton: ImageView? = null
    private var flashButton: ImageView? = null
    private var albumButton: ImageView? = null
    private var presenter: GatewayApplyPresenter? = null
    private var scannedValue: String? = null

    private var screenWidth = 0
    private var screenHeight = 0

    private val flashlightIcons = intArrayOf(R.drawable.flashlight_on, R.drawable.flashlight_off)

    /**
     * Gallery path: GetContent gives a null uri when the user backs out, and then nothing happens.
     * The chosen file is decoded as a bitmap with default analyzer options and null entries are
     * dropped. An empty result shows the wrong-id toast instead of calling handleScanResults.
     */
    private val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            val pickedImage = UriUtils.uri2File(uri)
            val scanResults = ScanUtil.decodeWithBitmap(this, ImageUtils.getBitmap(pickedImage), HmsScanAnalyzerOptions.Creator().create())
            val decodedResults = scanResults?.filterNotNull().orEmpty()
            if (decodedResults.isEmpty()) {
                Toast.makeText(this, R.string.login_register_wrong_id, Toast.LENGTH_SHORT).show()
            } else {
                handleScanResults(decodedResults.toTypedArray())
            }
        }
    }

    /**
     * Rejects a value, with a toast giving the reason, in three cases: it is null, it contains one
     * of the app's download-page addresses, or it equals the device id of a gateway in any of the
     * user's homes. The last case also finishes the activity because the gateway is already bound
     * to this user. Callers must stop on false.
     */
    private fun isValidScanResult(result: String?): Boolean {
        if (result == null) {
            Toast.makeText(this, R.string.login_register_wrong_id, Toast.LENGTH_SHORT).show()
            return false
        }
        if (result.contains("www.pgyer.com/ciaowarm") || result.contains("www.calvetor.com/ciaowarm/download/app")) {
            Toast.makeText(this, R.string.login_register_do_not_scan_download_url, Toast.LENGTH_LONG).show()
            return false
        }
        mainApplication.getUser().homeList?.let { homeList ->
            for (home in homeList) {
                home.getGateway().getDevice_id()?.let { deviceId ->
                    if (deviceId == result) {
                        Toast.makeText(this, R.string.login_register_bound_self, Toast.LENGTH_SHORT).show()
                        finish()
                        return false
                    }
                }
            }
        }
        return true
    }

    private fun initAlbumButton() {
        albumButton?.setOnClickListener {
            imagePickerLauncher.launch("image/*")
        }
    }

    private fun initBackButton() {
        backButton?.setOnClickListener {
            finish()
        }
    }

    /**
     * switchLight is called whatever getLightStatus reports, so each tap flips the current torch
     * state.
     */
    private fun initFlashButton() {
        flashButton?.setOnClickListener {
            if (remoteView?.getLightStatus() == true) {
                remoteView?.switchLight()
            } else {
                remoteView?.switchLight()
            }
        }
    }

    private var remoteView: RemoteView? = null
    private var scanContainer: FrameLayout? = null

    /**
     * Each accepted entry gets its own success toast and bindGateway call with the current user id
     * and country code. scannedValue ends up holding the last accepted value.
     */
    private fun handleScanResults(scanResults: Array<HmsScan>) {
        for (result in scanResults) {
            if (isValidScanResult(result.getOriginalValue())) {
                Toast.makeText(this, R.string.login_register_scan_success, Toast.LENGTH_SHORT).show()
                scannedValue = result.getOriginalValue()
                presenter?.bindGateway(mainApplication.getUser().getId(), scannedValue, CountryCodeProvider.getCountryCode())
            }
        }
    }

    override fun initToolbar() {
        myToolBar.visibility = View.GONE
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_scanning_2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        scanContainer = findViewById<FrameLayout>(R.id.rim)
        //扫描区域
        val scanAreaView = findViewById<View>(R.id.scan_area)
        //闪光灯
        flashButton = findViewById<ImageView>(R.id.flush_btn)
        //相册
        albumButton = findViewById<ImageView>(R.id.album_btn)
        //返回
        backButton = findViewById<ImageView>(R.id.ivBack)

        presenter = GatewayApplyPresenter(this, this)

        // verticalBias is a 0–1 fraction and is used below as the scan area's vertical centre,
        // relative to the full screen height.
        val params = scanAreaView.layoutParams as ConstraintLayout.LayoutParams
        val scanHeight = params.verticalBias

        // 获取屏幕宽高
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels

        // The box is the scan area's layout size plus 50 px, centred horizontally. Example: screen
        // 1080×2000, area 600×600 and bias 0.4 give width 650, left 540−325=215, right 865, centre
        // 800, top 475 and bottom 1125. Both sizes must be fixed pixel values, since MATCH_PARENT
        // and WRAP_CONTENT are negative constants.
        val scanAreaWidth = scanAreaView.layoutParams.width + 50
        val scanAreaHeight = scanAreaView.layoutParams.height + 50
        val rect = Rect()
        rect.left = screenWidth / 2 - scanAreaWidth / 2
        rect.right = screenWidth / 2 + scanAreaWidth / 2
        rect.top = ((screenHeight * scanHeight).toFloat() - (scanAreaHeight / 2).toFloat()).toInt()
        rect.bottom = ((screenHeight * scanHeight).toFloat() + (scanAreaHeight / 2).toFloat()).toInt()

        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect)
            .setFormat(HmsScanBase.QRCODE_SCAN_TYPE)
            .setContinuouslyScan(false)
            .build()

        // Live path: results go on only when the array is non-empty and its first entry has a
        // non-empty original value. Later entries are not checked here, but each still passes
        // through isValidScanResult.
        remoteView?.setOnResultCallback { result ->
            result?.let { scanResults ->
                if (scanResults.isNotEmpty()) {
                    scanResults[0]?.let { firstResult ->
                        if (!TextUtils.isEmpty(firstResult.getOriginalValue())) {
                            handleScanResults(scanResults)
                        }
                    }
                }
            }
        }

        // The saved state is handed to the RemoteView here. The overrides below forward onStart,
        // onResume, onPause, onStop and onDestroy so the camera view follows the activity.
        remoteView?.onCreate(savedInstanceState)

        val params2 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        scanContainer?.addView(remoteView, params2)

        initFlashButton()

        initAlbumButton()

        initBackButton()
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    /**
     * Reports the applied gateway to the starting activity as RESULT_OK with its id in the
     * "gatewayId" extra, then closes.
     */
    override fun onApplySuccess(gatewayId: Int) {
        Toast.makeText(this, getString(R.string.login_register_apply_success), Toast.LENGTH_LONG).show()
        val intent = Intent()
        intent.putExtra("gatewayId", gatewayId)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Opens EnterDeviceInfoActivity with the home index and closes with result code 1, which is
     * neither RESULT_OK nor RESULT_CANCELED.
     */
    override fun onBindSuccess(homeIndex: Int) {
        Log.d(TAG, "绑定成功，ID" + scannedValue)
        val intent = Intent()
        intent.setClass(this, EnterDeviceInfoActivity::class.java)
        intent.putExtra("homeIndex", homeIndex)
        startActivity(intent)
        setResult(1)
        finish()
    }

    override fun onBindError(res_code: Int, is_btn: Boolean) {
        errorPost(res_code, is_btn)
    }

    /**
     * For the already-bound code, res_msg is parsed as JSON with int user_id and gateway_id and an
     * optional nickname. A missing nickname leaves nickName empty. A missing id or unparseable
     * text is only logged, and no dialog appears. Confirming the dialog calls applyForGateway with
     * the current user's id, that gateway_id and the owner's user_id. Any other code shows the
     * ErrorMessages text for res_code.
     */
    override fun onBindFailed(res_code: Int, res_msg: String?, is_btn: Boolean) {
        var nickName = ""
        Log.d(TAG, "绑定失败")
        //如果错误码是500021，说明网关已经被绑定
        if (res_code == 500021) {
            if (res_msg != null) {
                try {
                    val `object` = JSONObject(res_msg)
                    val user_id = `object`.getInt("user_id")
                    val gateway_id = `object`.getInt("gateway_id")
                    try {
                        if (`object`.getString("nickname") != "") {
                            nickName = "\"" + `object`.getString("nickname") + "\""
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    AlertDialog.Builder(this, R.style.mAlertDialog).setTitle(getString(R.string.login_register_bound)).setMessage(getString(R.string.login_register_bound_message, nickName))
                        .setPositiveButton(android.R.string.ok) { dialog: DialogInterface?, which: Int ->
                            presenter!!.applyForGateway(mainApplication.getUser().getId(), gateway_id, user_id)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog: DialogInterface?, which: Int -> }
                        .show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } else {
            Toast.makeText(this, ErrorMessages.getMessage(this, res_code, is_btn), Toast.LENGTH_SHORT).show()
        }
    }
}
