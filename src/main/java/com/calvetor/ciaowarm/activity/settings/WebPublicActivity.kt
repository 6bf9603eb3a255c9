/*
 * Shows one WebView screen that loads a URL from the intent, adding the signed-in user's id as a
 * user_id query parameter when one is present, and talks to page JavaScript through named bridge
 * handlers. onCreate sets up the clients, settings and handlers, then posts the first load, while
 * page callbacks show and dismiss a shared loading dialog. When the intent's share flag is set,
 * the toolbar's right icon asks the page for an image through a bridge call. The page answers
 * through the debugimage handler, which decodes the image into shareBitmap, and each share action
 * polls that field before passing the bitmap to ShareHelper. onDestroy blanks and destroys the
 * WebView.
 */
package com.calvetor.ciaowarm.activity.settings

import android.graphics.Bitmap
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.PopupWindow

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.calvetor.api.ConstParameter
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.helper.ShareHelper
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.MyWebView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import utils.AvatarFileUtils
import y4.JsonUtils

class WebPublicActivity : MyAppCompatActivity() {
    /**
     * Built in code by mainView rather than from a layout, and set back to null in onDestroy.
     */
    var webView: MyWebView? = null
        private set
    private var url: String? = null
    private var title: String? = null
    var isShare: Boolean = false
        private set

