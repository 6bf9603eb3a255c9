/*
 * Walks the user through putting a gateway on Wi-Fi over Bluetooth LE with the BluFi client. It
 * connects to the BluetoothDevice passed in the intent, asks the device to scan for Wi-Fi
 * networks, lets the user pick one or type it in P42WifiConfigActivity, and posts the returned
 * configuration back over BLE. Three panels (BLE connect, Wi-Fi list, Wi-Fi connecting) are
 * swapped by the show* methods, which also record currentPageState. GattCallback receives link
 * events and BlufiCallbackMain receives protocol events, and both feed the shared connection flag
 * and the status-drawing helpers. After configuration, a device status response or a
 * gateway-online bus event sends the user on to MainControlActivity.
 */
package com.calvetor.ciaowarm.activity.esp

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import blufi.espressif.BlufiCallback
import blufi.espressif.BlufiClient
import blufi.espressif.params.BlufiConfigureParams
import blufi.espressif.params.BlufiParameter
import blufi.espressif.response.BlufiScanResult
import blufi.espressif.response.BlufiStatusResponse
import blufi.espressif.response.BlufiVersionResponse
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MainControlActivity
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.util.MyLogUtils
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.NoticeAnimation
import com.calvetor.model.Properties
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.Locale
import listener.ItemClickListener
import v4.BoilerEvent

class P42WifiListFromDeviceActivity : MyAppCompatActivity() {
    /**
     * Holds the one live BLE session; connect() closes and replaces it, and onDestroy closes and
     * clears it, so at most one client is open at a time.
     */
    private var mBlufiClient: BlufiClient? = null
    /**
     * Written from GATT callback threads and read inside the delayed main-thread check in
     * onGattConnected, so it is volatile to make the latest value visible across threads.
     */
    @Volatile
    private var mConnected = false
    private var mWifiManager: WifiManager? = null

