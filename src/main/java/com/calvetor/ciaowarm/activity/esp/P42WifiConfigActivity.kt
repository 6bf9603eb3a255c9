/*
 * Collects the Wi-Fi network name and password that the caller will send to a device, and returns
 * them as BlufiConfigureParams. A network name passed in the "ssid" extra is filled in up front.
 * On confirm, the params go back through setResult with RESULT_OK under "configure_param" and the
 * screen finishes. Leaving through the toolbar back icon finishes without setting a result, so the
 * caller gets the platform default RESULT_CANCELED.
 */
package com.calvetor.ciaowarm.activity.esp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import blufi.espressif.params.BlufiConfigureParams
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.util.MyLogUtils
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.NoticeAnimation

class P42WifiConfigActivity: MyAppCompatActivity(){
    private var ssid:String?=null
    private var gatewayId:String?=null
    private var btConfirm:Button? = null
    private var etSSID:EditText?=null
    private var etPassword:EditText?=null
    private var ivEye:ImageView?=null
    private var notice:NoticeAnimation? = null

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
        return R.layout.activity_p42_wifi_config
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is absent, ssid is null and the SSID field stays empty for the user to
        // type.
        ssid = intent.getStringExtra("ssid")
        gatewayId = intent.getStringExtra("gateway_id")
        etSSID = findViewById(R.id.etSSID)
        etPassword = findViewById(R.id.etPassword)
        btConfirm = findViewById(R.id.btConfirm)
        ivEye = findViewById(R.id.ivEye)
        notice = findViewById(R.id.notice)
        //进行界面初始化
        if (ssid !=null){
            //自动填入SSID，并请求输入密码
            etSSID?.setText(ssid)
            // Since the name is already filled in, the cursor goes straight to the password field.
            etPassword?.requestFocus()
        }
        btConfirm?.setOnClickListener{
            configure()
        }
        ivEye?.setOnClickListener{
            etPassword?.let { showOrHide(it) }
        }
        if (notice!= null){
            val noticeImg:Bitmap = BitmapFactory.decodeResource(MainApplication.getInstance().resources, R.drawable.notice_gateway_42, null)
            notice!!.setMainImg(noticeImg)
        }
    }
    private fun configure() {
        // checkInfo returns null only when the SSID field is empty, and checkSta has already shown
        // a toast by then. So the screen just logs the failure and stays open for correction.
        val params: BlufiConfigureParams = checkInfo() ?: run {
            MyLogUtils.warn("Generate configure params null")
            return
        }
        finishWithParams(params)
    }

    private fun finishWithParams(params: BlufiConfigureParams){
        val data = Intent()
        data.putExtra("configure_param", params)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
    private fun checkInfo(): BlufiConfigureParams? {
        val params = BlufiConfigureParams()
        params.opMode = 1

        if (!checkSta(params)) {
            return null
        }

        return params
    }
    private fun checkSta(params: BlufiConfigureParams): Boolean{
        // TextUtils.isEmpty only rejects length zero, so an SSID made only of spaces passes this
        // check.
        val staSsid = etSSID?.text.toString()
        if (TextUtils.isEmpty(staSsid)) {
            Toast.makeText(this@P42WifiConfigActivity, R.string.p42_configure_station_ssid_empty, Toast.LENGTH_SHORT)
                .show()
            return false
        }
        // Kotlin's toByteArray encodes in UTF-8, so a name like "Café" becomes 5 bytes, not 4.
        val staSSIDBytes = staSsid.toByteArray()
        params.setStaSSIDBytes(staSSIDBytes)
        // The password is not validated. An empty password is passed through as is.
        params.staPassword = etPassword?.text.toString()

        return true
    }
    /**
     * Toggles between masked and visible password. Any inputType other than exact
     * text-plus-password, including the visible variation, switches to masked with the grey eye.
     * The masked state switches to visible with the blue eye.
     */
    private fun showOrHide(text: EditText){
        // Setting inputType can move the cursor, so its position is saved here and restored after
        // the switch.
        val selectStart = text.selectionStart
        if (text.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)){
            text.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            ivEye?.setImageResource(R.drawable.eye_grey)
        }else{
            text.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            ivEye?.setImageResource(R.drawable.eye_blue)
        }
        text.setSelection(selectStart)
    }

}
