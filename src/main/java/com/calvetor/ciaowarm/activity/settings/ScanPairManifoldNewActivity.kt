/*
 * Scans a QR code, either live through an HMS ScanKit RemoteView or from a gallery image, and uses
 * a device ID found in it to request a manifold pairing for the gateway passed in the intent.
 * onCreate sizes the scan box from the scan_area view, builds the RemoteView, and wires the flash,
 * album and back buttons. Every activity lifecycle callback is then forwarded to that view. Camera
 * and album results both meet in onScanResult, which hands valid ones to handleScanResults to
 * extract the ID, show a toast and call ManifoldPairApi.pairManifold with the current user's id.
 */
package com.calvetor.ciaowarm.activity.settings

import android.content.DialogInterface
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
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
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity

import presenter.ManifoldPairApi

class ScanPairManifoldNewActivity : MyAppCompatActivity() {
    private var scanContainer: FrameLayout? = null
    private var remoteView: RemoteView? = null
    private var backButton: ImageView? = null
    private var flashButton: ImageView? = null
    private var albumButton: ImageView? = null
    /**
     * Stays 0 when the intent has no "gatewayId" extra, and 0 stops handleScanResults from sending
     * a pairing request.
     */
    private var gatewayId = 0
    private var presenter: ManifoldPairApi? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private val flashIcons = intArrayOf(R.drawable.flashlight_on, R.drawable.flashlight_off)
    /**
     * Registered as a field so it exists before the activity starts; the picked image goes to
     * onAlbumImagePicked.
     */
    private val albumLauncher: ActivityResultLauncher<String?> = registerForActivityResult(ActivityResultContracts.GetContent()) { imageUri: Uri? ->
        this.onAlbumImagePicked(imageUri)
    }

    /**
     * 提取有效的设备ID
     */
    private fun extractDeviceId(originalValue: String): String? {
        // Returns null unless the input holds exactly one "device_id=" whose tail contains "M".
        // Then the first 37 characters of that tail are kept. For example, "x&device_id=M…"
        // splits into ["x&", "M…"].
        var deviceId: String? = null
        if (originalValue.contains("device_id")) {
            val values: Array<String?> = originalValue.split("device_id=").toTypedArray()
            if (values.size == 2 && values[1]!!.contains("M")) {
                deviceId = values[1]!!.take(37)
            }
        }
        return deviceId
    }

    override fun initToolbar() {
        myToolBar.visibility = View.GONE
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_scan_pair_manifold_2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanContainer = findViewById(R.id.rim)
        val scan_area = findViewById<View>(R.id.scan_area)
        flashButton = findViewById<ImageView>(R.id.flush_btn)
        albumButton = findViewById<ImageView>(R.id.album_btn)
        backButton = findViewById<ImageView>(R.id.ivBack)
        presenter = ManifoldPairApi(this)
        val intent = intent
        if (intent.hasExtra("gatewayId")) {
            gatewayId = intent.getIntExtra("gatewayId", 0)
        }

        //设置扫描区域，宽高各加50px
        val param = scan_area.layoutParams as ConstraintLayout.LayoutParams
        val pec = param.verticalBias //该view设置在竖直方向的百分比
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
        // Reads the declared pixel size from the layout params, because during onCreate nothing
        // has been measured yet.
        val scanWidth = scan_area.layoutParams.width + 50
        val scanHeight = scan_area.layoutParams.height + 50
        // The box is centred horizontally, and its vertical centre sits at the bias fraction of
        // the screen height. Example: a 1080x2340 screen, a 600x600 scan_area and bias 0.4 give a
        // scan size of 650, left 540-325=215, right 865, centre 936, top 611 and bottom 1261.
        val rect = Rect()
        rect.left = screenWidth / 2 - scanWidth / 2
        rect.right = screenWidth / 2 + scanWidth / 2
        rect.top = (screenHeight * pec - scanHeight / 2).toInt()
        rect.bottom = (screenHeight * pec + scanHeight / 2).toInt()

        // Instantiate the RemoteView.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE).setContinuouslyScan(false).build()
        // Show the flash button when the light becomes available.
        remoteView?.setOnLightVisibleCallback { visible: Boolean ->
            this.onLightVisibilityChanged(visible)
        }
        // Observe the scanning result callback.
        remoteView?.setOnResultCallback { result ->
            this.onScanResult(result)
        }
        // Load lifecycle for remoteView.
        remoteView?.onCreate(savedInstanceState)

        // Specify the layout.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Add the scanning view to the container.
        scanContainer?.addView(remoteView, params)
        setupFlashButton()
        setupAlbumButton()
        setupBackButton()
    }

