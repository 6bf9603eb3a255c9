/*
 * Shows an advertisement's web page in a WebView and lets the user share it to WeChat. onCreate
 * reads the ad's URL, id, poster, title and description from intent extras and loads the URL. It
 * also ties a loading dialog to the WebView's page-start and page-finish events. onResume stamps
 * the time, and onPause sends the elapsed milliseconds to AdPresenter, so each visible stretch is
 * reported on its own. The toolbar's share icon opens a bottom popup whose two WeChat buttons call
 * shareReportToWeChat with a chat or timeline scene; that method sends the message at once or
 * after Glide fetches the poster for a blurred thumbnail.
 */
package com.calvetor.ciaowarm.activity.ad

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.util.MyLogUtils
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import w4.AdPresenter

import utils.AvatarFileUtils
import util.BitmapBlurUtils
import y4.PopupHelper

class AdDetailActivity: MyAppCompatActivity() {

    private var wvAd: WebView? = null
    var url: String? = null
    /**
     * Stays 0 when the intent has no "ad_id", and a 0 id turns off the display-time report in
     * onPause.
     */
    var adId: Int = 0
    var poster: String? = null
    var title: String? = null
    var description: String? = null

    private var api: IWXAPI? = null             // 微信api接口
    /**
     * Written in onResume and read in onPause, so the difference covers only the time the page was
     * in the foreground.
     */
    var lastAdShowTime: Long = 0
    var presenter: AdPresenter? = null
    var progressDialog: LoadingDialog? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the WebView client is installed, because onPageStarted and onPageFinished
        // show and dismiss this dialog.
        progressDialog = LoadingDialog(this)
        progressDialog!!.setMessage(getString(R.string.settings_service_loading))
        presenter = AdPresenter(this)
        if (intent != null) {
            url = intent.getStringExtra("ad_url")
            adId = intent.getIntExtra("ad_id", 0)
            poster = intent.getStringExtra("ad_poster")
            title = intent.getStringExtra("ad_title")
            description = intent.getStringExtra("ad_description")
            Log.d(TAG, "广告详情url${url}")
        }
        // Every share request goes through the IWXAPI built here; while it is null, the sendReq
        // safe calls do nothing.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wvAd = findViewById(R.id.wvAd)
        wvAd?.getSettings()?.javaScriptEnabled = true
        wvAd?.settings?.domStorageEnabled = true
        // Each page load the WebView starts shows the dialog, and the matching finish event hides
        // it again.
        wvAd?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressDialog?.dismiss()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressDialog?.show()
            }
        }
        // When the intent carries no "ad_url", nothing is loaded and the WebView stays empty.
        url?.let {
            wvAd?.loadUrl(it)
        }
    }
    fun onAddAdDisplayTimeSpendSuccess() {}
    fun onAddAdDisplayTimeSpendFailed(errCode: Int, failedMessage: Boolean) {}
    override fun onPause() {
        // 统计广告页面展示时间
        super.onPause()
        // Reports only for a nonzero ad id and a logged-in user, because the user's id is part of
        // the request.
        if (adId != 0 && MainApplication.getInstance().user != null) {
            // Example: resumed at 10000 ms and paused at 13500 ms gives 3500, which is passed on
            // as an Int.
            val adDetailTime = System.currentTimeMillis() - lastAdShowTime
            MyLogUtils.debug("adDetailTime:$adDetailTime")
            presenter?.addAdDisplayTimeSpend(MainApplication.getInstance().user.id, adId,0,adDetailTime.toInt())
        }
    }

    override fun onResume() {
        super.onResume()
        lastAdShowTime = System.currentTimeMillis()
    }

    /**
     * Builds the transaction tag from the type plus the current millisecond count; "webpage" at
     * 12345 gives "webpage12345", and a null type gives only the digits.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    // 构造分享链接
    private fun shareReportToWeChat(scene: Int, url1: String?, title: String?, description1: String?) {
        // The shared link comes from the activity's url field, while url1 serves only as the
        // thumbnail image source, so nothing is sent when the page had no URL.
        if (url != null) {
            // 初始化一个 WXWebpageObject 对象
            val webPage = WXWebpageObject()
            // The shared link is the ad URL with "&isshare=1" appended to its end.
            webPage.webpageUrl = "${url}&isshare=1"
            // 用 WXMediaMessage 包装 WXWebpageObject 对象
            val msg = WXMediaMessage(webPage)
            // A missing title or description falls back to fixed text, so the message always has
            // both.
            msg.title = title ?: "小沃推广"
            msg.description = description1 ?: "点击查看详情"

            // With an image, the request is sent from Glide's callback, without a thumbnail if the
            // image fails to load.
            if(!TextUtils.isEmpty(url1)) {
                //用glide获取网络图片
                Glide.with(this)
                    .asBitmap()
                    .load(url1)
                    .into(object : SimpleTarget<Bitmap>() {
                        // Only this path sets thumbData: the poster is blurred with radius 30 and
                        // compressed to bytes before the request is built.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // 在这里处理加载完成的图片资源
                            // 模糊效果
                            val shareBitmap: Bitmap = BitmapBlurUtils.blur(resource, 30)
                            // 压缩生成缩略图
                            msg.thumbData = AvatarFileUtils.compressToBytes(shareBitmap, false)
                            // 构造一个Req
                            val req = SendMessageToWX.Req()
                            req.transaction = buildTransaction("webpage")
                            // transaction字段用于唯一标识一个请求
                            req.message = msg

                            // 分享的场景（选择对话或朋友圈）
                            req.scene = scene
                            // Attaches the current user's WeChat open id, read from
                            // mainApplication when the image callback runs.
                            req.userOpenId = mainApplication.user.wx_open_id
                            // 调用api接口，发送数据到微信
                            api?.sendReq(req)
                        }

                        // If the poster can't be loaded, the same request is sent without
                        // thumbData.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val req = SendMessageToWX.Req()
                            req.transaction = buildTransaction("webpage")
                            req.message = msg
                            req.scene = scene
                            req.userOpenId = mainApplication.user.wx_open_id
                            api?.sendReq(req)
                        }
                    })
            } else {
                // Without a poster URL, the request goes out at once instead of waiting for an
                // image.
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("webpage")
                // transaction字段用于唯一标识一个请求
                req.message = msg

                // 分享的场景（选择对话或朋友圈）
                req.scene = scene
                req.userOpenId = mainApplication.user.wx_open_id
                // 调用api接口，发送数据到微信
                api?.sendReq(req)
            }
        }
    }

    /**
     * The url argument is the poster image URL, forwarded to shareReportToWeChat as its thumbnail
     * source; the popup spans the full width and sits at the bottom.
     */
    private fun showSharePopWindow(url: String, title: String?, description: String?) {
        // popupwindow 弹窗
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // 加载popupWindow的布局文件
        val contentView: View = inflater.inflate(R.layout.pop_share, null)
        // 创建popupWindow
        val popWindow = PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popWindow.isFocusable = true

        PopupHelper.prepare(this)
        // The shade turned on here is turned off only by the dismiss listener below; every button
        // reaches that listener through popWindow.dismiss().
        setShade(true)

        popWindow.animationStyle = R.style.mPopWindowAnim
        popWindow.showAtLocation(findViewById<View>(R.id.vShade), Gravity.BOTTOM, 0, 0)
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }

        val ivWechatCircle = contentView.findViewById<ImageView>(R.id.ivWechatCircle)
        val ivWechat = contentView.findViewById<ImageView>(R.id.ivWechat)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)

        ivWechatCircle.setOnClickListener {
            // The popup closes right after the share starts; with a poster, the request itself is
            // sent later from Glide's callback.
            this.shareReportToWeChat(SendMessageToWX.Req.WXSceneTimeline, url, title, description)
            popWindow.dismiss()
        }
        ivWechat.setOnClickListener {
            this.shareReportToWeChat(SendMessageToWX.Req.WXSceneSession, url, title, description)
            popWindow.dismiss()
        }
        tvCancel.setOnClickListener {
            popWindow.dismiss() //隐藏窗口
        }

    }
    override fun mainLayoutId(): Int {
        return R.layout.activity_ad_detail
    }

    override fun initToolbar() {
        // 初始化顶部工具栏
        myToolBar.setAllShow(true, false, false, false, true, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setRightIcon(R.drawable.share)

        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener{
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {
            }

            override fun onRightClick() {
                // Sharing needs a poster, so without one the share icon does nothing.
                if (poster != null) {
                    showSharePopWindow(poster!!, title, description)
                }
            }

        })
    }
}
