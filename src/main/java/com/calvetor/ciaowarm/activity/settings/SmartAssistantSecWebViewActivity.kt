/*
 * Displays the single page named by the "url" intent extra in a bridge web view with JavaScript
 * and DOM storage enabled. The toolbar's left item closes the screen, and the middle and right
 * items do nothing.
 */
package com.calvetor.ciaowarm.activity.settings

import android.os.Bundle
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.MyToolBar

class SmartAssistantSecWebViewActivity: MyAppCompatActivity() {

    private var webView: BridgeWebView? = null

    override 

    fun initToolbar() {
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
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, this is null, nothing is loaded below, and the web view stays
        // blank.
        val url = intent.getStringExtra("url")
        webView = findViewById(R.id.wvDetail)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        url?.let { webView?.loadUrl(it) }
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_smart_assistant_sec
    }
}