    /**
     * Each lifecycle callback here is forwarded to remoteView so the camera preview follows the
     * activity; the null-safe calls skip it if it was never built.
     */
    protected override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }

    protected override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    protected override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    protected override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    protected override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    /**
     * Only the first entry is checked for a non-empty value, yet every entry is handled
     * afterwards, which is why the album path filters out null and empty entries first.
     */
    private fun onScanResult(result: Array<HmsScan>?) {
        // Check the result.
        if (result != null && result.size > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())
        ) {
            handleScanResults(result)
        }
    }

    /**
     * The button is shown once light becomes available; false leaves its visibility unchanged.
     */
    private fun onLightVisibilityChanged(visible: Boolean) {
        if (visible) {
            flashButton?.visibility = View.VISIBLE
        }
    }

    private fun setupFlashButton() {
        flashButton?.setOnClickListener { v: View? ->
            this.onFlashClick(v)
        }
    }

    /**
     * Each tap calls switchLight on the RemoteView when one exists.
     */
    private fun onFlashClick(v: View?) {
        if (remoteView != null && remoteView!!.getLightStatus()) {
            if (remoteView != null) {
                remoteView!!.switchLight()
            }
        } else {
            if (remoteView != null) {
                remoteView!!.switchLight()
            }
        }
    }

    private fun setupAlbumButton() {

        //从相册里识别二维码
        albumButton?.setOnClickListener { v: View? ->
            this.onAlbumClick(v)
        }
    }

    private fun onAlbumClick(v: View?) {
        albumLauncher.launch("image/*")
    }

    /**
     * Converts the picked Uri to a file and decodes it, and nothing happens if no bitmap results.
     * The analyzer uses default options instead of the QR-only setting of the live view.
     */
    private fun onAlbumImagePicked(imageUri: Uri?) {
        if (imageUri != null) {
            val origin = UriUtils.uri2File(imageUri)
            val bitmap = ImageUtils.getBitmap(origin)
            if (bitmap != null) {
                //适用于处理多个类型的码
                val result = ScanUtil.decodeWithBitmap(this, bitmap, HmsScanAnalyzerOptions.Creator().create())
                // Dropping null and empty entries makes the first-entry check in onScanResult hold
                // for the whole array; an empty array is rejected there.
                onScanResult(result?.filter { it != null && !TextUtils.isEmpty(it.originalValue) }?.toTypedArray())
            }
        }
    }

    private fun setupBackButton() {
        backButton?.setOnClickListener { v: View? ->
            this.onBackClick(v)
        }
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * Runs once per code, so a picture with several codes shows one toast each and can send
     * several pairing requests.
     */
    private fun handleScanResults(result: Array<HmsScan>) {
        for (scan: HmsScan? in result) {
            val originalValue = scan!!.originalValue

            val deviceId = extractDeviceId(originalValue)
            if (deviceId != null) {
                Toast.makeText(this, R.string.login_register_scan_success, Toast.LENGTH_SHORT).show()

                // Without a gateway id the scan only shows the success toast, and no request is
                // sent.
                if (gatewayId != 0) {
                    presenter?.pairManifold(MainApplication.getInstance().getUser().id, gatewayId, deviceId)
                }
            } else {
                Toast.makeText(this, R.string.settings_manifold_invalid_id, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Forwards an error code and refresh flag to the inherited errorPost.
     */
    fun postError(code: Int, refresh: Boolean) {
        errorPost(code, refresh)
    }

    /**
     * Uses the mAlertDialog style; confirming closes the activity through onDialogConfirm.
     */
    fun showPairTip() {
        AlertDialog.Builder(this, R.style.mAlertDialog)
            .setMessage(this.getString(R.string.settings_manifold_pair_tip))
            .setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> this.onDialogConfirm(dialog, which) })
            .show()
    }

    private fun onDialogConfirm(dialog: DialogInterface?, which: Int) {
        finish()
    }
}