    private var mDevice: BluetoothDevice? = null
    /**
     * Backs the adapter below. It is only changed in place (clear/addAll) and then followed by
     * notifyDataSetChanged, never reassigned.
     */
    private var mWifiList: ArrayList<BlufiScanResult> = arrayListOf()
    private var mWifiAdapter = WifiFormDeviceAdapter(mWifiList)
    /**
     * Main-thread handler used for the delayed "connected" display and for reacting to bus events.
     */
    private var handler = Handler()
    private var gatewayId: String? = null
    private var rvWifiList: RecyclerView? = null
    /**
     * Receives the result of P42WifiConfigActivity, whether opened from a list item or from manual
     * add. Only RESULT_OK is handled, and the "configure_param" extra may still be null, which
     * configure() tolerates.
     */
    private val myActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // 获取数据
            val configParams = result.data?.getSerializableExtra("configure_param") as BlufiConfigureParams?
            configure(configParams)
        }
    }
    /**
     * Tracks which of the three panels is showing. The bus observer reads it so a gateway-online
     * event only navigates while the Wi-Fi connecting panel is up.
     */
    private var currentPageState = PAGE_STATE_WIFI_LIST
    companion object {
        const val REQUEST_CONFIGURE: Int = 0x20

        /**
         * Page, BLE and Wi-Fi status codes are plain ints chosen in when blocks; a value outside a
         * group leaves the views unchanged.
         */
        const val PAGE_STATE_WIFI_LIST = 0
        const val PAGE_STATE_CONNECT_BLE = 1
        const val PAGE_STATE_CONNECT_WIFI = 2

        const val BLE_CONNECT_STATUS_CONNECTING = 0
        const val BLE_CONNECT_STATUS_CONNECTED = 1
        const val BLE_CONNECT_STATUS_CONNECT_FAIL = 2


        const val WIFI_STATUS_SCANNING = 0
        const val WIFI_STATUS_SCAN_FAIL = 1
        const val WIFI_STATUS_SCAN_SUCCESS = 2
    }

    private var notice: NoticeAnimation? = null
    private var clWifiList: View? = null
    private var clConnectBle: View? = null
    private var clWifiConnecting: View? = null
    private var ivConnectState: ImageView? = null
    private var tvConnectState: TextView? = null
    private var tvConnectNotice: TextView? = null
    private var btnConfigWifi: Button? = null
    private var btnConfigRetry: Button? = null
    private var btnManualAdd: Button? = null
    private var tvWifiConnecting: TextView? = null
    private var tvScanning: TextView? = null
    private var ivRefresh: ImageView? = null

    override fun mainLayoutId(): Int  = R.layout.activity_p42_wifi_list

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, false, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        // The left toolbar icon acts like Back: it asks the device to close the BLE link before
        // finishing.
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener{
            override fun onLeftClick() {
                mBlufiClient?.requestCloseConnection()
                finish()
            }
            override fun onMiddleClick() { }
            override fun onRightClick() { }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // The device to pair with and the gateway id both come from the launching intent. The id
        // is later compared as a string with gateway ids from the user's homes.
        mDevice = intent.getParcelableExtra<BluetoothDevice?>("ble_device")
        gatewayId = intent.getStringExtra("gateway_id")

        rvWifiList = findViewById(R.id.rvWifiList)
        notice = findViewById(R.id.notice)
        clConnectBle = findViewById(R.id.clConnectBle)
        clWifiList = findViewById(R.id.clWifiList)
        clWifiConnecting = findViewById(R.id.clWifiConnecting)
        ivConnectState = findViewById(R.id.ivConnectState)
        tvConnectNotice = findViewById(R.id.tvConnectNotice)
        tvConnectState = findViewById(R.id.tvConnectState)
        btnConfigWifi = findViewById(R.id.btnConfigWifi)
        btnConfigRetry = findViewById(R.id.btnConfigRetry)
        btnManualAdd = findViewById(R.id.btnManualAdd)
        tvScanning = findViewById(R.id.tvScanning)
        tvWifiConnecting = findViewById(R.id.tvWifiConnecting)
        ivRefresh = findViewById(R.id.ivRefresh)

        notice?.setMainImg(BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.notice_gateway_42, null))
        rvWifiList?.adapter = mWifiAdapter
        // This button is only made visible once BLE is connected. It switches to the list panel in
        // scanning state and asks the device to scan, and results arrive in onDeviceScanResult.
        btnConfigWifi?.setOnClickListener {
            showWifiList()
            changeWifiStatus(WIFI_STATUS_SCANNING)
            requestDeviceWifiScan()
        }
        // After a failed BLE connection this starts the scan-ready screen over again; the current
        // screen stays open.
        btnConfigRetry?.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, P42ScanReadyActivity::class.java)
            startActivity(intent)
        }
        btnManualAdd?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("gateway_id", gatewayId)
            intent.setClass(this, P42WifiConfigActivity::class.java)
            myActivityLauncher.launch(intent)
        }
        // Empties the list before rescanning so old networks are not shown next to the new scan
        // result.
        ivRefresh?.setOnClickListener {
            mWifiList.clear()
            mWifiAdapter.notifyDataSetChanged()
            requestDeviceWifiScan()
            changeWifiStatus(WIFI_STATUS_SCANNING)
        }
        mWifiAdapter.onRecyclerViewListener = (object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Checks the position against the current list size, since a refresh may have
                // cleared the list between drawing a row and the click.
                if (mWifiList.size > position) {
                    val intent = Intent()
                    intent.putExtra("ssid", mWifiList[position].ssid)//wifi名称
                    intent.putExtra("gateway_id", gatewayId)
                    intent.setClass(this@P42WifiListFromDeviceActivity, P42WifiConfigActivity::class.java)
                    myActivityLauncher.launch(intent)
                }
            }

            override fun onItemLongClick(position: Int): Boolean {
                return false
            }
        })
        // Startup order: show the BLE panel in connecting state, start the GATT connection, then
        // subscribe to gateway bus events.
        showConnectBle()
        showBleConnectStatus(BLE_CONNECT_STATUS_CONNECTING)
        connect()
        observeWebSocketBusAction()
        // From API 33 the platform back dispatcher is used, and before it the AndroidX one; both
        // close the BLE link and finish, the same as the toolbar icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                mBlufiClient?.requestCloseConnection()
                finish()
            }
        } else {
            onBackPressedDispatcher.addCallback(this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        mBlufiClient?.requestCloseConnection()
                        finish()
                    }
                }
            )
        }

    }

    /**
     * Swaps the list area between the text line and the RecyclerView. The refresh icon is hidden
     * only while a scan is running, so the user cannot start a second scan mid-scan. A successful
     * scan leaves the status text as it was, because the text is hidden.
     */
    private fun changeWifiStatus(statusScanning: Int) {
        when (statusScanning) {
            WIFI_STATUS_SCANNING -> {
                tvScanning?.visibility = View.VISIBLE
                rvWifiList?.visibility = View.GONE
                tvScanning?.text = getString(R.string.p42_scanning)
                ivRefresh?.visibility = View.GONE
            }
            WIFI_STATUS_SCAN_FAIL -> {
                tvScanning?.visibility = View.VISIBLE
                rvWifiList?.visibility = View.GONE
                tvScanning?.text = getString(R.string.p42_scan_wifi_fail)
                ivRefresh?.visibility = View.VISIBLE
            }
            WIFI_STATUS_SCAN_SUCCESS -> {
                tvScanning?.visibility = View.GONE
                rvWifiList?.visibility = View.VISIBLE
                ivRefresh?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Posts the Wi-Fi settings over BLE only when the config screen returned some. It switches to
     * the connecting panel in both cases, which is the state the bus observer needs before it
     * reacts.
     */
    private fun configure(params: BlufiConfigureParams?) {
        if (params != null) {
            mBlufiClient?.configure(params)
        }
        showConnectWifi()
    }

    /**
     * Closes any earlier client first so that two GATT sessions never run against the device, then
     * builds a new one with both callbacks attached before calling connect.
     */
    private fun connect() {
        val oldClient = mBlufiClient
        if (oldClient != null) {
            oldClient.close()
            mBlufiClient = null
        }

        val gattCallback = GattCallback()
        mBlufiClient = BlufiClient(applicationContext, mDevice)
        mBlufiClient?.setGattCallback(gattCallback)
        mBlufiClient?.setBlufiCallback(BlufiCallbackMain())
        // Passes 5000 as the write timeout; when it expires, BlufiCallbackMain.onError receives
        // the timeout code handled there.
        mBlufiClient?.setGattWriteTimeout(5000)
        mBlufiClient?.connect()
    }

    private fun observeWebSocketBusAction() {
        // The observer is bound to this activity's lifecycle. An event counts only if its device
        // id matches a gateway in the user's homes and also equals, as a string, the gateway id
        // this screen was opened for.
        LiveEventBus.get("gatewayData", BoilerEvent::class.java).observe(this) { busAction:BoilerEvent ->
            val gatewayId = busAction.getDeviceId()
            val homeList = mainApplication.getUser().homeList
            if (homeList != null && homeList.size > 0) {
                for (home in homeList) {
                    val gateway = home.gateway
                    if (gateway != null) {
                        if (gateway.gateway_id == gatewayId && gatewayId.toString() == this.gatewayId){
                            // Work is posted to the main-thread handler, so the page-state check
                            // reflects the panel showing when it runs.
                            handler.post {
                                if (currentPageState == PAGE_STATE_CONNECT_WIFI) {
                                    val socketChanges = busAction.getPropertyIds()
                                    if (socketChanges != null && socketChanges.size > 0) {
                                        for (key in socketChanges) {
                                            // 网关上线后进入主控页面
                                            if (key != null && key == Properties.GATEWAY_ONLINE && gateway.isOnline){
                                                val intent = Intent()
                                                intent.setClass(this, MainControlActivity::class.java)
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    inner class BlufiCallbackMain : BlufiCallback() {
        @SuppressLint("MissingPermission")
        override fun onGattPrepared(
            client: BlufiClient,
            gatt: BluetoothGatt,
            service: BluetoothGattService,
            writeChar: BluetoothGattCharacteristic,
            notifyChar: BluetoothGattCharacteristic
        ) {
            // Called once the BluFi service and characteristics are found. It then asks for an MTU
            // of 512, and the outcome arrives in GattCallback.onMtuChanged.
            updateMessage("Discover service and characteristics success", false)

            val mtu = 512
            MyLogUtils.debug("Request MTU $mtu")
            // A false return means the request was not even started, so only a message is logged
            // and no onMtuChanged follows.
            if (!gatt.requestMtu(mtu)) {
                updateMessage(String.format(Locale.ENGLISH, "Request mtu %d failed", mtu), false)
            }
        }

        override fun onNegotiateSecurityResult(client: BlufiClient, status: Int) {
            if (status == 0) {
                updateMessage("Negotiate security complete", false)
            } else {
                updateMessage("Negotiate security failed，" + " code=" + status, false)
            }
        }

        override fun onPostConfigureParams(client: BlufiClient, status: Int) {
            if (status == 0) {
                updateMessage("Post configure params complete", false)
            } else {
                updateMessage("Post configure params failed, code=" + status, false)
            }
        }

        /**
         * Status 0 means the device answered after configuration. On the UI thread, if this
         * gateway id already belongs to one of the user's homes, the screen shows a loading text
         * and waits for the bus event; otherwise it goes straight to MainControlActivity.
         */
        override fun onDeviceStatusResponse(client: BlufiClient, status: Int, response: BlufiStatusResponse) {
            if (status == 0) {
                runOnUiThread {

                    var needLoading = false
                    gatewayId?.let { gatewayId ->
                        val homeList = mainApplication.getUser().homeList
                        homeList?.let {
                            if (it.size > 0) {
                                for (home in homeList) {
                                    val gateway = home.gateway
                                    // Compares as strings. For example, a gatewayId extra of "123"
                                    // and a home gateway_id of 123 both give "123", so needLoading
                                    // becomes true.
                                    if (gatewayId == gateway?.gateway_id.toString()) {
                                        needLoading = true
                                    }
                                }
                            }
                        }
                    }
                    if (needLoading) {
                        tvWifiConnecting?.text = getString(R.string.p42_loading_data)
                    } else {
                        val intent = Intent()
                        intent.setClass(this@P42WifiListFromDeviceActivity, MainControlActivity::class.java)
                        startActivity(intent)
                    }
                }
                val msg = String.format("Receive device status response:\n%s", response.generateValidInfo())
                updateMessage(msg, true)
            } else {
                updateMessage("Device status response error, code=" + status, false)
            }
        }

        /**
         * Replaces the whole list with this scan result and shows the RecyclerView. An empty
         * result still counts as success and shows an empty list.
         */
        override fun onDeviceScanResult(client: BlufiClient, status: Int, results: List<BlufiScanResult>) {
            if (status == 0) {
                val msg = StringBuilder()
                msg.append("Receive device scan result:\n")
                for (result in results) {
                    msg.append(result.toString()).append("\n")
                    MyLogUtils.debug("WiFi:$result")
                }
                updateMessage(msg.toString(), true)
                mWifiList.clear()
                mWifiList.addAll(results)
                mWifiAdapter.notifyDataSetChanged()
                changeWifiStatus(WIFI_STATUS_SCAN_SUCCESS)
            } else {
                // On failure the list panel shows the failure text with the refresh icon, plus a
                // dialog whose OK button only dismisses it.
                updateMessage("Device scan result error, code=" + status, false)
                changeWifiStatus(WIFI_STATUS_SCAN_FAIL)
                AlertDialog.Builder(this@P42WifiListFromDeviceActivity, R.style.mAlertDialog)
                    .setTitle(getString(R.string.p42_scan_wifi_fail_title))
                    .setMessage(getString(R.string.p42_scan_wifi_fail_content))
                    .setPositiveButton(android.R.string.ok) { dialog, which -> }
                    .show()
            }
        }

        override fun onDeviceVersionResponse(client: BlufiClient, status: Int, response: BlufiVersionResponse) {
            if (status == 0) {
                val msg = String.format("Receive device version: %s", response.versionString)
                updateMessage(msg, true)
            } else {
                updateMessage("Device version error, code=" + status, false)
            }
        }

        /**
         * The payload is shown as text built from the raw bytes with the platform default charset,
         * and only in the log.
         */
        override fun onPostCustomDataResult(client: BlufiClient, status: Int, data: ByteArray) {
            val dataStr = String(data)
            val format = "Post data %s %s"
            if (status == 0) {
                val msg = String.format(format, dataStr, "complete")
                updateMessage(msg, false)
            } else {
                val msg = String.format(format, dataStr, "failed")
                updateMessage(msg, false)
            }
        }

        override fun onReceiveCustomData(client: BlufiClient, status: Int, data: ByteArray) {
            if (status == 0) {
                val customStr = String(data)
                updateMessage(String.format("Receive custom data:\n%s", customStr), true)
            } else {
                updateMessage("Receive custom data error, code=" + status, false)
            }
        }

        /**
         * Every error is logged. Only the timeout code tears the session down: it closes the
         * client and then runs the same disconnected path as a dropped link.
         */
        override fun onError(client: BlufiClient, errCode: Int) {
            updateMessage(String.format(Locale.ENGLISH, "Receive error code %d", errCode), false)
            // -4000: Gatt写超时
            if (errCode == -4000) {
                updateMessage("Gatt write timeout", false)
                client.close()
                onGattDisconnected()
            }
        }
    }

    /**
     * The connected state is drawn 2 s later and only if the link is still up. If a disconnect
     * arrives at 1.5 s, mConnected is false when the check runs and the fail state stays.
     */
    private fun onGattConnected() {
        mConnected = true
        handler.postDelayed({ if (mConnected) showBleConnectStatus(BLE_CONNECT_STATUS_CONNECTED) }, 2000)
    }

    /**
     * May be called from GATT threads, so the view changes go through runOnUiThread. It always
     * returns to the BLE panel, whatever panel was showing.
     */
    private fun onGattDisconnected() {
        mConnected = false
        runOnUiThread {
            showConnectBle()
            showBleConnectStatus(BLE_CONNECT_STATUS_CONNECT_FAIL)
        }
    }

    private fun requestDeviceWifiScan() {
        mBlufiClient?.requestDeviceWifiScan()
    }

    override fun onDestroy() {
        mBlufiClient?.close()
        mBlufiClient = null
        super.onDestroy()
    }

    /**
     * The retry button appears only on failure and the configure button only on success; both are
     * hidden while connecting.
     */
    private fun showBleConnectStatus(connectStatus: Int) {
        when (connectStatus) {
            BLE_CONNECT_STATUS_CONNECTING -> {
                ivConnectState?.setImageResource(R.drawable.icon_connecting)
                tvConnectState?.text = getString(R.string.p42_connecting)
                tvConnectNotice?.text = getString(R.string.p42_connecting_notify)
                btnConfigWifi?.visibility = View.GONE
                btnConfigRetry?.visibility = View.GONE
            }
            BLE_CONNECT_STATUS_CONNECTED -> {
                ivConnectState?.setImageResource(R.drawable.icon_connected)
                tvConnectState?.text = getString(R.string.p42_connected)
                tvConnectNotice?.text = getString(R.string.p42_connected_notify)
                btnConfigWifi?.visibility = View.VISIBLE
                btnConfigRetry?.visibility = View.GONE
            }
            BLE_CONNECT_STATUS_CONNECT_FAIL -> {
                ivConnectState?.setImageResource(R.drawable.icon_connect_fail)
                tvConnectState?.text = getString(R.string.p42_connect_fail)
                tvConnectNotice?.text = getString(R.string.p42_connect_fail_notify)
                btnConfigWifi?.visibility = View.GONE
                btnConfigRetry?.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("MissingPermission")
    inner class GattCallback : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val address = gatt.device.address
            MyLogUtils.debug(String.format(
                Locale.ENGLISH,
                "onConnectionStateChange addr=%s, status=%d, newState=%d",
                address,
                status,
                newState)
            )

            // Any non-success status is treated as a lost link whatever newState says: the GATT is
            // closed and the fail UI is shown.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        onGattConnected()

                        updateMessage(String.format("Connected %s", address), false)
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // Closing the GATT on disconnect frees the platform connection slot; a
                        // later attempt needs connect() to build a new client.
                        gatt.close()
                        onGattDisconnected()

                        updateMessage(String.format("Disconnected %s", address), false)
                    }
                    else -> {}
                }
            } else {
                gatt.close()
                onGattDisconnected()

                updateMessage(String.format(Locale.ENGLISH, "Disconnect %s, status=%d", address, status), false)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            MyLogUtils.debug(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status))
            // On failure it only disconnects; the resulting state change then passes through
            // onConnectionStateChange, which closes the GATT and shows the fail state.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                updateMessage(String.format(Locale.ENGLISH, "Discover services error status %d", status), false)
            }
        }

        /**
         * A failed characteristic write drops the link the same way, instead of going on with a
         * half-sent message.
         */
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                updateMessage(String.format(Locale.ENGLISH, "WriteChar error status %d", status), false)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            MyLogUtils.debug(String.format(Locale.ENGLISH, "onDescriptorWrite status=%d", status))
            // Logs only the notification descriptor on the BluFi notify characteristic; other
            // descriptors are ignored.
            if (descriptor.uuid == BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR
                && descriptor.characteristic.uuid == BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC
            ) {
                updateMessage(String.format(Locale.ENGLISH, "Set notification enable %s",
                    if (status == BluetoothGatt.GATT_SUCCESS) " complete" else " failed"), false)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            MyLogUtils.debug(String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu))
            if (status == BluetoothGatt.GATT_SUCCESS) {
                updateMessage(String.format(Locale.ENGLISH, "Set mtu complete, mtu=%d ", mtu), false)
            } else {
                // If the 512 MTU is refused, each posted packet is capped at 20 so later configure
                // and scan requests still fit the link.
                mBlufiClient?.setPostPackageLengthLimit(20)
                updateMessage(String.format(Locale.ENGLISH, "Set mtu failed, mtu=%d, status=%d", mtu, status), false)
            }
        }
    }

    /**
     * Each show* method makes exactly one of the three panels visible and records it in
     * currentPageState; they are the only places that state changes.
     */
    private fun showConnectBle() {
        clWifiList?.visibility = View.GONE
        clConnectBle?.visibility = View.VISIBLE
        clWifiConnecting?.visibility = View.GONE
        currentPageState = PAGE_STATE_CONNECT_BLE
    }

    private fun showConnectWifi() {
        clWifiList?.visibility = View.GONE
        clConnectBle?.visibility = View.GONE
        clWifiConnecting?.visibility = View.VISIBLE
        currentPageState = PAGE_STATE_CONNECT_WIFI
    }

    private fun showWifiList() {
        clWifiList?.visibility = View.VISIBLE
        clConnectBle?.visibility = View.GONE
        clWifiConnecting?.visibility = View.GONE
        currentPageState = PAGE_STATE_WIFI_LIST
    }

    // BLE连接日志
    private fun updateMessage(msg: String, isDevice: Boolean) {
        MyLogUtils.debug(msg)
    }

}
