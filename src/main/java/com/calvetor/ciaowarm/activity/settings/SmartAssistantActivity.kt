/*
 * Shows a web-based assistant screen: on creation it enables JavaScript and DOM storage in the
 * bridge web view, calls eventLogger.requestUrl with the user id and shows a loading dialog. The
 * WebLoadListener callbacks then close that dialog and either load the returned URL or pass the
 * error code to errorPost. The first page loads in place. Once onPageFinished has set
 * isPageFinished, every link navigation is handed to SmartAssistantSecWebViewActivity through the
 * "url" intent extra.
 */
package com.calvetor.ciaowarm.activity.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import listener.WebLoadListener
import presenter.EventLogger

class SmartAssistantActivity : MyAppCompatActivity(), WebLoadListener {

    var webView: BridgeWebView? = null
        private set
    private var loadingDialog: LoadingDialog? = null
    /**
     * Starts false and is never reset, so once the first page has finished, every later navigation
     * from this view opens the secondary screen, redirects included.
     */
    var isPageFinished = false
    var vBack: View? = null
    private val eventLogger = EventLogger(this)

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, false, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setOnItemChosenListener(object : MyToolBar.ToolBarListener {
            override fun onMiddleItemChosen() {
            }
            override fun onRightItemChosen() {
            }
            override fun onLeftItemChosen() {
                finish()
            }

        })
        // The toolbar is hidden, so the vBack view is the visible back control, and it finishes
        // the activity just as the toolbar's left item would.
        myToolBar.visibility = View.GONE
        vBack = findViewById<View>(R.id.vBack)
        vBack?.setOnClickListener { view -> onBackClicked(view) }
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_smart_assistant
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webView = findViewById(R.id.wvSession)
        loadingDialog = LoadingDialog(this).also { it.setMessage(getString(R.string.settings_service_loading)) }

        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        // The user id comes from the application singleton. The dialog shown next stays up until
        // onUrlReady or onRequestResult dismisses it.
        eventLogger.requestUrl(MainApplication.getInstance().getUser().id, "0008")
        loadingDialog?.show()
        webView?.let { bridgeWebView ->
            bridgeWebView.webViewClient = object : BridgeWebViewClient(bridgeWebView) {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // The super call keeps BridgeWebViewClient's own page-finished handling before
                    // the flag is set.
                    super.onPageFinished(view, url)
                    isPageFinished = true
                }

                // Once the first page has loaded, further links open in a secondary screen
                override fun shouldOverrideUrlLoading(view: WebView, url: String) : Boolean {
                    // Returning true cancels the load here after starting the new screen; false
                    // lets this view load the URL itself, so redirects before the first finish
                    // stay in place.
                    return if (isPageFinished) {
                        val goSubWebView = Intent().apply {
                            setClass(this@SmartAssistantActivity, SmartAssistantSecWebViewActivity::class.java)
                            putExtra("url", url)
                        }
                        startActivity(goSubWebView)
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    override fun onRequestResult(code: Int, isFinished: Boolean) {
        loadingDialog?.dismiss()
        // The dialog is dismissed first, so it never stays over the screen while the failure code
        // and flag go to errorPost.
        errorPost(code, isFinished)
    }

    override fun onUrlReady(url: String?) {
        // A null URL loads nothing, but the dialog is still dismissed, leaving an empty web view.
        if (url != null) {
            webView?.loadUrl(url)
        }
        loadingDialog?.dismiss()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

}
