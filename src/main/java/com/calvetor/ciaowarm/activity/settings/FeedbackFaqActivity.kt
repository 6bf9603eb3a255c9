/*
 * Shows the FAQ web page for one feedback category inside a BridgeWebView. onCreate reads the
 * category's type and name, shows a loading dialog and asks FaqPresenter for a base URL.
 * onUrlReceived appends the category id and a theme parameter and loads the page, and the
 * WebViewClient's onPageFinished dismisses the dialog. A JS bridge handler opens a sub-page and
 * sets historyDepth to 1. Both the toolbar back icon and system back then return to the list page
 * instead of finishing. Two buttons lead on: one to FeedbackDetailActivity, and one, visible only
 * when serviceUrl is set, to a WeChat customer-service chat.
 */
package com.calvetor.ciaowarm.activity.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import presenter.FaqPresenter
import utils.DeviceUtils
import y4.JsonUtils
import views.FaqView

class FeedbackFaqActivity : MyAppCompatActivity(), FaqView {
    /**
     * Overwritten in onCreate. Bundle.getInt yields 0 when the key is missing, and the whole value
     * becomes null when the intent has no extras.
     */
    private var feedbackType: Int? = 0
    private var feedbackName: String? = ""
    var webView: BridgeWebView? = null
        private set
    private var feedbackButton: Button? = null
    private var robotButton: Button? = null
    var progressDialog: LoadingDialog? = null
        private set
    private var faqPresenter = FaqPresenter(this)


    override fun mainLayoutId(): Int {
        return R.layout.activity_feedback_faq
    }

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(feedbackName)
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener{
            override fun onLeftClick() {
                // Same rule as backCallback: at depth 0 the screen closes, otherwise the category
                // page is reloaded and the depth is reset.
                if(historyDepth==0) {
                    finish()
                }else {
                    webView?.loadUrl(currentUrl + themeParam)
                    historyDepth = 0
                }
            }
            override fun onMiddleClick() {
            }
            override fun onRightClick() {
            }
        })
    }

    /**
     * Begins with "&", so it assumes the URL already has a query string. It is re-evaluated on
     * every access and so follows the current dark-mode setting. Example: "…?a=1&error_type_id=3"
     * becomes "…?a=1&error_type_id=3&style_type=dark".
     */
    private val themeParam: String
        get() = if (DeviceUtils.isDarkMode(this)) {
            "&style_type=dark"
        } else "&style_type=light"

    /**
     * Dismisses the loading dialog before handing the code and flag to the base class's errorPost.
     */
    override fun onRequestDone(code: Int, flag: Boolean) {
        progressDialog?.dismiss()
        errorPost(code, flag)
    }
    /**
     * Holds the category page URL without the theme suffix, so each reload can add the theme that
     * is current at that moment.
     */
    var currentUrl: String? = null
    override fun onUrlReceived(url: String?) {
        currentUrl = url + "&error_type_id=" + feedbackType
        webView?.loadUrl(currentUrl + themeParam)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedbackType = intent.extras?.getInt("type")
        feedbackName = intent.extras?.getString("name")
        progressDialog = LoadingDialog(this)
        progressDialog?.setMessage(getString(R.string.settings_service_loading))
        webView = findViewById<BridgeWebView>(R.id.wvFaq)
        feedbackButton = findViewById(R.id.btFeedback)
        robotButton = findViewById(R.id.btRobot)
        // The customer-service button is shown only when there is a non-empty service URL to open.
        if(MainApplication.serviceUrl!=null && MainApplication.serviceUrl!!.isNotEmpty()){
            robotButton?.visibility = View.VISIBLE
        }else {
            robotButton?.visibility = View.GONE
        }
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        // A transparent WebView background lets the activity's own background show behind the
        // page.
        webView?.setBackgroundColor(0)
        webView?.background?.alpha = 0
        webView?.let {
            // Subclasses BridgeWebViewClient and calls super first, so the JS bridge keeps
            // working; sub-page loads also reach onPageFinished and dismiss the dialog.
            it.webViewClient = object : BridgeWebViewClient(it) {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    progressDialog?.dismiss()
                }
            }
        }
        // The page sends JSON carrying "resource_url". historyDepth is only ever 0 or 1, so after
        // several link clicks a single back still returns to the category page.
        webView?.registerHandler("problemlinkclick"
        ) { data, function ->
            Log.d("FeedbackFaq", "调用" + data)
            val json = JsonUtils.toJsonObject(data)
            val subUrl = json["resource_url"].asString
            subUrl?.let {
                webView?.loadUrl(it + themeParam)
                historyDepth = 1
            }
        }
        feedbackButton?.setOnClickListener { v: View? ->
            val intent = Intent()
            intent.setClass(this@FeedbackFaqActivity, FeedbackDetailActivity::class.java)
            intent.putExtra("type", feedbackType)
            intent.putExtra("name", feedbackName)
            startActivity(intent)
        }
        robotButton?.setOnClickListener {
            val wxApi = MainApplication.getInstance().getWxApi()
            // WeChat has to be recent enough to open the customer service chat
            if(wxApi != null && wxApi.wxAppSupportAPI >= 671090490){
                val req = WXOpenCustomerServiceChat.Req()
                req.corpId = "YOUR_WECHAT_CORP_ID"
                // The user id is embedded as a JSON scene_param in the chat URL.
                req.url = MainApplication.serviceUrl + "&scene_param={\"user_id\":"+ MainApplication.getInstance().getUser().id +"}"

                wxApi.sendReq(req)
            }else {
                Toast.makeText(this@FeedbackFaqActivity, R.string.settings_service_install_wx_first,  Toast.LENGTH_SHORT).show()
            }
        }

        // The presenter was built with this activity as its FaqView, so the reply is expected
        // through onUrlReceived or onRequestDone.
        faqPresenter.getFaqUrl(MainApplication.getInstance().getUser().id, "0007")
        progressDialog?.show()
        // The callback is enabled from the start, so it intercepts every system back press while
        // this activity is active.
        onBackPressedDispatcher.addCallback(backCallback)

    }

    /**
     * 0 means the category page is showing; 1 means a linked sub-page opened through the bridge
     * handler is showing.
     */
    var historyDepth = 0
    private val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if(historyDepth==0) {
                finish()
            }else {
                webView?.loadUrl(currentUrl + themeParam)
                historyDepth = 0
            }
        }
    }

    companion object
}
