/*
 * Gates the move to ESP device scanning behind two checks: Bluetooth runtime permissions first,
 * then whether the Bluetooth adapter is on. Each check picks one of three screen states through
 * the show* methods. onResume re-runs the checks every time the screen comes back to the front,
 * such as on return from the Bluetooth settings. onRequestPermissionsResult re-runs them right
 * after the permission dialog. The gateway and project ids read from the launching intent are
 * passed on unchanged to ScanEspDeviceActivity when the next-step button is pressed.
 */
package com.calvetor.ciaowarm.activity.esp

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.util.MyLogUtils
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.NoticeAnimation

class P42ScanReadyActivity: MyAppCompatActivity() {
    private var btnTurnOnBlu: Button? = null
    private var btnNextStep: Button? = null
    private var btnPermission: Button? = null
    private var tvNotifyTitle: TextView? = null
    private var tvNotifyContent: TextView? = null
    private var notice: NoticeAnimation? = null
    private var noticeImg: Bitmap? = null
    /**
     * Both ids stay 0 when the launching intent lacks the extra, and 0 is then forwarded as is.
     */
    private var trgGatewayId:Int = 0
    private var trgProjectId:Int = 0

    companion object{
        private const val REQUEST_PERMISSION = 1
        private const val REQUEST_BLUETOOTH = 2
    }

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, false, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() {
               finish()
            }
            override fun onMiddleClick() {}
            override fun onRightClick() {}
        })
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_p42_scan_ready
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化view
        btnTurnOnBlu = findViewById(R.id.btnTurnOnBlu)
        btnNextStep = findViewById(R.id.btnNextStep)
        btnPermission = findViewById(R.id.btnPermission)
        notice = findViewById(R.id.notice)
        tvNotifyTitle = findViewById(R.id.tvNotifyTitle)
        tvNotifyContent = findViewById(R.id.tvNotifyContent)
        // getIntExtra falls back to 0 for a missing key, so a launch without ids does not fail
        // here.
        trgGatewayId = intent.getIntExtra("gateway_id",0)
        trgProjectId = intent.getIntExtra("project_id",0)

        btnTurnOnBlu?.setOnClickListener {
            // Only opens the system Bluetooth settings and does not switch the adapter on itself.
            // When the user comes back, onResume checks the adapter again and changes the screen
            // state.
            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
        // This button is visible only in the gateway state, which requires the permissions to be
        // granted and Bluetooth to be on.
        btnNextStep?.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@P42ScanReadyActivity, ScanEspDeviceActivity::class.java)
            intent.putExtra("gateway_id",trgGatewayId)
            intent.putExtra("project_id",trgProjectId)
            startActivity(intent)
        }
        btnPermission?.setOnClickListener{
            permissionRequire()
        }

    }
    /**
     * On Android 12 (S) and later, BLE scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
     * Earlier versions require location permission for scan results. This list must match the pair
     * checked in hasPermission, or the screen could stay in the permission state after every
     * grant.
     */
    private fun permissionRequire(){
        val requestPermissions = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions.add(Manifest.permission.BLUETOOTH_SCAN)
            requestPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            requestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        ActivityCompat.requestPermissions(
            this,
            requestPermissions.toTypedArray(),
            REQUEST_PERMISSION
        )
    }

    /**
     * Returns true only when both permissions of the pair for the running version are granted. One
     * granted and one denied still counts as missing.
     */
    private fun hasPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A single denial clears granted and leaves the screen as it is. For example, with SCAN
     * granted and CONNECT denied, one CONNECT toast appears and nothing else changes. A denied
     * coarse location shows no toast because only fine location has a branch. An empty permissions
     * array, as from a cancelled dialog, keeps granted true, so the code goes straight to the
     * Bluetooth check. requestCode is not inspected.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var granted = true
        for (i in permissions.indices) {
            val perm = permissions[i]
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                granted = false
                when(perm){
                    Manifest.permission.BLUETOOTH_SCAN ->{
                        Toast.makeText(this,R.string.p42_ble_scan_permission_notify, Toast.LENGTH_SHORT).show()
                    }
                    Manifest.permission.BLUETOOTH_CONNECT ->{
                        Toast.makeText(this,R.string.p42_ble_connect_permission_notify, Toast.LENGTH_SHORT).show()
                    }
                    Manifest.permission.ACCESS_FINE_LOCATION ->{
                        Toast.makeText(this,R.string.p42_permission_notify, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        if(granted){
            if (checkAndOpenBluetooth()) {
                showGatewayRequired()
            } else {
                showBluetoothRequired()
            }
        }
    }
    /**
     * Runs on every return to the foreground, with the permission check first and the adapter
     * state second, so a state change made outside the app is picked up here.
     */
    override fun onResume() {
        super.onResume()
        if (hasPermission()) {
            if (checkAndOpenBluetooth()) {
                showGatewayRequired()
            } else {
                showBluetoothRequired()
            }
        } else {
            showPermissionRequired()
        }
    }
    /**
     * Only reads the adapter state and never enables it. It returns false on devices with no
     * Bluetooth adapter, where getDefaultAdapter gives null, as well as when the adapter is off.
     */
    private fun checkAndOpenBluetooth(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        return if (adapter == null || !adapter.isEnabled) {
            false
        } else{
            MyLogUtils.debug("蓝牙已打开")
            true
        }
    }
    /**
     * showBluetoothRequired, showGatewayRequired and showPermissionRequired each set the image,
     * title and content, and leave exactly one of the three buttons visible.
     */
    private fun showBluetoothRequired(){
        //显示请打开蓝牙
        noticeImg = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.notice_bluetooth, null)
        if (noticeImg!= null){
            notice?.setMainImg(noticeImg!!)
        }
        tvNotifyTitle?.text = getString(R.string.p42_notify_title_bluetooth)
        tvNotifyContent?.text = getString(R.string.p42_notify_content_bluetooth)
        btnPermission?.visibility = View.GONE
        btnNextStep?.visibility = View.GONE
        btnTurnOnBlu?.visibility = View.VISIBLE
    }

    private fun showGatewayRequired(){
        //显示下一步（连接网关)
        noticeImg = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.notice_gateway_42, null)
        if (noticeImg!= null){
            notice?.setMainImg(noticeImg!!)
        }
        tvNotifyTitle?.text = getString(R.string.p42_notify_title_gateway)
        tvNotifyContent?.text = getString(R.string.p42_notify_content_gateway)
        btnPermission?.visibility = View.GONE
        btnNextStep?.visibility = View.VISIBLE
        btnTurnOnBlu?.visibility = View.GONE
    }

    private fun showPermissionRequired(){
        //显示权限获取
        noticeImg = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.notice_permission, null)
        if (noticeImg!= null){
            notice?.setMainImg(noticeImg!!)
        }
        tvNotifyTitle?.text = getString(R.string.p42_notify_title_permission)
        tvNotifyContent?.text = getString(R.string.p42_notify_content_permission)
        btnPermission?.visibility = View.VISIBLE
        btnNextStep?.visibility = View.GONE
        btnTurnOnBlu?.visibility = View.GONE
    }

}
