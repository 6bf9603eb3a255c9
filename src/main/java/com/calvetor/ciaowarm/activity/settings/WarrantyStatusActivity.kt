/*
 * Shows a boiler's warranty status in a JavaScript-bridged web page and handles the page's button
 * taps natively. onCreate reads the boiler id, shows a loading dialog and asks the presenter for
 * the page address. The answer comes back through the FaqView callbacks: onUrlReceived loads the
 * page with user, boiler and token query parameters, and onRequestDone reports a failure. The
 * loading dialog closes when the page finishes or the request fails. Page messages on the
 * "guaranteewebclick" handler either copy a value to the clipboard or open a contact popup, which
 * leads to a WeChat customer-service chat or a dialog for dialling the service line.
 */
package com.calvetor.ciaowarm.activity.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.google.gson.JsonObject
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import views.FaqView
import presenter.WarrantyPresenter
import y4.JsonUtils
import y4.PopupHelper

class WarrantyStatusActivity : MyAppCompatActivity(), FaqView {

    /**
     * Set from the "boilerId" extra in onCreate and stays 0 when the extra is absent; it is sent
     * as boiler_id in the page query string.
     */
    private var boilerId: Int = 0
    private val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this@WarrantyStatusActivity)
    }

    private val presenter: WarrantyPresenter by lazy {
        WarrantyPresenter(this@WarrantyStatusActivity)
    }

    /**
     * Resolved on first access, which happens in onCreate after super.onCreate, so the layout from
     * mainLayoutId must already hold R.id.wvWarrantyStatus by then.
     */
    private val webView: BridgeWebView by lazy {
        findViewById<BridgeWebView>(R.id.wvWarrantyStatus)
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_warranty_status
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        boilerId = intent.getIntExtra("boilerId", 0)

        progressDialog.setMessage(getString(R.string.settings_service_loading))
        // JavaScript has to be enabled for the bridge handler registered below to receive messages
        // from the page.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // Nothing is loaded into the web view until onUrlReceived delivers an address.
        presenter.requestPageUrl(MainApplication.getInstance().getUser().id, "0011")

        // The dialog stays up until onPageFinished or onRequestDone dismisses it; if onUrlReceived
        // gets null, neither path runs and it stays shown.
        progressDialog.show()

        // Extending BridgeWebViewClient and calling super in onPageFinished keeps the bridge
        // client's own page handling alongside the dialog dismissal.
        webView.webViewClient = object : BridgeWebViewClient(webView) {


            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                progressDialog.dismiss()
            }
        }

        // The payload is JSON with string fields click_type and value. A null payload is ignored,
        // unknown click types do nothing, and callBack is never answered. For example,
        // {"click_type":"sn","value":"X1"} puts "X1" on the clipboard.
        webView.registerHandler("guaranteewebclick") { data, callBack ->
            if (data != null) {
                val jData: JsonObject = JsonUtils.toJsonObject(data)
                val clickType = jData.get("click_type").asString
                val value = jData.get("value").asString

                when(clickType)  {
                    "sn" -> {
                        val clipboardManager =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // A null label is passed, so only the text itself is copied.
                        val clipData: ClipData = ClipData.newPlainText(null, value)
                        clipboardManager.setPrimaryClip(clipData)
                        Toast.makeText(
                            this@WarrantyStatusActivity,
                            R.string.settings_boiler_warranty_status_copy,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    "boiler_id" -> {
                        // This branch is identical to the "sn" branch: the value is copied and the
                        // same confirmation toast is shown.
                        val clipboardManager =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clipData: ClipData = ClipData.newPlainText(null, value)
                        clipboardManager.setPrimaryClip(clipData)
                        Toast.makeText(
                            this@WarrantyStatusActivity,
                            R.string.settings_boiler_warranty_status_copy,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    "contact_service" -> {
                        showContactPopup()
                    }
                }

            }
        }
    }

    override fun initToolbar() {
        // Of the toolbar items, only the left one gets behaviour; the middle and right callbacks
        // below are left empty.
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(getString(R.string.settings_boiler_warranty_status))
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

    /**
     * Failure path: the loading dialog is closed, then the code and retry flag go to errorPost.
     */
    override fun onRequestDone(code: Int, retry: Boolean) {
        progressDialog.dismiss()
        errorPost(code, retry)
    }

    override fun onUrlReceived(url: String?) {
        url?.let {
            // A query string beginning with '?' is appended to the received base. For example,
            // base P with user id 7 and boiler 3 becomes P?user_id=7&boiler_id=3&token=<token>.
            webView.loadUrl(
                "${it}?user_id=${MainApplication.getInstance().getUser().id}&boiler_id=$boilerId&token=${MainApplication.getInstance().getUser().token}"
            )
        }
    }

    /**
     * contact：
     * 1.联系在线客服
     * 2.400电话
     * 3.取消
     */
    private fun showContactPopup() {
        // If serviceUrl is null or empty, the popup is skipped and the phone dialog opens
        // directly, because the chat option needs that address.
        if (MainApplication.serviceUrl?.length ?: 0 > 0) {
            val inflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout: View = inflater.inflate(R.layout.pop_contact, null)
            val popWindow = PopupWindow(
                layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            popWindow.isFocusable = true

            PopupHelper.prepare(this@WarrantyStatusActivity)
            // The shade is turned on here and turned off again only by the dismiss listener below.
            setShade(true)
            popWindow.animationStyle = R.style.mPopWindowAnim
            // The vShade view only anchors the popup to this window; the popup is pinned to the
            // bottom edge at full width.
            popWindow.showAtLocation(
                findViewById<View>(R.id.vShade),
                Gravity.BOTTOM, 0, 0
            )

            popWindow.setOnDismissListener {
                println("popWindow消失")
                setShade(false)
            }

            val tvServicePhone: TextView = layout.findViewById<TextView>(R.id.tvServicePhone)
            val tvRobot: TextView = layout.findViewById<TextView>(R.id.tvRobot)
            val tvCancel: TextView = layout.findViewById<TextView>(R.id.tvCancel)

            tvServicePhone.setOnClickListener {
                // contact service number
                showServiceDialog()
                // The popup is dismissed after the dialog opens, and the dismiss listener then
                // clears the shade.
                popWindow.dismiss()
            }

            tvRobot.setOnClickListener {
                //检测api
                val api = MainApplication.getInstance().getWxApi()
                // A missing API object or a reported support level below this threshold shows a
                // toast instead of opening the chat.
                if (api == null || api.wxAppSupportAPI < 671090490) {
                    // 未安装微信或微信版本不支持
                    Toast.makeText(
                        this@WarrantyStatusActivity,
                        R.string.settings_service_install_wx_first,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    // 启动智能机器人页面
                    val req: WXOpenCustomerServiceChat.Req =
                        WXOpenCustomerServiceChat.Req()
                    req.corpId = "YOUR_WECHAT_CORP_ID" // 企业ID
                    // The user id goes into a JSON scene_param appended with '&'. For example, id
                    // 42 gives serviceUrl + &scene_param={"user_id":42}. The popup stays open
                    // after the request is sent.
                    req.url = MainApplication.serviceUrl + "&scene_param={\"user_id\":" + MainApplication.getInstance().getUser().id + "}"
                    api.sendReq(req)
                }
            }

            tvCancel.setOnClickListener {
                popWindow.dismiss()
            }
        } else {
            showServiceDialog()
        }
    }

    private fun showServiceDialog() {
        // The title shows the service number, and the message shows the service-hours string.
        AlertDialog.Builder(this@WarrantyStatusActivity, R.style.mAlertDialog)
            .setTitle("400" + '-' + "555" + '-' + "0100")
            .setMessage(getString(R.string.settings_service_service_time))
            .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                val pm: PackageManager = packageManager
                // Devices without telephony get a toast instead of a dial attempt.
                val flag = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                if (flag) {
                    try {
                        // ACTION_DIAL opens the dialler with the number filled in but does not
                        // place the call, so no call permission is needed. If no activity can
                        // handle it, the catch shows the same toast.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:4005550100")
                        this@WarrantyStatusActivity.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(
                            this@WarrantyStatusActivity,
                            getString(R.string.settings_service_call_service_number),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@WarrantyStatusActivity,
                        getString(R.string.settings_service_call_service_number),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
            .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
            })
            .show()
    }
}
