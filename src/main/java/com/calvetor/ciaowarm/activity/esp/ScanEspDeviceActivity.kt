/*
 * Runs a four-second Bluetooth LE scan for devices whose names start with CIAOWARM and lists them
 * strongest signal first, using the project and gateway IDs passed in the intent to spot one
 * target device. Scan callbacks write results into a shared map keyed by device address, and a
 * single background task reads a snapshot of that map each second and hands a sorted copy to the
 * UI thread. When time runs out, or the target is found and its future is cancelled, that task
 * stops the scan and does one final update, which shows either the list or a failure dialog.
 * Tapping a row opens P42WifiListFromDeviceActivity with the chosen device.
 */
package com.calvetor.ciaowarm.activity.esp

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.util.MyLogUtils
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.NoticeAnimation

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ScanEspDeviceActivity : MyAppCompatActivity() {

    private var recyclerView: RecyclerView? = null

    private var mBleAdapter: BleAdapter? = null
    /**
     * Read by the adapter and changed only on the UI thread, where each update clears it and
     * refills it from a map snapshot.
     */
    private var mBleList: LinkedList<ScanResult>? = null
    private var btnNotFoundDevice: Button? = null
    private var notice: NoticeAnimation? = null
    private var tvScanning: TextView? = null
    private var ivRefresh: ImageView? = null
    private var clFoundDevice: View? = null
    private var btConfigWiFi: Button? = null


    /**
     * Screen states for changeScanStatus: scanning, failed or finished with results.
     */
    companion object{
        const val STATUS_SCANNING = 0x01
        const val STATUS_SCAN_FAIL = 0x02
        const val STATUS_SCAN_SUCCESS = 0x03
    }

    /**
     * Set by checkBleName once a name matches the project and gateway IDs.
     */
    private var trgBluetoothDevice: BluetoothDevice? = null

    /**
     * Read from the intent extras and default to 0 when missing; checkBleName matches them as
     * plain substrings of the device name.
     */
    private var trgProjectId: Int = 0
    private var trgGatewayId: Int = 0


    //蓝牙名称过滤
    private var mBlufiFilter: String = "CIAOWARM"

    /**
     * A single thread, so only one polling task from scan runs at a time; shutdownNow in onDestroy
     * interrupts it.
     */
    private var mThreadPool: ExecutorService? = null

    /**
     * Keyed by MAC address, so repeated reports of one device replace its earlier entry. Scan
     * callbacks and the polling task both use it under synchronized(map), and onDestroy sets it to
     * null so later callbacks and updates do nothing.
     */
    private var mDeviceMap: HashMap<String, ScanResult>? = null
    private var mScanCallback: ScanCallback? = null
    /**
     * Written on the UI thread in scan and read by the polling thread, hence volatile.
     */
    @Volatile
    private var mScanStartTime = 0L

    /**
     * Cancelling it with interrupt set wakes the polling task from its sleep so it ends at once.
     */
    private var mUpdateFuture: Future<Boolean>? = null

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, false, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {
            }

            override fun onRightClick() {
            }

        })
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_scan_esp_device
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        recyclerView = findViewById(R.id.recycler_view)
        btnNotFoundDevice = findViewById(R.id.btnNotFoundDevice)
        notice = findViewById(R.id.notice)
        tvScanning = findViewById(R.id.tvScanning)
        ivRefresh = findViewById(R.id.ivRefresh)
        clFoundDevice = findViewById(R.id.clFoundDevice)

        trgProjectId = intent.getIntExtra("project_id", 0)
        trgGatewayId = intent.getIntExtra("gateway_id", 0)


        mThreadPool = Executors.newSingleThreadExecutor()
        notice?.setMainImg(BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.notice_bluetooth, null))

        mBleList = LinkedList()
        mBleAdapter = BleAdapter(mBleList!!)
        recyclerView?.adapter = mBleAdapter

        mDeviceMap = HashMap()
        mScanCallback = ScanCallback()

        btnNotFoundDevice?.setOnClickListener { finish() }
        // The bounds check covers a tap that lands after the list was cleared by a new scan.
        mBleAdapter?.setOnBleClickListener(object : BleAdapter.OnBleClickListener {
            override fun onBleClick(position: Int, gatewayID: String?) {
                mBleList?.let {
                    if (it.size > position) {
                        val intent = Intent()
                        intent.putExtra("ble_device", it[position].device)
                        intent.putExtra("gateway_id", gatewayID)
                        intent.setClass(this@ScanEspDeviceActivity, P42WifiListFromDeviceActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })
        // Refresh is hidden while scanning, so it can only start a new scan after the previous one
        // has finished.
        ivRefresh?.setOnClickListener{
            changeScanStatus(STATUS_SCANNING)
            scan()
        }

        changeScanStatus(STATUS_SCANNING)
        scan()
    }

    /**
     * Toggles the status text, the list and the refresh icon; the success state leaves the last
     * status text unchanged, only hidden.
     */
    private fun changeScanStatus(changeTo: Int) {
        when(changeTo) {
            STATUS_SCANNING -> {
                tvScanning?.visibility = View.VISIBLE
                tvScanning?.text = getString(R.string.p42_scanning)
                recyclerView?.visibility = View.GONE
                ivRefresh?.visibility = View.GONE
            }
            STATUS_SCAN_FAIL -> {
                tvScanning?.visibility = View.VISIBLE
                tvScanning?.text = getString(R.string.p42_scan_ble_fail)
                recyclerView?.visibility = View.GONE
                ivRefresh?.visibility = View.VISIBLE
            }
            STATUS_SCAN_SUCCESS -> {
                tvScanning?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                ivRefresh?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * On Android 12 and above a missing BLUETOOTH_SCAN permission counts as no match, because
     * reading the name needs it.
     */
    private fun checkBleName(bluetoothDevice: BluetoothDevice): Boolean{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) !=
            PackageManager.PERMISSION_GRANTED) {
            return false
        }
        // All three substrings must appear; with project 12 and gateway 3 a name such as
        // CIAOWARM_12_3 matches, and a gateway of 1 would also match the digits in 12.
        if(bluetoothDevice.name.isNotEmpty() &&
            bluetoothDevice.name.contains("CIAOWARM") &&
            bluetoothDevice.name.contains("$trgProjectId") &&
            bluetoothDevice.name.contains("$trgGatewayId")
        ){
            Toast.makeText(this, R.string.p42_found_trg_device, Toast.LENGTH_SHORT).show()
            clFoundDevice?.visibility = View.VISIBLE
            trgBluetoothDevice = bluetoothDevice
            return true
        }else{
            return false
        }
    }

    /**
     * Fails early, with a toast and the failed state, when Bluetooth is off or from Android 6 when
     * location is off; otherwise it resets the results and starts the scan and its polling task.
     */
    private fun scan() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val bleScanner = bluetoothAdapter.bluetoothLeScanner

        if (!bluetoothAdapter.isEnabled || bleScanner == null) {
            Toast.makeText(this, R.string.p42_ble_disable, Toast.LENGTH_SHORT).show()
            changeScanStatus(STATUS_SCAN_FAIL)
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
                Toast.makeText(this, R.string.p42_location_disable, Toast.LENGTH_SHORT).show()
                changeScanStatus(STATUS_SCAN_FAIL)
                return
            }
        }

        // Old results are dropped so a rescan starts from an empty list.
        mDeviceMap?.clear()
        mBleList?.clear()
        mBleAdapter?.notifyDataSetChanged()

        mScanStartTime = SystemClock.elapsedRealtime()
        MyLogUtils.debug("Start scan ble")

        // Without the permission the scan is skipped, but the polling task still runs and finishes
        // with an empty map, so the failure dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) !=
            PackageManager.PERMISSION_GRANTED) { }else {
            val builder = ScanSettings.Builder()
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            bleScanner.startScan(null, builder.build(), mScanCallback)
        }

        // Sleeps one second per pass and publishes a partial list until the time limit passes or
        // the thread is interrupted.
        mUpdateFuture = mThreadPool?.submit<Boolean> {
            while (!Thread.currentThread().isInterrupted) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    break
                }

                // Because each pass sleeps first, the limit is usually passed on the fourth
                // wake-up, so about three partial updates come before the final one.
                if (SystemClock.elapsedRealtime() - mScanStartTime > 4 * 1000) {
                    break
                }

                onIntervalScanUpdate(false)
            }
            // The scanner is fetched again because the adapter state may have changed since the
            // scan started.
            val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
            if (scanner != null) {
                scanner.stopScan(mScanCallback)
            }
            // Runs on both exits, after a timeout or an interrupt, so the final screen state is
            // always set.
            onIntervalScanUpdate(true)

            MyLogUtils.debug("Scan ble thread is interrupted")
            true
        }
    }

    /**
     * Publishes the current results, and when scanFinish is true also picks the final state from
     * the map size.
     */
    private fun onIntervalScanUpdate(scanFinish: Boolean) {
        mDeviceMap?.run {

            // Copying under the lock lets sorting and the UI handoff run without blocking scan
            // callbacks.
            val devices = synchronized(this) { ArrayList(this.values) }
            // Strongest signal first: an RSSI of -40 sorts before -70.
            Collections.sort(devices) { dev1, dev2 -> dev2.rssi.compareTo(dev1.rssi) }

            runOnUiThread {
                mBleList?.clear()
                mBleList?.addAll(devices)
                mBleAdapter?.notifyDataSetChanged()
            }
        }

        if(scanFinish) {
            // An empty map means no CIAOWARM device was seen; OK closes the screen, while Cancel
            // keeps it open with refresh available.
            runOnUiThread {mDeviceMap?.run {
                if (this.size == 0) {
                    changeScanStatus(STATUS_SCAN_FAIL)

                    val mAlertDialog = AlertDialog.Builder(this@ScanEspDeviceActivity, R.style.mAlertDialog)
                    mAlertDialog.setTitle(getString(R.string.p42_scan_ble_fail_title))
                        .setMessage(getString(R.string.p42_scan_ble_fail_content))
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            finish()
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        }
                        .show()
                } else
                    changeScanStatus(STATUS_SCAN_SUCCESS)
            }}
        }
    }

    /**
     * An inner class, so results reach the activity's map and target check directly.
     */
    inner class ScanCallback : android.bluetooth.le.ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            for (result in results) {
                onLeScan(result)
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onLeScan(result)
        }

        /**
         * Ignores devices with no name or a name without the filter prefix, then records the
         * result and checks for the target.
         */
        private fun onLeScan(result: ScanResult) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this@ScanEspDeviceActivity, Manifest.permission.BLUETOOTH_SCAN) !=
                PackageManager.PERMISSION_GRANTED) {
                return
            }
            val device = result.device

            val deviceName = device.name
            if (!TextUtils.isEmpty(mBlufiFilter) && (deviceName == null || !deviceName.startsWith(
                    mBlufiFilter
                ))
            ) {
                return
            }

            mDeviceMap?.let { synchronized(it) { it.put(result.device.address, result) } }

            // The matching device is stored above before the scan stops, so it appears in the
            // final list.
            if(checkBleName(device)){
                MyLogUtils.debug("扫描到目标蓝牙设备：$deviceName")
                stopScan()
            }
        }
    }

    /**
     * Can be called from a scan callback or from onDestroy. It stops the scan and interrupts the
     * polling task, which then stops the scan again and does its final update.
     */
    private fun stopScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this@ScanEspDeviceActivity, Manifest.permission.BLUETOOTH_SCAN) !=
            PackageManager.PERMISSION_GRANTED) { return }
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        bluetoothAdapter.bluetoothLeScanner?.stopScan(mScanCallback)
        mUpdateFuture?.cancel(true)
        MyLogUtils.debug("Stop scan ble")
    }

    /**
     * Clearing the map after stopping means any update still running finds null and skips
     * publishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopScan()
        mDeviceMap = null
        mThreadPool?.shutdownNow()
    }
}