    /**
     * Built once on the first share click and reused after that; its dismiss listener removes the
     * shade again.
     */
    var sharePopup: PopupWindow? = null
    /**
     * Written from an IO coroutine by the debugimage handler, then read and reset by the share
     * coroutines.
     */
    var shareBitmap: Bitmap? = null
    /**
     * Shared by the page-start, progress and page-finish callbacks and by the share wait loop;
     * lazy, so it is created on first use.
     */
    val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply {
            setMessage(getString(R.string.settings_service_loading))
        }
    }

    override fun mainLayoutId(): Int = 0

    /**
     * Uses the application context rather than the activity and keeps the instance in webView so
     * the rest of the class can reach it.
     */
    override fun mainView(): View? {
        webView = MyWebView(applicationContext)
        return webView!!
    }

    override fun initToolbar() {
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(title)
        if (isShare) myToolBar.setRightIcon(R.drawable.share)
        myToolBar.setAllShow(true, false, false, true, isShare, false)
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() {
                // Back first steps through the WebView's history and closes the screen only when
                // there is nothing to go back to or the view is gone.
                webView?.let { if (it.canGoBack()) it.goBack() else finish() } ?: finish()
            }

            override fun onMiddleClick() {

            }

            override fun onRightClick() {
                if (!isShare) return
                // Asks the page to produce its image; the reply arrives later through the
                // debugimage handler, not through this empty callback.
                webView!!.callHandler("shareImagefun", "") {}
                if (sharePopup == null) {
                    setShade(true)
                    // The two actions differ only in the target passed to shareImage: 0 for the
                    // first and 1 for the second.
                    sharePopup = ShareHelper.showSharePopup(this@WebPublicActivity, {
                        lifecycleScope.launch(Dispatchers.IO) {
                            if (shareBitmap == null) {
                                withContext(Dispatchers.Main) { progressDialog.show() }
                                // 监听bitmap
                                while (isActive && shareBitmap == null) {
                                    delay(1000)
                                }
                                withContext(Dispatchers.Main) { progressDialog.dismiss() }
                            }
                            if (shareBitmap != null) {
                                ShareHelper.shareImage(shareBitmap!!, 0)
                                // Cleared after sharing, so the next share waits for a new image
                                // from the page.
                                shareBitmap = null
                            }
                        }
                    }, {
                        lifecycleScope.launch(Dispatchers.IO) {
                            if (shareBitmap == null) {
                                withContext(Dispatchers.Main) { progressDialog.show() }
                                // 监听bitmap
                                while (isActive && shareBitmap == null) {
                                    delay(1000)
                                }
                                withContext(Dispatchers.Main) { progressDialog.dismiss() }
                            }
                            if (shareBitmap != null) {
                                ShareHelper.shareImage(shareBitmap!!, 1)
                                shareBitmap = null
                            }
                        }
                    }).apply {
                        setOnDismissListener { setShade(false) }
                    }
                } else {
                    // Reuses the existing popup and shows it again at the bottom of the decor view
                    // only when it is not already visible.
                    if (sharePopup?.isShowing == false) {
                        setShade(true)
                        sharePopup?.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra("url")
        // 添加userId
        if (mainApplication.user != null && !url!!.contains("user_id"))
            url = if (url!!.contains("?"))
                "$url&user_id=${mainApplication.user.id}"
            else
                "$url?user_id=${mainApplication.user.id}"
        title = intent.getStringExtra("title")
        isShare = intent.getBooleanExtra("share", false)
        webView!!.apply {
            val webSetting = this.settings
            webViewClient = object : BridgeWebViewClient(this) {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Posted to the view's message queue, so the dialog is shown after this
                    // callback returns.
                    view.post {
                        progressDialog.show()
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // 表示为非分享页
                    if (!isShare && !url.contains("token") && isOwnPage(url)) {
                        webView!!.callHandler("tokenfun", ConstParameter.getHeader()["token"] as String) {
                            LogUtils.i(it)
                        }
                    }
                    // Dismissed here and also in onProgressChanged, whichever runs first.
                    if (progressDialog.isShowing) progressDialog.dismiss()
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url.toString()
                    LogUtils.d(url)
                    // Links with this app scheme go to the system as a view intent. An exception,
                    // such as no app handling the link, is ignored, and returning true stops the
                    // WebView from loading the link itself.
                    if (url.startsWith("bilibili://")) { // 链接跳转到app
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                        } catch (_: Exception) {
                        }
                        return true
                    }
                    // All other URLs fall through to the bridge client's handling.
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    if (newProgress >= 100 && progressDialog.isShowing)
                        progressDialog.dismiss()
                }
            }
            webSetting.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false // 不显示缩放比例页
            }
            setInitialScale(25)
            // Remote debugging of page content is turned on only when the app's debuggable flag is
            // set.
            WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }

        // title is assigned from the intent only in onCreate, so the toolbar text is set again
        // here with that value.
        myToolBar?.setMiddleText(title)

        webView!!.run {
            // Reads resource_url from the JSON payload and loads it in the same WebView.
            registerHandler("booklinkclick") { data, _ ->
                val result =
                    JsonUtils.toJsonObject(data)["resource_url"]
                        .asString
                webView!!.loadUrl(result)
            }
            // Treats the payload itself as the URL to load.
            registerHandler("linkclick") { data, _ ->
                webView!!.loadUrl(data!!)
            }
            // Decodes only the part of the payload before the first comma; a null payload leaves
            // shareBitmap unchanged, and the log line records whether the decoded result is null.
            registerHandler("debugimage") { data, _ ->
                data?.let {
                    lifecycleScope.launch(Dispatchers.IO) {
                        shareBitmap = AvatarFileUtils.decodeBitmap(
                            data.split(",").first()
                        )
                        LogUtils.d(shareBitmap == null)
                    }
                }
            }

            // The screen's url (the WebView's own url property would shadow it in this block).
            this@WebPublicActivity.url?.let { page -> post { webView!!.loadUrl(page) } }
        }
    }

    private fun isOwnPage(pageUrl: String): Boolean {
        // Compares hosts without regard to case. The result is false when the screen's URL is null
        // or has no host, or when the page URL has no host, and a subdomain counts as a different
        // host.
        val host = Uri.parse(url ?: return false).host ?: return false
        return host.equals(Uri.parse(pageUrl).host, ignoreCase = true)
    }

    override fun onDestroy() {
        webView?.run {
            // Loads an empty page before clearing history, removing child views and destroying the
            // view, then drops the reference so later callbacks see null.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null) // 清空内容
            clearHistory()
            removeAllViews()
            destroy()
            webView = null
        }
        super.onDestroy()
    }
}
